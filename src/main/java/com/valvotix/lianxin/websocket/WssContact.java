/*
 * Builds the JSON text frames the phone client sends over the socket. Each static builder fills a
 * Msg envelope from the contact's username (PHONE) to "sys" (SYS), stamps a time and id, sets an
 * infos map naming the action, optionally puts a nested JSON string in the body, and returns the
 * serialized envelope, or null when the contact or its user is missing. getInfo turns stored
 * messages into QueryInfo entries and routes them through queryQueryInfos, while send wraps one
 * stored message. The instance only passes its URI to WssBase and logs it.
 */
package com.valvotix.lianxin.websocket;

import android.util.Log;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Message;
import com.valvotix.lianxin.bean.Msg;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.bean.others.QueryInfo;
import com.valvotix.lianxin.myInterface.WebSocketInterface;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WssContact extends WssBase {


    private static final String TAG = WssContact.class.getSimpleName();


    public WssContact(URI serverUri, WebSocketInterface inter) {
        super(serverUri, inter);
        Log.v(TAG, serverUri.toString());
    }


    /**
     * 云端查询消息
     *
     * @param contact 当前人
     * @return msg对象
     */
    public static String queryInitMsgCloud(Contact contact) {
        // Without a user there is no sender name, so null is returned and no request is built.
        if (contact == null || contact.getUser() == null) {
            return null;
        }
        Msg msg = new Msg();
        msg.setType(Msg.MsgType.QUERY);
        msg.setSend(contact.getUser().getUsername());
        msg.setSendType(Msg.ClientType.PHONE);
        msg.setReceive("sys");
        msg.setReceiveType(Msg.ClientType.SYS);
        msg.setTime(new Date());
        msg.setUuid(WssBase.getUUID());

        final Map<String, Object> map = new HashMap<>();
        map.put("query", "msgCloud");

        msg.setInfos(map);
        Log.v(TAG, WssContact.toJsonString(msg));
        // The envelope is serialized twice, once to log and once to return; both strings match
        // because the same Msg object is used.
        return WssContact.toJsonString(msg);
    }

    /**
     * 查询封装好的 jsonQueryInfos
     *
     * @param jsonQueryInfos json
     * @param contact        当前人
     * @return msg对象
     */
    public static String queryQueryInfos(String jsonQueryInfos, Contact contact) {
        // A whitespace-only JSON string counts as empty through isEmpty, so no request is built
        // for it.
        if (contact == null || contact.getUser() == null || isEmpty(jsonQueryInfos)) {
            return null;
        }
        Msg msg = new Msg();
        msg.setType(Msg.MsgType.QUERY);
        msg.setSend(contact.getUser().getUsername());
        msg.setSendType(Msg.ClientType.PHONE);
        msg.setReceive("sys");
        msg.setReceiveType(Msg.ClientType.SYS);
        // The body holds the query list as an already serialized string, so in the final frame it
        // appears as a string value rather than as a JSON array.
        msg.setBody(jsonQueryInfos);
        msg.setTime(new Date());
        msg.setUuid(WssBase.getUUID());

        final Map<String, Object> map = new HashMap<>();
        map.put("query", "queryInfos");
        map.put("bodyType", "queryInfos");

        msg.setInfos(map);
        Log.v(TAG, WssContact.toJsonString(msg));
        return WssContact.toJsonString(msg);
    }

    /**
     * 更新设备号
     *
     * @param deviceTokenJson 设备号json
     * @param contact         当前人
     * @return msg对象
     */
    public static String updateDeviceToken(String deviceTokenJson, Contact contact) {
        if (contact == null || contact.getUser() == null || isEmpty(deviceTokenJson)) {
            return null;
        }
        Msg msg = new Msg();
        msg.setType(Msg.MsgType.UPDATE);
        msg.setSend(contact.getUser().getUsername());
        msg.setSendType(Msg.ClientType.PHONE);
        msg.setReceive("sys");
        msg.setReceiveType(Msg.ClientType.SYS);
        msg.setBody(deviceTokenJson);
        msg.setTime(new Date());
        msg.setUuid(WssBase.getUUID());

        final Map<String, Object> map = new HashMap<>();
        // Unlike the query builders, the action is keyed under "update", matching the UPDATE type
        // set above.
        map.put("update", "deviceToken");
        map.put("bodyType", "deviceToken");

        msg.setInfos(map);
        Log.v(TAG, WssContact.toJsonString(msg));
        return WssContact.toJsonString(msg);
    }

    public static String queryJwtToken(Contact contact) {
        if (contact == null || contact.getUser() == null) {
            return null;
        }
        Msg msg = new Msg();
        msg.setType(Msg.MsgType.QUERY);
        msg.setSend(contact.getUser().getUsername());
        msg.setSendType(Msg.ClientType.PHONE);
        msg.setReceive("sys");
        msg.setReceiveType(Msg.ClientType.SYS);
        msg.setTime(new Date());
        msg.setUuid(WssBase.getUUID());

        final Map<String, Object> map = new HashMap<>();
        map.put("query", "jwtToken");

        msg.setInfos(map);
        Log.v(TAG, WssContact.toJsonString(msg));
        return WssContact.toJsonString(msg);
    }

    public static String send(CdMsg cdMsg, Contact contact) {
        if (contact == null || contact.getUser() == null) {
            return null;
        }
        Msg msg = new Msg();
        msg.setType(Msg.MsgType.SEND);
        msg.setSend(contact.getUser().getUsername());
        msg.setSendType(Msg.ClientType.PHONE);
        msg.setReceive("sys");
        msg.setReceiveType(Msg.ClientType.SYS);

        Message message = new Message(cdMsg);
        List<Message> messages = new ArrayList<>();
        messages.add(message);
        // The single Message is wrapped in a list before serializing, so the body is a one-element
        // JSON array in string form.
        String body = toJsonString(messages);
        msg.setBody(body);
        // Time and id are taken from the stored record instead of fresh values, so the frame
        // carries the same uuid as the locally saved message.
        msg.setTime(cdMsg.getTime());
        msg.setUuid(cdMsg.getUuid());
        final Map<String, Object> map = new HashMap<>();
        map.put("bodyType", "messages");
        map.put("send", "messages");
        msg.setInfos(map);
        Log.v(TAG, toJsonString(msg));
        return toJsonString(msg);
    }

    /**
     * contact must be non-null here, since contact.getId() runs before queryQueryInfos checks it;
     * an empty cdMsgs list serializes to "[]", which isEmpty does not reject, so a request with an
     * empty query list is still returned.
     */
    public static String getInfo(List<CdMsg> cdMsgs, Contact contact) {
        List<QueryInfo> jsonQueryInfos = new ArrayList<>();
        for (CdMsg cdMsg : cdMsgs) {
            QueryInfo queryInfo = new QueryInfo();
            if (cdMsg.getGroup() == 1) {
                queryInfo.setType(QueryInfo.QueryInfoType.GROUP);
            } else {
                queryInfo.setType(QueryInfo.QueryInfoType.CONTACT);
            }
            // When group is 1 the query targets the message's receive_id; otherwise it targets
            // send_id. sendType is CONTACT for every entry and send_id is the querying contact's
            // id.
            queryInfo.setId(cdMsg.getGroup() == 1 ? cdMsg.getReceive_id() : cdMsg.getSend_id());
            queryInfo.setSendType(QueryInfo.QueryInfoType.CONTACT);
            queryInfo.setSend_id(contact.getId());

            final Map<String, Object> queryInfosMap = new HashMap<>();
            queryInfosMap.put("query", "queryInfos");
            queryInfosMap.put("bodyType", "queryInfos");

            queryInfo.setInfos(queryInfosMap);

            jsonQueryInfos.add(queryInfo);
        }
        String queryInfosJsonString = toJsonString(jsonQueryInfos);
        return queryQueryInfos(queryInfosJsonString, contact);
    }


}
