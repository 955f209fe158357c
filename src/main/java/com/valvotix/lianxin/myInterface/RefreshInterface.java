/*
 * Callback that refreshes using a single CdMsg.
 */
package com.valvotix.lianxin.myInterface;

import com.valvotix.lianxin.bean.coredata.CdMsg;

public interface RefreshInterface {
	void refresh(CdMsg CdMsg);
}
