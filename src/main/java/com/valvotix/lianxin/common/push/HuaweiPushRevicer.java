/*
 * Holds the Huawei push device token in one static field, readable and writable app-wide.
 */
package com.valvotix.lianxin.common.push;

/**
 * 华为推送的设备号, 退出登录时用它注销
 */
public class HuaweiPushRevicer {
    public static String huaweiToken;
}
