/*
 * Carries a push device token to the server. Values go in only through setters, and type names the
 * push service that issued the token.
 */
package com.valvotix.lianxin.bean;

import java.util.Map;

/**
 * 推送设备号; CLEAR 在退出登录时让服务器删掉它
 */
public class DeviceToken {
    public enum DeviceTokenType {
        XIAOMI, HUAWEI, MEIZU, CLEAR
    }

    private DeviceTokenType type;
    private String token;
    /**
     * Free-form extra data sent along with the token; nothing here limits its keys.
     */
    private Map<String, Object> infos;

    public void setType(DeviceTokenType type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setInfos(Map<String, Object> infos) {
        this.infos = infos;
    }
}
