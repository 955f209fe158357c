/*
 * Groups what one outgoing message carries: the CdMsg record, the target Contact, a jsonString,
 * and int index and category values. Fields start as null or 0 and change only through the
 * setters.
 */
package com.valvotix.lianxin.bean.others;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;

public class SendMessage {
    /**
     * Holds the caller's CdMsg by reference, so edits made to that record after setCdMsg are seen
     * here.
     */
    private CdMsg cdMsg;
    private Contact contact;
    private String jsonString;
    /**
     * This index is separate from CdMsg's own index field. Setting one does not update the other.
     */
    private int index;
    private int category;

    public CdMsg getCdMsg() {
        return cdMsg;
    }

    public void setCdMsg(CdMsg cdMsg) {
        this.cdMsg = cdMsg;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
