/*
 * Personal account inside a Contact, decoded from JSON and read only through getters.
 */
package com.valvotix.lianxin.bean;

import java.io.Serializable;

/**
 * 个人用户; iconInfo 为 "大小/地址"
 */
public class User implements Serializable {
    private int id;
    private String username;
    private String phone;
    private String email;
    private String profile;
    /**
     * FileBase.isIconSizeCorrect splits this at the first slash. For "512/u/p.jpg" it wants a file
     * icon/p.jpg of 512 bytes; a value with no slash fails the check.
     */
    private String iconInfo;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getProfile() {
        return profile;
    }

    public String getIconInfo() {
        return iconInfo;
    }
}
