/*
 * Adds nothing to BaseInterface; MainService holds one to pass on the logged-in contact.
 */
package com.valvotix.lianxin.myInterface;

public interface LoginInterface extends BaseInterface {
	
}
