/*
 * Holds the base URL and constants that HTTP helpers share, plus static accessors that keep the
 * JWT token and the time it was saved in the private "NamePwd" SharedPreferences file. HttpMsg
 * reads the token through getJwtToken and sends it as a request header. MainService calls
 * storeJwtToken and then storeSaveTime when the socket delivers a token. toString turns a response
 * stream into a UTF-8 string.
 */
package com.valvotix.lianxin.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvotix.lianxin.ContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public class HttpBase {
	// 请求URL
	static String BASE_URL = "https://www.messenger.example:4001/messenger_android/struts/";
	static final int TIMEOUT = 10000;
	static final int READTIMEOUT = 5000;
	static final String UTF8 = "utf-8";
	static final String JWT_TOKEN = "jwtToken";
	private static final String WRONG_TOKEN = "WRONG_TOKEN";
	private static Boolean isEmpty(String value){
		return  (value == null || "".equals(value.trim()));
	}
	/**
	 * apply() writes asynchronously, so getJwtToken in this process sees the new value at once,
	 * but it may reach disk later.
	 */
	public static void storeJwtToken(String jwtToken) {
		SharedPreferences sp = ContextUtil.getInstance().getSharedPreferences("NamePwd", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(JWT_TOKEN, jwtToken);
		editor.apply();
	}
	public static String getJwtToken() {
		SharedPreferences sp = ContextUtil.getInstance().getSharedPreferences("NamePwd", Context.MODE_PRIVATE);
		// Returns the empty string until a token has been stored.
		String jwtToken = sp.getString(JWT_TOKEN, "");
		return jwtToken;
	}
	public static void storeSaveTime() {
		SharedPreferences sp = ContextUtil.getInstance().getSharedPreferences("NamePwd", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stored as a decimal millisecond count, so 1234 ms is saved as "1234".
		String currentTime = new Date().getTime()+"";
		editor.putString("savetime", currentTime);
		editor.apply();
	}
	public static String getSaveTime() {
		SharedPreferences sp = ContextUtil.getInstance().getSharedPreferences("NamePwd", Context.MODE_PRIVATE);
		String jwtToken = sp.getString("savetime", "");
		return jwtToken;
	}
	/**
	 * True only when the needNewToken header has exactly the value "needNewToken"; a missing
	 * header gives null and so false.
	 */
	private static boolean isNeedNewToken(HttpsURLConnection conn) {
		String needNewToken = conn.getHeaderField("needNewToken");
		if (needNewToken != null && needNewToken.equals("needNewToken")) return true;
		return false;
	}
	/**
	 * Collects 1 KB chunks until read returns -1 and decodes only the whole buffer, so a multibyte
	 * character split across chunks still decodes. The stream is not closed here.
	 */
	public static String toString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = inputStream.read(buffer)) != -1) {
			result.write(buffer, 0, length);
		}
		return result.toString(UTF8);
	}
}
