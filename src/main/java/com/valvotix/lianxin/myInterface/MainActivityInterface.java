/*
 * Main screen callbacks: MainService passes the initial messages to initCdMsg. loadView receives
 * maps keyed by contact id, by group id, and by group id and then member id.
 */
package com.valvotix.lianxin.myInterface;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;

import java.util.List;
import java.util.Map;

public interface MainActivityInterface extends BaseInterface {
	void initCdMsg(List<CdMsg> messages);
	void loadView(Map<Integer, Contact> contacts, Map<Integer, Group> groups, Map<Integer, Map<Integer, Contact>> group_contacts);
}
