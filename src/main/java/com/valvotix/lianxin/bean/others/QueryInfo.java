/*
 * Asks the server for a contact's or a group's data, named by type and id, while sendType and
 * send_id name the asking side. The reply uses the same class with infos filled, so the same
 * object shape is used in both directions.
 */
package com.valvotix.lianxin.bean.others;

import java.util.Map;

/**
 * 向服务器查询联系人或群组资料; 回复时 infos 带 "contact" 或 "group" 与 "crews"
 */
public class QueryInfo {
    public enum QueryInfoType {
        CONTACT, GROUP
    }

    private QueryInfoType type;
    private int id;
    /**
     * Reuses QueryInfoType, so the asker is itself marked as a contact or a group.
     */
    private QueryInfoType sendType;
    private int send_id;
    /**
     * Empty on a request; on a reply, read through getInfos for the returned entries.
     */
    private Map<String, Object> infos;

    public QueryInfoType getType() {
        return type;
    }

    public void setType(QueryInfoType type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSendType(QueryInfoType sendType) {
        this.sendType = sendType;
    }

    public void setSend_id(int send_id) {
        this.send_id = send_id;
    }

    public Map<String, Object> getInfos() {
        return infos;
    }

    public void setInfos(Map<String, Object> infos) {
        this.infos = infos;
    }
}
