// Stand-in for the Xiaomi MiPush SDK's MiPushClient. There is no Xiaomi push service on this host:
// the phone's registration id is whatever regId holds (none unless a test sets one).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    /** The registration id Xiaomi's push service gave this phone, or null. */
    public static String regId;

    public static String getRegId(Context context) {
        return regId;
    }

    /** Stops pushes; with no push service here there are none to stop. */
    public static void pausePush(Context context, String category) {
    }
}
