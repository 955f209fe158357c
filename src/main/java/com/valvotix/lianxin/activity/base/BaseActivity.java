package com.valvotix.lianxin.activity.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valvotix.lianxin.ContextUtil;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.activity.LoginActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.DeviceToken;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.User;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.bean.others.TabBadge;
import com.valvotix.lianxin.common.dao.DaoCdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.push.HuaweiPushRevicer;
import com.valvotix.lianxin.common.push.MeizuPushRevicer;
import com.valvotix.lianxin.common.push.XiaomiMessageReceiver;
import com.valvotix.lianxin.common.sqllite.SqlliteDaoManager;
import com.valvotix.lianxin.service.MainService;
import com.valvotix.lianxin.websocket.WssBase;
import com.valvotix.lianxin.websocket.WssContact;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.meizu.cloud.pushsdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    protected Contact contact;//当前对象
    protected User user;//当前对象
    protected Map<Integer, Contact> contacts = new HashMap<>();//联系人组
    protected Map<Integer, Group> groups = new HashMap<>();//群组
    protected Map<Integer, Map<Integer, Contact>> group_contacts = new HashMap<>();//群成员组
    protected Handler handler = new Handler(Looper.getMainLooper());
    private static final String TAG = BaseActivity.class.getSimpleName();
    public static final String PREFS_NAME = "NamePwd";

    public class MyThread implements Runnable {
        @Override
        public void run() {
            initView();
            try {
                int type = getMobileType();
                if (type == 1) {
                    String s = MiPushClient.getRegId(ContextUtil.getContext());
                    Log.v("小米token", s + " ");
                    if (isEmpty(s))
                        return;
                    XiaomiMessageReceiver.xiaomiToken = s;
                    registerDeviceToken(DeviceToken.DeviceTokenType.XIAOMI, s);
                }
                if (type == 2) {
                    getTokenAsyn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class StartLoadThread implements Runnable {
        @Override
        public void run() {
            startLoading();
        }
    }

    public class LoadView implements Runnable {
        @Override
        public void run() {
            loadView();
        }
    }

    public abstract void initView();

    public abstract void startLoading();

    public void loadView() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainService.wssContact != null && MainService.wssContact.isOpen()) {
            Log.v(TAG, "保持连接");
            try {
                MainService.wssContact.send("ping123");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (MainService.wssContact == null && contact != null && contact.getId() != 0) {
            try {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, MainService.class);
                stopService(intent);
                intent = new Intent(BaseActivity.this, MainService.class);
                startService(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainService.connectCount = 0;
    }

    protected void hideSystemUI(String name, boolean canback) {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title_view = findViewById(R.id.tv_title);
        title_view.setText(name);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            if (canback) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO);
            }
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    protected static Boolean isEmpty(String source) {
        return source == null || "".equals(source.trim());
    }

    String getUrl() {
        SharedPreferences spSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return WssBase.socketUrl + Uri.encode(spSettings.getString("username", "")) + "/" + Uri.encode(spSettings.getString("password", "")) + "/" + "PHONE" + "/" + "1";
    }

    /**
     * 异步get Token
     */
    private void getTokenAsyn() {
        if (!ContextUtil.getClient().isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            ContextUtil.getClient().connect();
            return;
        }
        Log.i(TAG, "异步接口获取push token");
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(ContextUtil.getClient());
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

            @Override
            public void onResult(TokenResult result) {
            }
        });
    }

    /**
     * 把一个对象转换为JSON格式
     *
     * @param t : 要转换为JSON格式的对象
     */
    protected static <T> String toJsonString(T t) {
        Gson g = getGson();
        return g.toJson(t);
    }

    private static Gson getGson() {
        GsonBuilder b = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm ZZZZ");
        return b.create();
    }

    public void registerDeviceToken(DeviceToken.DeviceTokenType type, String token) {
        DeviceToken deviceToken = new DeviceToken();
        deviceToken.setType(type);
        deviceToken.setToken(token);
        deviceToken.setInfos(new HashMap<>());
        try {
            if (MainService.wssContact != null) {
                MainService.wssContact.send(WssContact.updateDeviceToken(toJsonString(deviceToken), contact));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 返回手机品牌：
     * 小米1，华为2，魅族3，诺基亚4，其他0
     */
    public static int getMobileType() {
        String type = getDeviceBrand().toLowerCase();
        Log.v("type------", type);
        if (type.contains("huawei") || type.contains("honor"))
            return 2;
        else if (type.contains("xiaomi") || type.contains("hongmi"))
            return 1;
        else if (type.contains("meizu") || type.contains("meilan"))
            return 3;
        else if (type.contains("nokia"))
            return 4;
        else
            return 0;
    }

    public void quit(boolean isConnect) {
        try {
            registerDeviceToken(DeviceToken.DeviceTokenType.CLEAR, "quit");
            MainService.canReconnect = false;
            if (MainService.wssContact != null) {
                MainService.wssContact.close();
            }


            SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            //创建sharedPreferences编辑器对象
            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
            //清空数据
            sharedEditor.clear();
            sharedEditor.apply();

            stopSer();

            SqlliteDaoManager.mInstance = null;

            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (isConnect) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("connect", "isConnect");
                intent.putExtras(bundle);
            }
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void stopSer() {
        try {
            DaoCdMsg.deleteAll();
            switch (getMobileType()) {
                case 1:// 小米手机
                    MiPushClient.pausePush(ContextUtil.getContext(), null);
                    break;
                case 2:// 华为手机
                    if (ContextUtil.getClient() == null) {
                        break;
                    }
                    if (!ContextUtil.getClient().isConnected()) {
                        Log.i("huawei", "注销token失败，原因：HuaweiApiClient未连接");
                        ContextUtil.getClient().connect();
                        break;
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            String token = HuaweiPushRevicer.huaweiToken;
                            Log.i("huawei", "删除Token：" + token);
                            if (!TextUtils.isEmpty(token)) {
                                try {
                                    HuaweiPush.HuaweiPushApi.deleteToken(ContextUtil.getClient(), token);
                                } catch (Exception ex) {
                                    Log.i("huawei", "删除Token失败:" + ex.getMessage());
                                }
                            }
                        }
                    }.start();
                    break;
                case 3:
                    PushManager.switchPush(ContextUtil.getContext(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY", MeizuPushRevicer.meizuToken, false);
                    break;
            }


            Intent in = new Intent();
            in.setClass(BaseActivity.this, MainService.class);
            stopService(in);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取选项卡 角标数量
     */
    public TabBadge getBadge() {
        String tagJsonString = FileBase.getBadge();
        TabBadge groupTab = null;
        if (isEmpty(tagJsonString)) {
            groupTab = new TabBadge();
        } else {
            groupTab = FileBase.fromJsonString(tagJsonString, TabBadge.class);
        }
        return groupTab;
    }

    /**
     * 角标+1
     */
    public void badgeAdd() {
        TabBadge groupTab = getBadge();
        if (groupTab == null) {
            return;
        }
        groupTab.setIm(groupTab.getIm() + 1);
        FileBase.saveBadge(toJsonString(groupTab));
    }

    /**
     * 添加消息角标
     *
     * @param msg
     */
    @SuppressLint("UseSparseArrays")
    public void msgBadgeAdd(CdMsg msg) {
        if (msg == null) {
            return;
        }
        switch (msg.getGroup()) {
            case (0):
                String msgTabJsonString = FileBase.getMsgBadge();
                Map<Integer, Integer> msgMap;
                if (isEmpty(msgTabJsonString)) {
                    msgMap = new HashMap<>();
                } else {
                    msgMap = FileBase.badgeFromJsonString(msgTabJsonString);
                }
                int id;
                if (msg.getSend_id() == contact.getId()) {
                    id = msg.getReceive_id();
                } else {
                    id = msg.getSend_id();
                }
                if (msgMap == null || msgMap.size() == 0) {
                    msgMap = new HashMap<>();
                    msgMap.put(id, 1);
                    FileBase.saveMsgBadge(toJsonString(msgMap));
                    return;
                }
                Integer count = msgMap.get(id);
                if (count == null || count == 0) {
                    msgMap.put(id, 1);
                    FileBase.saveMsgBadge(toJsonString(msgMap));
                    return;
                }
                msgMap.put(id, count + 1);
                FileBase.saveMsgBadge(toJsonString(msgMap));
                break;
            case (1):
                msgTabJsonString = FileBase.getGroupMsgBadge();
                Map<Integer, Integer> groupMap;
                if (isEmpty(msgTabJsonString)) {
                    groupMap = new HashMap<>();
                } else {
                    groupMap = FileBase.badgeFromJsonString(msgTabJsonString);
                }
                int groupId = msg.getReceive_id();
                if (groupMap == null || groupMap.size() == 0) {
                    groupMap = new HashMap<>();
                    groupMap.put(groupId, 1);
                    FileBase.saveGroupMsgBadge(toJsonString(groupMap));
                    return;
                }
                Integer groupCount = groupMap.get(groupId);
                if (groupCount == null || groupCount == 0) {
                    groupMap.put(groupId, 1);
                    FileBase.saveGroupMsgBadge(toJsonString(groupMap));
                    return;
                }
                groupMap.put(groupId, groupCount + 1);
                FileBase.saveGroupMsgBadge(toJsonString(groupMap));
                break;
        }
    }

    /**
     * 打开并清除消息的角标
     *
     * @param msg
     */
    @SuppressLint("UseSparseArrays")
    public void msgBadgeClear(CdMsg msg) {
        if (msg == null) {
            return;
        }
        Map<Integer, Integer> msgMap = null;
        String msgTabJsonString;
        int id = 0;
        switch (msg.getGroup()) {
            case (0):
                msgTabJsonString = FileBase.getMsgBadge();

                if (isEmpty(msgTabJsonString)) {
                    msgMap = new HashMap<>();
                } else {
                    msgMap = FileBase.badgeFromJsonString(msgTabJsonString);
                }
                if (msg.getSend_id() == contact.getId()) {
                    id = msg.getReceive_id();
                } else {
                    id = msg.getSend_id();
                }
                break;
            case (1):
                msgTabJsonString = FileBase.getGroupMsgBadge();

                if (isEmpty(msgTabJsonString)) {
                    msgMap = new HashMap<>();
                } else {
                    msgMap = FileBase.badgeFromJsonString(msgTabJsonString);
                }

                id = msg.getReceive_id();
                break;
        }
        if (msgMap == null || msgMap.size() == 0) {
            return;
        }
        if (id == 0) {
            return;
        }
        Integer count = msgMap.get(id);
        if (count == null || count == 0) {
            return;
        }
        msgMap.put(id, 0);
        switch (msg.getGroup()) {
            case (0):
                FileBase.saveMsgBadge(toJsonString(msgMap));
                break;
            case (1):
                FileBase.saveGroupMsgBadge(toJsonString(msgMap));
                break;
        }
        TabBadge groupTab = getBadge();
        if (groupTab == null) {
            return;
        }
        int imCount = groupTab.getIm();
        if (imCount != 0 && imCount >= count) {
            groupTab.setIm(imCount - count);
            FileBase.saveBadge(toJsonString(groupTab));
        }
    }

}
