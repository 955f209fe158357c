/*
 * One websocket frame. Type chooses query, update, send or receive, and send/receive with their
 * ClientType address the two ends. Body holds JSON that is already serialized, so the frame is
 * encoded once more around an inner string. Values go in only through setters.
 */
package com.valvotix.lianxin.bean;

import java.util.Date;
import java.util.Map;

/**
 * websocket 上收发的一帧; body 是一段 JSON 字符串, infos 的 bodyType 决定 body 的内容
 */
public class Msg {
    public enum MsgType {
        QUERY, UPDATE, SEND, RECEIVE
    }

    public enum ClientType {
        PHONE, SYS
    }

    private MsgType type;
    /**
     * Address of the sending end; the matching sendType tells whether it is a phone client or the
     * system.
     */
    private String send;
    private ClientType sendType;
    private String receive;
    private ClientType receiveType;
    /**
     * A JSON string, not an object, so it is decoded in a second step once the bodyType in infos
     * is known.
     */
    private String body;
    private Date time;
    /**
     * Integer message id, the same kind of int uuid that Message copies from CdMsg.
     */
    private int uuid;
    private Map<String, Object> infos;

    public void setType(MsgType type) {
        this.type = type;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public void setSendType(ClientType sendType) {
        this.sendType = sendType;
    }

    public void setReceive(String receive) {
        this.receive = receive;
    }

    public void setReceiveType(ClientType receiveType) {
        this.receiveType = receiveType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    public void setInfos(Map<String, Object> infos) {
        this.infos = infos;
    }
}
