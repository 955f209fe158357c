/*
 * Flat message record like CdIndexMsg, with one extra int field, showTime, and with the draft
 * value named isDraft. A record is either built in one step through the eighteen-argument
 * constructor, or created empty and then filled through setters. Ints default to 0, and Id, time,
 * content and url default to null.
 */
package com.valvotix.lianxin.bean.coredata;

import java.util.Date;

public class CdMsg {
    /**
     * Boxed Long, so Id may be null while every other numeric field is a primitive that starts at
     * 0.
     */
    private Long Id;
    private Date time;
    private int uuid;
    private int send_id;
    private int receive_id;
    private String content;
    private int attachment;
    private String url;
    private int size;
    private int group;
    private int showTime;
    private int contact_id;
    private int fresh;
    private int sending;
    private int isDraft;
    private int voice;
    private int index;
    private int sys;

    /**
     * Eighteen positional arguments, mostly consecutive ints, so a swapped pair compiles silently.
     * showTime sits between group and contact_id. That makes this order differ from CdIndexMsg's
     * constructor from that point on, so argument lists cannot be shared between the two classes.
     */
    public CdMsg(Long Id, Date time, int uuid, int send_id, int receive_id,
            String content, int attachment, String url, int size, int group,
            int showTime, int contact_id, int fresh, int sending, int isDraft,
            int voice, int index, int sys) {
        this.Id = Id;
        this.time = time;
        this.uuid = uuid;
        this.send_id = send_id;
        this.receive_id = receive_id;
        this.content = content;
        this.attachment = attachment;
        this.url = url;
        this.size = size;
        this.group = group;
        this.showTime = showTime;
        this.contact_id = contact_id;
        this.fresh = fresh;
        this.sending = sending;
        this.isDraft = isDraft;
        this.voice = voice;
        this.index = index;
        this.sys = sys;
    }

    /**
     * Empty constructor: all fields keep their defaults until setters assign them.
     */
    public CdMsg() {
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        // The lowercase parameter id does not shadow the capitalized field Id, so the assignment
        // reaches the field directly.
        Id = id;
    }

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

    public int getSend_id() {
        return send_id;
    }

    public void setSend_id(int send_id) {
        this.send_id = send_id;
    }

    public int getReceive_id() {
        return receive_id;
    }

    public void setReceive_id(int receive_id) {
        this.receive_id = receive_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAttachment() {
        return attachment;
    }

    public void setAttachment(int attachment) {
        this.attachment = attachment;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public int getContact_id() {
        return contact_id;
    }

    public void setContact_id(int contact_id) {
        this.contact_id = contact_id;
    }

    public int getFresh() {
        return fresh;
    }

    public void setFresh(int fresh) {
        this.fresh = fresh;
    }

    public int getSending() {
        return sending;
    }

    public void setSending(int sending) {
        this.sending = sending;
    }

    /**
     * Despite the is-prefix, this returns an int rather than a boolean, so callers must compare it
     * against numeric values.
     */
    public int getIsDraft() {
        return isDraft;
    }

    public void setIsDraft(int isDraft) {
        this.isDraft = isDraft;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }
}
