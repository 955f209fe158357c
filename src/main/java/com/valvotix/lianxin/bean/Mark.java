/*
 * Plain data holder for one mark entry: a MarkType category, a node id, a receiver id with its
 * ReceiveType, a uuid, a time, a nested PushNotification, a silence int and a free-form infos map.
 * Nothing is validated. Until a setter runs, int fields are 0 and object fields are null.
 */
package com.valvotix.lianxin.bean;

import java.util.Date;
import java.util.Map;

public class Mark {
    private MarkType type;   //一级分类
    private int node_id;     //自分身的id,如uid,爱聊的id等.也是接收方id
    private ReceiveType receiveType;   //对于接收方的分类
    private int receive_id;  //接收方id (普通人、爱聊、ep)
    private int uuid;        //用于去重
    private Date time;
    private PushNotification pushNotification;
    /**
     * Silence is a plain int with no range check, so any value is stored as given.
     */
    private int silence;
    /**
     * The setter stores the caller's map reference and the getter hands that same reference back,
     * so changes made through either side are visible to both.
     */
    private Map<String, Object> infos;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    public MarkType getType() {
        return type;
    }

    public void setType(MarkType type) {
        this.type = type;
    }

    public int getNode_id() {
        return node_id;
    }

    public void setNode_id(int node_id) {
        this.node_id = node_id;
    }

    public ReceiveType getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(ReceiveType receiveType) {
        this.receiveType = receiveType;
    }

    public int getReceive_id() {
        return receive_id;
    }

    public void setReceive_id(int receive_id) {
        this.receive_id = receive_id;
    }

    public int getSilence() {
        return silence;
    }

    public void setSilence(int silence) {
        this.silence = silence;
    }

    public PushNotification getPushNotification() {
        return pushNotification;
    }

    public void setPushNotification(PushNotification pushNotification) {
        this.pushNotification = pushNotification;
    }

    public Map<String, Object> getInfos() {
        return infos;
    }

    public void setInfos(Map<String, Object> infos) {
        this.infos = infos;
    }

    /**
     * Nested enums with no modifier are package-private and implicitly static, so code outside
     * this package cannot name ReceiveType or MarkType even though the public getters return them.
     */
    enum ReceiveType
    {
        CONTACT,USER
    }
    enum MarkType
    {
        ERROR,//错误(没来得及解析等)
        NODE,//一般节点,包含聊天信息，语音，img
        VIDEO_CHAT,//视频
        GRANT_LAPTOP_LOG,//授权笔记本登录
        JOIN_EPUSER,//加入ep
        NEWS,//新闻
    }
}
