/*
 * Flat message record with one field per stored value: a boxed Long Id, a Date, content and url
 * strings, and thirteen int fields. It has the same layout as CdMsg except that it has no showTime
 * and names its draft field draft. It can be built in one step through the full constructor, or
 * empty and then filled through setters.
 */
package com.valvotix.lianxin.bean.coredata;

import java.util.Date;

public class CdIndexMsg {
    /**
     * Id is a boxed Long, so unlike the int fields it can be null, for example when the no-arg
     * constructor is used.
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
    private int contact_id;
    private int fresh;
    private int sending;
    private int draft;
    private int voice;
    private int index;
    private int sys;

    /**
     * All seventeen arguments are positional, and most are consecutive ints. Swapping two of them
     * still compiles, so callers must match exactly this order: uuid, send_id, receive_id, then
     * attachment, url, size, group, contact_id, fresh, sending, draft, voice, index, sys.
     */
    public CdIndexMsg(Long Id, Date time, int uuid, int send_id, int receive_id, String content, int attachment, String url, int size, int group, int contact_id, int fresh, int sending, int draft, int voice, int index, int sys) {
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
        this.contact_id = contact_id;
        this.fresh = fresh;
        this.sending = sending;
        this.draft = draft;
        this.voice = voice;
        this.index = index;
        this.sys = sys;
    }

    /**
     * Leaves Id, time, content and url null and every int at 0 until setters fill them.
     */
    public CdIndexMsg() {
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        // The parameter id differs in case from the field Id, so this bare assignment writes the
        // field without needing this.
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

    public int getDraft() {
        return draft;
    }

    public void setDraft(int draft) {
        this.draft = draft;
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
