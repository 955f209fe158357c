/*
 * Moves files over HTTPS to and from the server's action endpoints, and every request carries the
 * stored JWT token in a jwtToken header. download and downloadIcon send a POST with their
 * parameters in the query string and no body written. On HTTP 200 they return a buffered response
 * stream, which the caller must close; otherwise they return null. add reads a whole file into
 * memory, uploads it as the POST body with a MIME type picked from the file name, and returns the
 * response text.
 */
package com.valvotix.lianxin.http;

import android.util.Log;

import com.valvotix.lianxin.common.fileManage.FileBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class HttpMsg extends HttpBase {
	public static InputStream download(int contact_id, String urls) {
		InputStream in = null;
		try {
			// urls is URL-encoded so that its own slashes, ? and & stay inside one query value.
			URL url = new URL(BASE_URL + "DownloadMsgFileJson.action?contact_id=" + contact_id + "&url=" + URLEncoder.encode(urls, UTF8));
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestProperty(JWT_TOKEN, getJwtToken());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(0);
			// getResponseCode sends the request and blocks until the status line arrives.
			int rt = conn.getResponseCode();
			if (rt == HttpsURLConnection.HTTP_OK) {
				in = new BufferedInputStream(conn.getInputStream());
			} else {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null result means either a non-200 status or an IOException, which is only logged, so
		// callers must check for null.
		return in;
	}
	public static InputStream downloadIcon(int contact_id, String type) {
		InputStream in = null;
		try {
			// type is appended without encoding, so it must already be URL-safe.
			URL url = new URL(BASE_URL + "DownloadIconJson.action?id=" + contact_id + "&type=" + type);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestProperty(JWT_TOKEN, getJwtToken());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(0);
			int rt = conn.getResponseCode();
			if (rt == HttpsURLConnection.HTTP_OK) {
				in = new BufferedInputStream(conn.getInputStream());
			} else {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	public static String add(int contact_id, String msgJson, File doc, String docFileName) {
		String jsonString = null;
		// Files over 50 MiB (52,428,800 bytes) get the literal "ERROR" before anything is read. A
		// missing file has length 0, passes this check and then fails on open, which returns null.
		if (doc.length() > 50 * 1024 * 1024) {
			return "ERROR";
		}
		try {
			// The whole file is buffered in memory before connecting, so memory use grows with
			// file size up to the cap.
			FileInputStream fis = new FileInputStream(doc);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int length;
			byte[] chunk = new byte[1024];
			while ((length = fis.read(chunk)) != -1) {
				bos.write(chunk, 0, length);
			}
			fis.close();
			bos.close();
			byte[] buffer = bos.toByteArray();
			// msgJson goes URL-encoded in the query string, and the file bytes form the request
			// body.
			URL url = new URL(BASE_URL + "UploadMsgFileJson.action?contact_id=" + contact_id + "&msgJson=" + URLEncoder.encode(msgJson, UTF8));
			Log.v("url", url.toString());
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			// In milliseconds: 100 s to connect and 50 s between reads.
			conn.setConnectTimeout(100000);
			conn.setReadTimeout(50000);
			String jwtToken = getJwtToken();
			conn.setRequestProperty(JWT_TOKEN, jwtToken);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Chunked mode with 1 MiB chunks sends the body without HttpsURLConnection buffering
			// it again to work out a Content-Length.
			conn.setChunkedStreamingMode(1024 * 1024);
			// Content-Type is chosen from the file name, not from the file contents.
			String contentType = FileBase.getMIMEType(docFileName);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setRequestProperty("Accept", "text/html");
			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			out.write(buffer);
			out.close();
			// Only a 200 reply fills jsonString; any other status leaves it null.
			int rt = conn.getResponseCode();
			if (rt == HttpsURLConnection.HTTP_OK) {
				InputStream in = new BufferedInputStream(conn.getInputStream());
				jsonString = HttpBase.toString(in);
				in.close();
				conn.disconnect();
			} else {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns "ERROR" for an oversize file, null after a non-200 status or an I/O failure, and
		// otherwise the server's response text.
		return jsonString;
	}
}
