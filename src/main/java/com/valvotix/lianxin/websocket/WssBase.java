/*
 * WebSocket client base that forwards connection events to a WebSocketInterface callback and holds
 * static helpers shared by the socket code: Gson-based JSON conversion with one fixed date format,
 * a random four-digit request id, a blank-string check and clearing of saved login fields. onOpen
 * calls the callback's send, each text frame goes to receiveMsg, and every close triggers
 * reconnect, while errors are only logged.
 */
package com.valvotix.lianxin.websocket;

import android.content.SharedPreferences;
import android.util.Log;

import com.valvotix.lianxin.common.ParameterizedTypeImpl;
import com.valvotix.lianxin.myInterface.WebSocketInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WssBase extends WebSocketClient {

    WebSocketInterface webSocketInterface;
    public static String socketUrl = "wss://chat.example:4001/chatapp_android/socket/app/";
    private static final String TAG = "WssBase";

    WssBase(URI serverUri, WebSocketInterface inter) {
        super(serverUri);
        webSocketInterface = inter;
    }

    /**
     * Returns null instead of throwing when Gson cannot parse the text, so callers must null-check
     * the result.
     */
    static <T> T fromJsonString(String jsonString, Class<T> clazz) {
        try {
            Gson gson = getGson();
            return gson.fromJson(jsonString, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static <T> List<T> listFromJsonString(String jsonString,
                                          Class<T> clazz) {
        try {
            Gson gson = getGson();
            // ParameterizedTypeImpl builds the List<clazz> type at runtime, because a bare Class
            // loses the element type to erasure; a parse failure yields null.
            Type listType = new ParameterizedTypeImpl(List.class,
                    new Class[]{clazz});
            return gson.fromJson(jsonString, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static <T> String toJsonString(T t) {
        final Gson gson = getGson();
        return gson.toJson(t);
    }

    /**
     * A new Gson is built on every call; the date pattern has no seconds, so a Date written here
     * and read back loses sub-minute precision.
     */
    private static Gson getGson() {
        final GsonBuilder builder = new GsonBuilder().setDateFormat(
                "yyyy-MM-dd HH:mm ZZZZ");
        return builder.create();
    }

    /**
     * 清除SharedPreferences中的登录信息，下次登录时需要重新填入
     */
    public static void clearLog(SharedPreferences sharedPreferences) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isKeep", false);
        editor.putString("username", "");
        editor.putString("password", "");
        editor.apply();
    }

    /**
     * Shuffles the digits 1 to 9 and keeps positions 5 to 8, giving four distinct nonzero digits:
     * a shuffle of 958271364 yields 1364. Results lie between 1234 and 9876, with 3024 possible
     * values.
     */
    public static int getUUID() {
        String[] beforeShuffle = new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "1"};
        List list = Arrays.asList(beforeShuffle);
        Collections.shuffle(list);
        StringBuilder afterShuffle = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            afterShuffle.append(list.get(i));
        }
        String path = afterShuffle.toString().substring(5, 9);
        return Integer.parseInt(path);
    }

    static Boolean isEmpty(String str) {
        return str == null || "".equals(str.trim());
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.v(TAG, "连接成功！");
        webSocketInterface.send();
    }

    @Override
    public void onMessage(String msg) {
        webSocketInterface.receiveMsg(msg);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "onClose: websocket连接closed");
        // The remote flag is not checked, so a close started by this side also leads to reconnect.
        webSocketInterface.reconnect();
    }

    @Override
    public void onError(Exception ex) {
        Log.v(TAG, "连接失败！");
        ex.printStackTrace();
    }

}
