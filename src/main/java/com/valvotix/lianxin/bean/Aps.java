package com.valvotix.lianxin.bean;

/**
 * 推送通知 PushNotification 的 "aps" 部分; 应用未读取其中内容
 */
public class Aps {
}
