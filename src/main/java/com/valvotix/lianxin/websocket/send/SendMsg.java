/*
 * Creates an outgoing message record, saves it through DaoCdMsg, then serializes it with
 * WssContact.send and writes it to the shared socket in MainService, returning the record to the
 * caller. Saving comes first and socket exceptions are caught and printed, so the record is kept
 * and returned even when sending throws. Both methods set MsgFragment.isSend afterwards.
 */
package com.valvotix.lianxin.websocket.send;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.dao.DaoCdMsg;
import com.valvotix.lianxin.fragment.MsgFragment;
import com.valvotix.lianxin.service.MainService;
import com.valvotix.lianxin.websocket.WssBase;
import com.valvotix.lianxin.websocket.WssContact;

import java.util.Date;

public class SendMsg extends SendBase {
    /**
     * 发送消息
     *
     * @param message        消息内容
     * @param contact        发送的人
     * @param receiveContact 接收人
     */
    public static CdMsg sendMsg(String message, Contact contact, Contact receiveContact) {
        // contact and receiveContact must be non-null, since getId() is called on both; the id
        // comes from getUUID, so it is a four-digit value between 1234 and 9876.
        CdMsg cdMsg = new CdMsg(null,
                new Date(),
                WssBase.getUUID(),
                contact.getId(),
                receiveContact.getId(),
                message,
                0,
                null,
                0,
                0,
                1,
                contact.getId(),
                0,
                1,
                0,
                0,
                1,
                0
        );
        DaoCdMsg.sendMsg(contact.getId(), receiveContact.getId(), cdMsg, contact.getId());
        // WssContact.send can return null when the contact has no user; the socket is then handed
        // null. A socket that is not connected leaves the stored record unconfirmed.
        try {
            MainService.wssContact.send(WssContact.send(cdMsg, contact));
        } catch (Exception e) {
            e.printStackTrace();
        }
        MsgFragment.isSend = true;
        return cdMsg;
    }

    /**
     * 发送消息
     *
     * @param message 消息内容
     * @param contact 发送的人
     * @param group   接收群
     */
    public static CdMsg sendGroupMsg(String message, Contact contact, Group group) {

        // Apart from the receiver id, the only constructor argument that differs from sendMsg is
        // the tenth: 1 here, 0 there.
        CdMsg cdMsg = new CdMsg(null,
                new Date(),
                WssBase.getUUID(),
                contact.getId(),
                group.getId(),
                message,
                0,
                null,
                0,
                1,
                1,
                contact.getId(),
                0,
                1,
                0,
                0,
                1,
                0
        );
        // Stored by group id with no receiving contact, before any network step runs.
        DaoCdMsg.sendGroupMsg(group.getId(), cdMsg, contact.getId());
        try {
            MainService.wssContact.send(WssContact.send(cdMsg, contact));
        } catch (Exception e) {
            e.printStackTrace();
        }
        MsgFragment.isSend = true;
        return cdMsg;
    }
}
