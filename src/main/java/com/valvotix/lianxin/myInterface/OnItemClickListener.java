/*
 * Click callback that carries the view, its position, and the contact, group and message behind
 * the clicked item.
 */
package com.valvotix.lianxin.myInterface;

import android.view.View;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;

public interface OnItemClickListener{
	void onItemClick(View view, Contact contact, Group group, CdMsg cdMsg, int position);
}
