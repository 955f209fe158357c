/*
 * Holds the Meizu push device token in one static field, readable and writable app-wide.
 */
package com.valvotix.lianxin.common.push;

/**
 * 魅族推送的设备号, 退出登录时用它关闭推送
 */
public class MeizuPushRevicer {
    public static String meizuToken;
}
