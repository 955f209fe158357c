/*
 * Enterprise profile hung on a Contact, decoded from JSON and read only through getters.
 */
package com.valvotix.lianxin.bean;

import java.io.Serializable;

/**
 * 企业用户; iconInfo 为 "大小/地址"
 */
public class EPUser implements Serializable {
    private String name;
    private String product;
    private String phone;
    private String email;
    private String fax;
    /**
     * FileBase.isEpuIconSizeCorrect splits this at the first slash. For "2048/img/a.png" it
     * expects a file icon/a.png of exactly 2048 bytes.
     */
    private String iconInfo;

    public String getName() {
        return name;
    }

    public String getProduct() {
        return product;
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

    public String getIconInfo() {
        return iconInfo;
    }
}
