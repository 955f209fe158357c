// Stand-in for the Huawei HMS SDK's HuaweiPush: the push API a HuaweiApiClient is built with, and
// the token calls. There is no HMS push service on this host, so no token is issued or deleted.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {

    /**
     * This is just a string here, not an HMS Api.
     */
    public static final Object PUSH_API = "HuaweiPush.API";

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult());
        }

        public static void deleteToken(HuaweiApiClient client, String token) {
        }
    }
}
