/*
 * Empty parent class of SendMsg; it declares no members.
 */
package com.valvotix.lianxin.websocket.send;

public class SendBase {
}
