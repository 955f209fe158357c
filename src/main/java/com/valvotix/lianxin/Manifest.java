/*
 * Permission name strings held as constants, one for push messages and one for MiPush receipt.
 */
package com.valvotix.lianxin;

public final class Manifest {
  public static final class permission {
    public static final String MESSAGE = "com.valvotix.lainxin.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.valvotix.lianxin.permission.MIPUSH_RECEIVE";
  }
}
