/*
 * Numeric id and display name of a group; MessageAdapter finds it by a group message's receive_id.
 */
package com.valvotix.lianxin.bean;

import java.io.Serializable;

/**
 * 群组, 成员是 Contact
 */
public class Group implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
