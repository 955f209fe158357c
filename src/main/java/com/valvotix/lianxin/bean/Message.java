/*
 * Outgoing message payload, built only by copying the transmitted fields out of a local CdMsg
 * record.
 */
package com.valvotix.lianxin.bean;

import com.valvotix.lianxin.bean.coredata.CdMsg;

import java.util.Date;

/**
 * 发给服务器的消息: CdMsg 中随消息传送的字段, 不含本地状态(showTime, contact_id, fresh, sending, isDraft, index)
 */
public class Message {
    private int uuid;
    private Date time;
    private int send_id;
    private int receive_id;
    private String content;
    private int attachment;
    private String url;
    private int size;
    /**
     * Same convention as CdMsg: 1 marks a group message whose receive_id is the group id, as
     * MessageAdapter reads it.
     */
    private int group;
    private int voice;
    private int sys;

    /**
     * Copies each field once at construction, so later changes to the primitive or String fields
     * of cdMsg do not reach this payload.
     */
    public Message(CdMsg cdMsg) {
        this.uuid = cdMsg.getUuid();
        this.time = cdMsg.getTime();
        this.send_id = cdMsg.getSend_id();
        this.receive_id = cdMsg.getReceive_id();
        this.content = cdMsg.getContent();
        this.attachment = cdMsg.getAttachment();
        this.url = cdMsg.getUrl();
        this.size = cdMsg.getSize();
        this.group = cdMsg.getGroup();
        this.voice = cdMsg.getVoice();
        this.sys = cdMsg.getSys();
    }
}
