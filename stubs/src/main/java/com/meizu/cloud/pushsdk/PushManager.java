// Stand-in for the Meizu push SDK's PushManager. There is no Meizu push service on this host, so
// switching pushes on or off has nothing to switch.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    public static void switchPush(Context context, String appId, String appKey, String pushId, boolean on) {
    }
}
