package com.valvotix.lianxin.myInterface;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;

public interface FragmentInterface {
	void onclick();
	void refresh();
	void updateMsgStatus(CdMsg cdmsg);
	void quit(Contact contact, CdMsg cdMsg);
	void quit(Group group, CdMsg cdMsg);
}
