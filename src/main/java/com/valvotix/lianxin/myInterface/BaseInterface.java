/*
 * Callback given a Contact; MainService calls it once a valid login contact arrives.
 */
package com.valvotix.lianxin.myInterface;

import com.valvotix.lianxin.bean.Contact;

public interface BaseInterface {
	void switchActivity(Contact contact);
}
