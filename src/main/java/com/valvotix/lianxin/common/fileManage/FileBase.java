/*
 * Wraps one private SharedPreferences file in which each cached item is a JSON string under a
 * fixed key: own contact, contacts, groups, group members, icon map and badges. Each save method
 * writes a string, and the matching get returns it, or "" when the key is absent. Callers decode
 * with the *FromJsonString helpers, which return null instead of throwing. The remaining methods
 * locate attachment and icon files under the app's files directory and accept one only when its
 * length equals the size recorded for it.
 */
package com.valvotix.lianxin.common.fileManage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valvotix.lianxin.ContextUtil;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.ParameterizedTypeImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 本地小数据(JSON 字符串)存在 "NamePwd" 里, 与用户名密码同一文件, 退出登录清空时一并清掉;
 * 以及附件文件的位置与检查
 */
public class FileBase {
    private static final String PREFS_NAME = "NamePwd";
    // 录音与发送的视频所在目录, 以 "/" 结尾; ContextUtil 启动时设为应用文件目录
    public static String saveVideoPath;
    public static String saveVoicePath;

    /**
     * Looked up again on each call through ContextUtil, so ContextUtil must be initialised before
     * any read or write.
     */
    private static SharedPreferences getPreferences() {
        return ContextUtil.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk asynchronously, while the in-memory value changes at once.
     */
    private static void save(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String get(String key) {
        // A missing key reads as "", never null.
        return getPreferences().getString(key, "");
    }

    /**
     * The local account's own Contact as JSON; MessageAdapter compares message ids against this
     * contact's id.
     */
    public static void saveContact(String contactJson) {
        save("contact", contactJson);
    }

    public static String getContact() {
        return get("contact");
    }

    public static void saveReceiveContact(String contactJson) {
        save("receiveContact", contactJson);
    }

    /**
     * Stored JSON is a map keyed by contact id, as contactsFromJsonString reads it.
     */
    public static void saveContacts(String contactsJson) {
        save("contacts", contactsJson);
    }

    public static String getContacts() {
        return get("contacts");
    }

    public static void saveGroups(String groupsJson) {
        save("groups", groupsJson);
    }

    public static String getGroups() {
        return get("groups");
    }

    /**
     * Shape {group id: {contact id: Contact}}, the same shape as iconMap.
     */
    public static void saveGroupContacts(String groupContactsJson) {
        save("groupContacts", groupContactsJson);
    }

    public static String getGroupContacts() {
        return get("groupContacts");
    }

    public static void saveIconMap(String iconMapJson) {
        save("iconMap", iconMapJson);
    }

    public static String getIconMap() {
        return get("iconMap");
    }

    /**
     * 选项卡角标 TabBadge
     */
    public static void saveBadge(String badgeJson) {
        save("badge", badgeJson);
    }

    public static String getBadge() {
        return get("badge");
    }

    /**
     * 每个联系人的未读数 {联系人id: 数量}
     */
    public static void saveMsgBadge(String msgBadgeJson) {
        save("msgBadge", msgBadgeJson);
    }

    public static String getMsgBadge() {
        return get("msgBadge");
    }

    /**
     * 每个群的未读数 {群id: 数量}
     */
    public static void saveGroupMsgBadge(String groupMsgBadgeJson) {
        save("groupMsgBadge", groupMsgBadgeJson);
    }

    public static String getGroupMsgBadge() {
        return get("groupMsgBadge");
    }

    /**
     * Stored as an int, not as JSON, unlike the other keys.
     */
    public static void savekeyboardHeight(int keyboardHeight) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("keyboardHeight", keyboardHeight);
        editor.apply();
    }

    /**
     * 登录页测得的键盘高度, 未测过时为 0
     */
    public static int getkeyboardHeight() {
        return getPreferences().getInt("keyboardHeight", 0);
    }

    private static Gson getGson() {
        // A new Gson is made on each call. Dates are written to the minute with an RFC 822 zone
        // such as "+0800", so any seconds are dropped on a round trip.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm ZZZZ").create();
    }

    public static <T> String toJsonString(T t) {
        return getGson().toJson(t);
    }

    /**
     * Malformed JSON is logged and turned into null, so callers cannot tell it apart from an
     * absent value.
     */
    public static <T> T fromJsonString(String jsonString, Class<T> clazz) {
        try {
            return getGson().fromJson(jsonString, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> List<T> listFromJsonString(String jsonString, Class<T> clazz) {
        try {
            // Builds List<clazz> at runtime; a TypeToken cannot capture a type variable such as T.
            Type listType = new ParameterizedTypeImpl(List.class, new Class[]{clazz});
            return getGson().fromJson(jsonString, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static <T> T mapFromJsonString(String jsonString, Type type) {
        // A blank string returns null at once, without parsing.
        if (jsonString == null || "".equals(jsonString.trim())) {
            return null;
        }
        try {
            return getGson().fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes {id: unread count}, for example {"9":2}, so that map.get(9) gives 2.
     */
    public static Map<Integer, Integer> badgeFromJsonString(String jsonString) {
        return mapFromJsonString(jsonString, new TypeToken<Map<Integer, Integer>>() {}.getType());
    }

    public static Map<Integer, Contact> contactsFromJsonString(String jsonString) {
        return mapFromJsonString(jsonString, new TypeToken<Map<Integer, Contact>>() {}.getType());
    }

    public static Map<Integer, Group> groupsFromJsonString(String jsonString) {
        return mapFromJsonString(jsonString, new TypeToken<Map<Integer, Group>>() {}.getType());
    }

    public static Map<Integer, Map<Integer, Contact>> groupContactsFromJsonString(String jsonString) {
        return mapFromJsonString(jsonString, new TypeToken<Map<Integer, Map<Integer, Contact>>>() {}.getType());
    }

    /**
     * 每个群已缓存的成员 {群id: {联系人id: 联系人}}
     */
    public static Map<Integer, Map<Integer, Contact>> iconMapFromJsonString(String jsonString) {
        // Same JSON shape as group contacts, so the same decoder is reused.
        return groupContactsFromJsonString(jsonString);
    }

    /**
     * 联系人的附件与头像目录, 位于应用文件目录下
     */
    public static String getFolderName(Contact contact) {
        // For example a contact with id 12 gives "contact_12".
        return "contact_" + contact.getId();
    }

    public static String getCacheFileName() {
        // A new random name on each call, so two calls never share a file name in practice.
        return UUID.randomUUID().toString();
    }

    /**
     * 下载的附件已在联系人目录下且大小与消息相符
     */
    public static boolean isFileSizeCorrect(CdMsg msg, Contact contact, Context context) {
        // Uses only the last path segment of the url. The url ".../files/a.jpg" for contact 12
        // maps to files/contact_12/a.jpg, and a directory of that name does not count.
        File file = new File(context.getFilesDir(), getFolderName(contact) + "/" + Uri.parse(msg.getUrl()).getLastPathSegment());
        return file.isFile() && file.length() == msg.getSize();
    }

    public static boolean isIconSizeCorrect(Contact contact, Context context) {
        if (contact == null || contact.getUser() == null) {
            return false;
        }
        return isIconFileCorrect(contact, contact.getUser().getIconInfo(), context);
    }

    public static boolean isEpuIconSizeCorrect(Contact contact, Context context) {
        if (contact == null || contact.getEpuser() == null) {
            return false;
        }
        return isIconFileCorrect(contact, contact.getEpuser().getIconInfo(), context);
    }

    /**
     * iconInfo 为 "大小/地址", 头像存在联系人目录的 icon 下
     */
    private static boolean isIconFileCorrect(Contact contact, String iconInfo, Context context) {
        // An absent value or one with no slash means there is no icon to check.
        if (iconInfo == null || !iconInfo.contains("/")) {
            return false;
        }
        // A limit of 2 keeps every slash after the first inside the URL part.
        String[] info = iconInfo.split("/", 2);
        File file = new File(context.getFilesDir(), getFolderName(contact) + "/icon/" + Uri.parse(info[1]).getLastPathSegment());
        // A size prefix that is not a number makes Long.parseLong throw NumberFormatException out
        // of this method.
        return file.isFile() && file.length() == Long.parseLong(info[0]);
    }

    /**
     * 本机录下的语音: saveVoicePath + url, 大小与消息相符
     */
    public static boolean isVoiceSizeCorrect(CdMsg msg) {
        // Plain concatenation, so url here is a file name relative to saveVoicePath.
        File file = new File(saveVoicePath + msg.getUrl());
        return file.isFile() && file.length() == msg.getSize();
    }

    /**
     * 本机发出的消息(sending 不为 0), 其 url 仍是本地文件
     */
    public static boolean isMySending(CdMsg msg) {
        return msg.getSending() != 0;
    }

    /**
     * The extension is lower-cased first, so "A.PNG" counts as an image.
     */
    public static boolean isImage(String name) {
        String type = getExtension(name);
        return type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif") || type.equals("bmp") || type.equals("webp");
    }

    public static String getMIMEType(String name) {
        String type = getExtension(name);
        // jpg and jpeg both map to image/jpeg; the other image types reuse their extension as the
        // subtype.
        switch (type) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return "image/" + type;
            case "mp4":
                return "video/mp4";
            case "wav":
                return "audio/x-wav";
            default:
                // Unknown extensions, including no extension at all, fall back to a generic binary
                // type.
                return "application/octet-stream";
        }
    }

    private static String getExtension(String name) {
        if (name == null || !name.contains(".")) {
            return "";
        }
        // Only the text after the last dot counts: "a.tar.GZ" gives "gz", and "photo." gives "".
        return name.substring(name.lastIndexOf(".") + 1).toLowerCase();
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 16dp at density 2.75 gives 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
