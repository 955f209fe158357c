/*
 * Socket events MainService implements: incoming text, reconnect requests and sends made after
 * connecting.
 */
package com.valvotix.lianxin.myInterface;

public interface WebSocketInterface {
	void receiveMsg(String string);
	void reconnect();
	void send();
}
