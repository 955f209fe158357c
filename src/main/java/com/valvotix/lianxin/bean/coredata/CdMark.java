/*
 * Compact mark record holding a node id, a contact id, an int badge count, a time, and the infos
 * kept as a String rather than the Map that Mark uses.
 */
package com.valvotix.lianxin.bean.coredata;

import java.util.Date;

public class CdMark {

    private int node_id;     //自分身的id,如uid,爱聊的id等.也是接收方id
    private int contact_id; //接收方id (普通人、爱聊、ep)
    private int badge;
    private Date time;
    /**
     * A plain String; nothing in this class parses or checks its contents.
     */
    private String infosJson;

    public int getNode_id() {
        return node_id;
    }

    public void setNode_id(int node_id) {
        this.node_id = node_id;
    }

    public int getContact_id() {
        return contact_id;
    }

    public void setContact_id(int contact_id) {
        this.contact_id = contact_id;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getInfosJson() {
        return infosJson;
    }

    public void setInfosJson(String infosJson) {
        this.infosJson = infosJson;
    }
}
