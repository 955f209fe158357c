/*
 * Callbacks MainService uses for message status updates, incoming messages and ending a loading
 * state.
 */
package com.valvotix.lianxin.myInterface;

import com.valvotix.lianxin.bean.coredata.CdMsg;

import java.util.List;

public interface ServerInterface {
	void updateMsgStatus(List<CdMsg> messages);
	void receiveMsg(List<CdMsg> messages);
	void quitApp();
	void stopLoading();
}
