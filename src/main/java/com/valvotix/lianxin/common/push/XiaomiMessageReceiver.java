package com.valvotix.lianxin.common.push;

/**
 * 小米推送的设备号(regId), 取到后由 BaseActivity 存入
 */
public class XiaomiMessageReceiver {
    /**
     * Static field, so the whole process shares one value; null until something assigns it.
     */
    public static String xiaomiToken;
}
