// Stand-in for the Huawei HMS SDK's HuaweiApiClient: a client that is connected once connect() is
// called. There is no HMS service on this host behind it.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiClient {

    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** api names a service the client will use, e.g. HuaweiPush.PUSH_API. */
        public Builder addApi(Object api) {
            // The api is dropped here, whereas the HMS builder registers it.
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient();
        }
    }
}
