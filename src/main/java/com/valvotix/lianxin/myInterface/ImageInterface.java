/*
 * Callback given a single CdMsg to display as an image.
 */
package com.valvotix.lianxin.myInterface;

import com.valvotix.lianxin.bean.coredata.CdMsg;

public interface ImageInterface {
	void showImage(CdMsg cdmsg);
}
