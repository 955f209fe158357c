/*
 * Holds one contact as the server's JSON shapes it. Fields are filled by Gson, as in
 * FileBase.contactsFromJsonString, and read only through getters. The class is Serializable, so a
 * Contact can also go through Java serialization.
 */
package com.valvotix.lianxin.bean;

import java.io.Serializable;

/**
 * 联系人, 服务器 JSON 的形状: id 为 0 时是个人帐号, epuser 为 null 时没有企业资料
 */
public class Contact implements Serializable {
    /**
     * Also names this contact's local files folder: FileBase.getFolderName turns id 12 into
     * "contact_12".
     */
    private int id;
    private String name;
    private String nickname;
    private String phone;
    private String email;
    private String fax;
    /**
     * Its iconInfo is what FileBase.isIconSizeCorrect checks; a null user makes that check false.
     */
    private User user;
    private EPUser epuser;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public User getUser() {
        return user;
    }

    public EPUser getEpuser() {
        return epuser;
    }
}
