/*
 * Callback given a list of CdMsg objects for a status update.
 */
package com.valvotix.lianxin.myInterface;

import com.valvotix.lianxin.bean.coredata.CdMsg;

import java.util.List;

public interface ChatInteface {
	void updateMsgStatus(List<CdMsg> messages);
}
