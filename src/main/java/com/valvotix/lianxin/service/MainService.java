/*
 * Runs as an Android Service that owns the app's one WebSocket client, held in the static
 * wssContact and built with this service as its WebSocketInterface. It turns each incoming JSON
 * frame into local storage and screen callbacks. onStartCommand opens or revives the socket using
 * credentials from the NamePwd preferences. receiveMsg dispatches on infos.bodyType: contact logs
 * the user in, jwtToken stores the HTTP token, queryInfos fills and saves the contact and group
 * caches, and messages updates send status, stores pushed messages or loads the initial batch.
 * Screens register through static interface fields that may be null, and every call to them is
 * null-checked.
 */
package com.valvotix.lianxin.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.bean.others.QueryInfo;
import com.valvotix.lianxin.common.dao.DaoCdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.fragment.MsgFragment;
import com.valvotix.lianxin.http.HttpBase;
import com.valvotix.lianxin.myInterface.LoginInterface;
import com.valvotix.lianxin.myInterface.MainActivityInterface;
import com.valvotix.lianxin.myInterface.ServerInterface;
import com.valvotix.lianxin.myInterface.WebSocketInterface;
import com.valvotix.lianxin.websocket.WssBase;
import com.valvotix.lianxin.websocket.WssContact;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MainService extends Service implements WebSocketInterface {
	private static final String TAG = MainService.class.getSimpleName();
	/**
	 * Set by screens to receive callbacks; each may be null at any time.
	 */
	public static LoginInterface loginInterface;
	public static MainActivityInterface mainActivityInterface;
	public static ServerInterface serverInterface;
	/**
	 * The one shared socket; it is replaced whenever it is found closed or a send on it throws.
	 */
	public static WssContact wssContact;
	public static boolean canReconnect = true;
	/**
	 * Set once the main view has loaded from a queryInfos reply; after that, contact frames are
	 * ignored.
	 */
	public static boolean isReconnect = false;
	/**
	 * Counts reconnect() pings; from the 16th call on, reconnect() does nothing, and nothing in
	 * this class resets the count.
	 */
	public static int connectCount = 0;
	/**
	 * A single worker, so the wssContact.reconnect calls queued by onStartCommand run off the main
	 * thread one at a time.
	 */
	ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * The logged-in user, set by a contact frame. The messages branches read its id, so a contact
	 * frame must arrive before them.
	 */
	Contact contact;
	/**
	 * Caches filled by queryInfos replies. group_contacts maps a group id to that group's members
	 * keyed by contact id. Entries are added or replaced here, never removed.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer, Contact> contacts = new HashMap<>();
	@SuppressLint("UseSparseArrays")
	Map<Integer, Group> groups = new HashMap<>();
	@SuppressLint("UseSparseArrays")
	Map<Integer, Map<Integer, Contact>> group_contacts = new HashMap<>();
	/**
	 * Set when pushed messages came from unknown senders; the next queryInfos reply then delivers
	 * afterShowList instead of reloading the main view.
	 */
	public static boolean afterShow = false;
	public static List<CdMsg> afterShowList;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new MyBinder, which exposes this same instance.
		return new MyBinder();
	}

	@Override
	public void reconnect() {
		// Pings the current socket. If the send throws for any reason, including a null
		// wssContact, the old socket is closed if still open and a new one is built and connected.
		if (!canReconnect) return;
		try {
			if (connectCount >= 15) return;
			connectCount++;
			wssContact.send("ping1234");
		} catch (Exception e) {
			e.printStackTrace();
			if (wssContact != null && !wssContact.isClosed()) {
				wssContact.close();
			}
			// getUrl is read again, so the latest stored credentials are used.
			wssContact = new WssContact(URI.create(getUrl()), this);
			wssContact.connect();
		}
	}

	@Override
	public void send() {
		// 连接成功后，为已在前台的主界面获取离线消息
		if (mainActivityInterface != null)
			wssContact.send(WssContact.queryInitMsgCloud(FileBase.fromJsonString(FileBase.getContact(), Contact.class)));
	}

	@Override
	public void receiveMsg(String message) {
		Log.v(TAG, message);
		// This substring test drops frames before any parsing, so any key or value containing
		// "body" gets through.
		if (message == null || "".equals(message.trim()) || !message.contains("body")) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(message);
			// A missing infos key stops loading. With serverInterface null, the code falls through
			// and getString throws a JSONException, which is caught and logged.
			if (obj.optString("infos", null) == null && serverInterface != null){
				serverInterface.stopLoading();
				return;
			}
			// infos is a JSON string nested in the frame, so it is parsed a second time.
			JSONObject infosJson = new JSONObject(obj.getString("infos"));
			if (infosJson.optString("bodyType", null) == null || isEmpty(obj.getString("body"))){
				if (serverInterface != null)
					serverInterface.stopLoading();
				return;
			}
			Log.v(TAG, infosJson.getString("bodyType"));
			switch (infosJson.getString("bodyType")) {
				// Stores the token for HttpMsg requests and then records when it arrived.
				case "jwtToken": {
					String jwtToken = obj.getString("body");
					HttpBase.storeJwtToken(jwtToken);
					HttpBase.storeSaveTime();
					break;
				}
				case "queryInfos": {
					if (!message.contains("type")) return;
					List<QueryInfo> queryInfoList = FileBase.listFromJsonString(obj.getString("body"), QueryInfo.class);
					if (queryInfoList == null) return;
					for (QueryInfo queryInfo : queryInfoList) {
						// Types other than CONTACT and GROUP are ignored. Inside this switch,
						// continue and break both move on to the next QueryInfo.
						switch (queryInfo.getType()) {
							case CONTACT: {
								Map<String, Object> infosQ = queryInfo.getInfos();
								if (infosQ == null) continue;
								String contactsJson = (String) infosQ.get("contact");
								if (isEmpty(contactsJson)) continue;
								Contact c = FileBase.fromJsonString(contactsJson, Contact.class);
								if (c != null)
									contacts.put(c.getId(), c);
								break;
							}
							case GROUP: {
								Map<String, Object> infosQ = queryInfo.getInfos();
								if (infosQ == null) continue;
								String groupsJson = (String) infosQ.get("group");
								if (isEmpty(groupsJson)) continue;
								// crews holds the group's member list as a JSON array string.
								String group_ContactsJson = (String) infosQ.get("crews");
								if (isEmpty(groupsJson)) continue;
								Group g = FileBase.fromJsonString(groupsJson, Group.class);
								if (g != null)
									groups.put(g.getId(), g);
								// A group with no members still goes into groups; only
								// group_contacts is skipped.
								if (isEmpty(group_ContactsJson)) continue;
								List<Contact> contactList = FileBase.listFromJsonString(group_ContactsJson, Contact.class);
								if (g == null) continue;
								Map<Integer, Contact> contactMap = new HashMap<>();
								// A member list that fails to parse leaves any earlier map for
								// this group in place, while a parsed list replaces it whole.
								if (contactList != null) {
									for (Contact contact : contactList) {
										contactMap.put(contact.getId(), contact);
									}
									group_contacts.put(g.getId(), contactMap);
								}
								break;
							}
						}
					}
					// All three caches, including entries from earlier replies, are written back
					// in full after every queryInfos reply.
					FileBase.saveContacts(FileBase.toJsonString(contacts));
					FileBase.saveGroups(FileBase.toJsonString(groups));
					FileBase.saveGroupContacts(FileBase.toJsonString(group_contacts));
					// The main view loads only when no held-back batch is waiting. Otherwise the
					// flag is cleared and the held messages are delivered instead.
					if (mainActivityInterface != null && !afterShow) {
						mainActivityInterface.loadView(contacts, groups, group_contacts);
						isReconnect = true;
					}
					if (afterShow) {
						afterShow = false;
						if (serverInterface != null)
							serverInterface.receiveMsg(afterShowList);
					}
					break;
				}
				case "messages": {
					if (!message.contains("body")) break;
					// A non-empty send field marks a status or pushed-message frame. Frames
					// without it, and RECEIVE frames whose infos mention msgCloud, go on to the
					// initial-load handling below.
					if (!isEmpty(obj.optString("send", null))) {
						if ("SEND".equals(obj.getString("type"))) {
							String mesgs = obj.getString("body");
							if(isEmpty(mesgs)) {break;}
							List<CdMsg> cdMsgList = FileBase.listFromJsonString(mesgs, CdMsg.class);
							// Pauses the current thread for 300 ms before the database update; an
							// interrupt is logged and the update still runs.
							try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
							DaoCdMsg.updateMsgStatus(cdMsgList, contact.getId());
							if (serverInterface != null) {
								serverInterface.updateMsgStatus(cdMsgList);
							}
							break;
						} else if ("RECEIVE".equals(obj.getString("type")) && !obj.getString("infos").contains("msgCloud")) {
							String mesgs = obj.getString("body");
							if(isEmpty(mesgs)) {break;}
							List<CdMsg> cdMsgList = FileBase.listFromJsonString(mesgs, CdMsg.class);
							if (cdMsgList == null || cdMsgList.size() == 0) break;
							List<CdMsg> noInfos = new ArrayList<>();
							for (CdMsg cdMsg : cdMsgList) {
								if (cdMsg == null) continue;
								// Each message is marked not sending, tagged with this user's
								// contact id, timed now on the device and given index 1 before
								// storage.
								cdMsg.setSending(0);
								cdMsg.setContact_id(contact.getId());
								cdMsg.setTime(new Date());
								cdMsg.setIndex(1);
								// group 0 is stored against sender and receiver; any other value
								// is stored under the receiving group.
								if(cdMsg.getGroup() == 0){
									DaoCdMsg.sendMsg(cdMsg.getSend_id(), cdMsg.getReceive_id(), cdMsg , contact.getId());
								}else{
									DaoCdMsg.sendGroupMsg(cdMsg.getReceive_id(), cdMsg , contact.getId());
								}
							}
							// Messages are already stored at this point; without serverInterface
							// they are not pushed to any screen.
							if (serverInterface != null) {
								MsgFragment.isSend = true;
								for (CdMsg cdMsg : cdMsgList) {
									Contact c = null;
									if (contacts != null) {
										c = contacts.get(cdMsg.getSend_id());
									}
									// If the sender is not a direct contact, the member maps are
									// searched group by group until one holds the sender's id.
									if (c == null && group_contacts != null && group_contacts.size() != 0) {
										for (Integer key : group_contacts.keySet()) {
											Map<Integer, Contact> cls = group_contacts.get(key);
											if (cls == null) continue;
											c = cls.get(cdMsg.getSend_id());
											if (c != null) break;
										}
									}
									// && binds tighter than ||, so a message is held back when its
									// sender is unknown, or when it is a group message (group 1)
									// for an uncached group.
									if (c == null || cdMsg.getGroup() == 1 && !groups.containsKey(cdMsg.getReceive_id())) {
										noInfos.add(cdMsg);
									}
								}
								// One unknown sender holds back the whole batch: afterShowList
								// keeps all of cdMsgList, and only noInfos is sent for lookup.
								if (noInfos.size() == 0) {
									serverInterface.receiveMsg(cdMsgList);
								} else {
									// show these messages once the senders' infos have arrived
									afterShow = true;
									afterShowList = cdMsgList;
									if(wssContact != null)
									wssContact.send(WssContact.getInfo(noInfos, contact));
								}
							}
							break;
						}
					}
					// Initial load: if saved jsonQueryInfos exist, they are sent first and this
					// frame's messages are not shown; otherwise the body goes to initCdMsg.
					String queryInfosJsonString = getSharedPreferences("NamePwd", MODE_PRIVATE).getString("jsonQueryInfos", "");
					if (!isEmpty(queryInfosJsonString.trim()) ){
						if(wssContact != null && !wssContact.isClosed())
						wssContact.send(WssContact.queryQueryInfos(queryInfosJsonString, contact));
						break;
					}
					List<CdMsg> messages = FileBase.listFromJsonString(obj.getString("body"), CdMsg.class);
					if (messages == null || messages.size() == 0) break;
					if (mainActivityInterface != null) {
						mainActivityInterface.initCdMsg(messages);
					}
					Log.v(TAG, messages.size() + "");
					break;
				}
				case "contact": {
					if (isReconnect) return;
					JSONObject contactJson = new JSONObject(obj.getString("body"));
					Log.v(TAG, contactJson.toString());
					contact = FileBase.fromJsonString(contactJson.toString(), Contact.class);
					// An unparsable contact, one without a user, or a user id of -1 stops loading
					// and goes no further, yet the contact field keeps that value.
					if (contact == null || contact.getUser() == null || contact.getUser().getId() == -1) {
						if (serverInterface != null)
							serverInterface.stopLoading();
						return;
					}
					if (loginInterface != null){
						loginInterface.switchActivity(contact);
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A missing or closed socket is rebuilt. Otherwise the socket is pinged and a reconnect is
		// queued, and a ping that throws causes the socket to be replaced.
		if (wssContact == null || wssContact.isClosed()) {
			wssContact = new WssContact(URI.create(getUrl()), this);
			wssContact.connect();
		} else {
			try {
				wssContact.send("ping");
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						// Reads the static field when the task runs, so it acts on whichever
						// socket is current at that moment.
						wssContact.reconnect();
					}
				});
			} catch (Exception e) {
				wssContact = new WssContact(URI.create(getUrl()), this);
				wssContact.connect();
			}
		}
		// Asks the system to restart the service after it is killed and to deliver the last intent
		// again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// These flags are static and outlive a destroyed instance, so each new service resets
		// them.
		canReconnect = true;
		isReconnect = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the worker from taking new tasks; the static socket is not closed here.
		executorService.shutdown();
	}

	String getUrl() {
		SharedPreferences spSettings = getSharedPreferences("NamePwd", MODE_PRIVATE);
		// The path carries the stored username and password, each passed through Uri.encode so
		// that slashes or spaces cannot split it, then /PHONE/1. Missing values become empty
		// segments.
		return WssBase.socketUrl
				+ Uri.encode(spSettings.getString("username", "")) + "/"
				+ Uri.encode(spSettings.getString("password", "")) + "/PHONE/1";
	}

	/**
	 * Lets a bound client in the same process call this service instance directly.
	 */
	public class MyBinder extends Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

	/**
	 * A whitespace-only string counts as empty, just as null does.
	 */
	private Boolean isEmpty(String string){
		return string == null || "".equals(string.trim());
	}
}
