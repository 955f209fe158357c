/*
 * Keeps a static handle to the running Application so code without a Context can reach one, and
 * points FileBase's voice and video save paths at the app's files directory. When
 * BaseActivity.getMobileType() returns 2, it also builds a push API client, connects it, and
 * exposes it through getClient.
 */
package com.valvotix.lianxin;

import android.app.Application;
import android.content.Context;

import com.valvotix.lianxin.activity.base.BaseActivity;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;

/**
 * 应用类: 全局 Context, 华为手机上的推送客户端
 */
public class ContextUtil extends Application {
    /**
     * Set in onCreate, so getContext throws a NullPointerException if it is called before the
     * application has been created.
     */
    private static ContextUtil instance;
    /**
     * Stays null unless getMobileType() returned 2 during onCreate, so callers of getClient must
     * handle null.
     */
    private static HuaweiApiClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 录音与视频放在应用文件目录下, 与 FileDown 下载的附件同一目录
        FileBase.saveVideoPath = getFilesDir().getPath() + "/";
        FileBase.saveVoicePath = getFilesDir().getPath() + "/";
        if (BaseActivity.getMobileType() == 2) {
            client = new HuaweiApiClient.Builder(this).addApi(HuaweiPush.PUSH_API).build();
            client.connect();
        }
    }

    public static ContextUtil getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static HuaweiApiClient getClient() {
        return client;
    }
}
