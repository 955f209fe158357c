// Stand-in for the Huawei HMS SDK's PendingResult: the result of a call, handed to the callback.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        // This runs the callback at once, before returning, whereas HMS delivers the result later.
        callback.onResult(result);
    }
}
