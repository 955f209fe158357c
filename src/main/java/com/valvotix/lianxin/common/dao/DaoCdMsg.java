/*
 * Stores and queries chat messages (CdMsg rows) through a greenDAO CdMsgDao taken from a static
 * SqlliteDaoManager, which createSqlliteDaoManager must set before any other call. Each row
 * carries Contact_id, the local account that owns it, and every query here filters on it. Rows
 * with Index 1 mark the head message of a conversation: sendMsg and sendGroupMsg reset the newest
 * such row to 0 before inserting, and the getIndexMsg methods read those rows back. Private chats
 * have Group 0 and match either direction of sender and receiver, while group chats have Group 1
 * with the group id as Receive_id. Database errors are logged and swallowed, and the query methods
 * then return null.
 */
package com.valvotix.lianxin.common.dao;

import android.content.Context;
import android.util.Log;

import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.sqllite.CdMsgDao;
import com.valvotix.lianxin.common.sqllite.SqlliteDaoManager;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DaoCdMsg {
	private static final String TAG = DaoCdMsg.class.getSimpleName();
	/**
	 * Shared by every method through getCdMsgDao; while it is null each call fails inside its try
	 * block and the failure is only logged.
	 */
	private static SqlliteDaoManager sqlliteDaoManager;
	
	/**
	 * Any insert failure is logged and dropped, so the caller cannot tell whether the row was
	 * stored.
	 */
	public static void Save(CdMsg entity){
		try {
			getCdMsgDao().insert(entity);
			
		} catch (Exception e) {
			Log.v(TAG+"数据库插入或更新错误", e.getMessage());
		}
	}
	
	public static void deleteAll() {
		try {
			getCdMsgDao().deleteAll();
		} catch (Exception e) {
			Log.v(TAG+"数据库delete错误", e.getMessage());
		}
	}

	/**
	 * 发送消息到数据库
	 * @param receiveId
	 * @param option
	 * @param cdMsg
	 * @param myId
	 */
	public static void sendMsg(int receiveId, int option, CdMsg cdMsg, int myId) {
		try {
			// option is used as the other party's id, so this finds the newest head row of the
			// private chat in either direction. Only that one row is reset to 0, and the inserted
			// message keeps whatever Index the caller set on it.
			List list = getIndexMsg(receiveId, option, myId);
			if(list != null && list.size() > 0){
				CdMsg msg = (CdMsg) list.get(0);
				msg.setIndex(0);
				getCdMsgDao().update(msg);
			}
			// Runs even when no earlier head row exists, for example on the first message of a
			// conversation.
			getCdMsgDao().insert(cdMsg);
			
		} catch (Exception e) {
			Log.v(TAG+"sendMsg错误！", e.getMessage());
		}
	}
	
	/**
	 * 发送群消息到本地
	 */
	public static void sendGroupMsg(int receiveId, CdMsg cdMsg, int myId) {
		try {
			// Same head-row handover as sendMsg, but matched by the group id as Receive_id.
			List list = getGroupIndexMsg(receiveId, myId);
			if(list != null && list.size() > 0){
				CdMsg msg = (CdMsg) list.get(0);
				msg.setIndex(0);
				getCdMsgDao().update(msg);
			}
			getCdMsgDao().insert(cdMsg);
			
		} catch (Exception e) {
			Log.v(TAG+"sendMsg错误！", e.getMessage());
		}
	}

	/**
	 * 更新信息发送状态
	 * @param cdMsgs
	 * @param myId
	 */
	public static void updateMsgStatus(List<CdMsg> cdMsgs, int myId) {
		// Null or empty input does nothing; null entries are skipped, and a failure on one message
		// is logged without stopping the rest.
		if(cdMsgs == null || cdMsgs.size() == 0) {return;}
		for (CdMsg cdMsg : cdMsgs) {
			if(cdMsg == null) continue;
			try {
				// The acknowledged message is this account's row with the same uuid, sender and
				// receiver.
				QueryBuilder<CdMsg> qb = getCdMsgDao().queryBuilder();
				List list = qb.where(CdMsgDao.Properties.Uuid.eq(cdMsg.getUuid()), CdMsgDao.Properties.Send_id.eq(cdMsg.getSend_id()),
						CdMsgDao.Properties.Receive_id.eq(cdMsg.getReceive_id()), CdMsgDao.Properties.Contact_id.eq(myId)).list();
				if(list != null && list.size() > 0){
					CdMsg msg = (CdMsg) list.get(0);
					// Video or image attachments get sending state 3 and all other messages state
					// 0.
					if(cdMsg.getAttachment() == 1 && (cdMsg.getContent().contains(".mp4") || FileBase.isImage(cdMsg.getContent()))){ //含有视频或图片附件的消息
						msg.setSending(3);
					}else { //非附件消息
						msg.setSending(0);
					}
					getCdMsgDao().update(msg);
				}
				
			} catch (Exception e) {
				Log.v(TAG+"updateMsgStatus错误", e.getMessage());
			}
		}
	}
	
	/**
	 * 获得群聊的首要消息
	 * @param groupId
	 * @param myId
	 */
	public static List getGroupIndexMsg(int groupId, int myId){
		try {
			QueryBuilder<CdMsg> qb = getCdMsgDao().queryBuilder();
			qb.where(CdMsgDao.Properties.Group.eq(1),
					qb.and(CdMsgDao.Properties.Receive_id.eq(groupId), CdMsgDao.Properties.Index.eq(1), CdMsgDao.Properties.Contact_id.eq(myId)))
					.orderDesc(CdMsgDao.Properties.Time);
			// Newest first by Time; an empty list when the group has no head row, null only on
			// error.
			return qb.list();
		} catch (Exception e) {
			Log.v(TAG+"getIndexMsg(2)错误", e.getMessage());
		}
		return null;
	}
	
	/**
	 * 获得首要消息
	 * @param userId
	 * @param contactId
	 * @param myId
	 */
	public static List getIndexMsg(int userId, int contactId, int myId) {
		try {
			QueryBuilder<CdMsg> qb = getCdMsgDao().queryBuilder();
			qb.where(CdMsgDao.Properties.Group.eq(0),
						qb.or(
							qb.and(CdMsgDao.Properties.Receive_id.eq(userId), CdMsgDao.Properties.Send_id.eq(contactId), CdMsgDao.Properties.Index.eq(1), CdMsgDao.Properties.Contact_id.eq(myId)),
							qb.and(CdMsgDao.Properties.Receive_id.eq(contactId), CdMsgDao.Properties.Send_id.eq(userId), CdMsgDao.Properties.Index.eq(1), CdMsgDao.Properties.Contact_id.eq(myId))
						)
					)
					.orderDesc(CdMsgDao.Properties.Time);
			return qb.list();
		} catch (Exception e) {
			Log.v(TAG+"getIndexMsg(2)错误", e.getMessage());
		}
		return null;
	}
	
	public static List getIndexMsg(int userId) {
		try {
			QueryBuilder<CdMsg> qb = getCdMsgDao().queryBuilder();
			// Head rows of every conversation, private and group, owned by userId, newest first.
			qb.where(CdMsgDao.Properties.Index.eq(1),
							qb.and(CdMsgDao.Properties.Contact_id.eq(userId), CdMsgDao.Properties.Index.eq(1))
					)
					.orderDesc(CdMsgDao.Properties.Time);
			return qb.list();
		} catch (Exception e) {
			Log.v(TAG + "getIndexMsg错误", e.getMessage());
		}
		
		return null;
	}

	/**
	 * 查询消息
	 * @param userId
	 * @param contactId
	 * @param counts
	 */
	public static List getMsgOfContact(int userId, int contactId, int counts) {
		try {
			QueryBuilder<CdMsg> qb = getCdMsgDao().queryBuilder();
			// Pages back 15 messages at a time: counts is the number already loaded, so counts 0
			// gives the newest 15 and counts 15 the next 15 older ones. The page is then reversed
			// so it comes back oldest first.
			qb.where(CdMsgDao.Properties.Group.eq(0),
					qb.or(
							qb.and(CdMsgDao.Properties.Receive_id.eq(userId), CdMsgDao.Properties.Send_id.eq(contactId), CdMsgDao.Properties.Contact_id.eq(userId)),
							qb.and(CdMsgDao.Properties.Receive_id.eq(contactId), CdMsgDao.Properties.Send_id.eq(userId), CdMsgDao.Properties.Contact_id.eq(userId))
					)
			)
					.orderDesc(CdMsgDao.Properties.Time).offset(counts).limit(15);
			List<CdMsg> list = qb.list();
			Collections.reverse(list);
			return list;
		} catch (Exception e) {
			Log.v(TAG + "getMsgOfContact错误", e.getMessage());
		}
		return null;
	}

	/**
	 * Same 15-row paging as getMsgOfContact, for group contactId as seen by account userId.
	 */
	public static List getMsgOfGroup(int userId, int contactId, int counts) {
		try {
			QueryBuilder<CdMsg> qb = getCdMsgDao().queryBuilder();
			qb.where(CdMsgDao.Properties.Group.eq(1),
					qb.and(CdMsgDao.Properties.Receive_id.eq(contactId), CdMsgDao.Properties.Contact_id.eq(userId))
				)
			.orderDesc(CdMsgDao.Properties.Time).offset(counts).limit(15);
			List<CdMsg> list = qb.list();
			Collections.reverse(list);
			return list;
		} catch (Exception e) {
			Log.v(TAG + "getMsgOfContact错误", e.getMessage());
		}
		return null;
	}

	/**
	 * Fetches the session on every call, so a later createSqlliteDaoManager takes effect at once.
	 */
	private static CdMsgDao getCdMsgDao(){
		return sqlliteDaoManager.getSession().getCdMsgDao();
	}

	/**
	 * Must run before any other method here; calling it again replaces the manager used by all
	 * later calls.
	 */
	public static void createSqlliteDaoManager(String name, Context context) {
		sqlliteDaoManager = SqlliteDaoManager.getInstance(name, context);
	}
}
