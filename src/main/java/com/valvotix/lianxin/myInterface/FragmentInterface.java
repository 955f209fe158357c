/*
 * Fragment callbacks; openChat is overloaded so that a chat opens for either a contact or a group,
 * each with a message.
 */
package com.valvotix.lianxin.myInterface;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;

public interface FragmentInterface {
	void onclick();
	void refresh();
	void updateMsgStatus(CdMsg cdmsg);
	void openChat(Contact contact, CdMsg cdMsg);
	void openChat(Group group, CdMsg cdMsg);
}
