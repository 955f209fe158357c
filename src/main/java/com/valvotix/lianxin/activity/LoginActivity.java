/*
 * Login screen: it checks that both fields are filled, saves the credentials to private
 * preferences and starts MainService. The service reports back through the LoginInterface and
 * ServerInterface methods. On creation it wires the input listeners and shows a notice when the
 * intent carries a non-empty "connect" extra. When saved credentials exist, it fills the fields
 * and clicks the login button itself, so the same path as a manual login runs. MainService then
 * calls switchActivity to open the screen that fits the contact, or stopLoading to tear the
 * service down and report failure.
 */
package com.valvotix.lianxin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvotix.lianxin.ContextUtil;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.activity.base.BaseActivity;
import com.valvotix.lianxin.activity.user.UserMainActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.dao.DaoCdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.myInterface.LoginInterface;
import com.valvotix.lianxin.myInterface.ServerInterface;
import com.valvotix.lianxin.service.MainService;

import java.lang.reflect.Field;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginInterface, ServerInterface, TextWatcher {
    /**
     * True while the password is shown as plain text; onClick flips it together with the eye icon.
     */
    private boolean flag = false;//是否显示密码
    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        /**
         * 隐藏大标题
         */
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        /**
         * 初始化事件
         */
        initListener();
        // initListener must run before the saved-credential login below, because performClick
        // reaches onClick only through the listener registered there.
        init();
        /**
         * 帐号是否在别的地方登录
         */
        String isConnect = (String) getIntent().getSerializableExtra("connect");
        if (!isEmpty(isConnect)) {
            stopConnect();
        }
        try {
            // Same file and keys that keepData writes, so any earlier submit with both fields
            // filled leads to an automatic login here.
            SharedPreferences spSettings = getSharedPreferences("NamePwd", MODE_PRIVATE);
            String username = spSettings.getString("username", "");
            String pwd = spSettings.getString("password", "");
            if (!isEmpty(username) && !isEmpty(pwd)) {
                EditText et_mobile = findViewById(R.id.et_mobile);
                EditText et_password = findViewById(R.id.et_password);
                et_mobile.setText(username);
                et_password.setText(pwd);
                // The simulated click runs onClick's btn_login branch: hide the keyboard, show the
                // overlay, then initWebSocket.
                findViewById(R.id.btn_login).performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * socket连接成功，跳转主界面
     *
     * @param contact
     */
    @Override
    public void switchActivity(Contact contact) {
        // The message DAO is created from the contact id before any branch is chosen, even when no
        // screen opens; for contact id 12 the name is "12_cd_msg_json".
        DaoCdMsg.createSqlliteDaoManager(contact.getId() + "_cd_msg_json", ContextUtil.getContext());
        Intent intent;
        // Contact id 0 with a user id other than 0 or -1 (e.g. user id 5) opens UserMainActivity;
        // a non-zero contact id with such a user opens MainActivity; a null user, or a user id of
        // 0 or -1, returns without navigating.
        if (contact.getId() == 0 && contact.getUser() != null && contact.getUser().getId() != 0 && contact.getUser().getId() != -1) {
            intent = new Intent(this, UserMainActivity.class);
        } else if (contact.getId() != 0 && contact.getUser() != null && contact.getUser().getId() != 0 && contact.getUser().getId() != -1) {
            intent = new Intent(this, MainActivity.class);
        } else {
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        intent.putExtras(bundle);
        startActivity(intent);//启动跳转Activity
        overridePendingTransition(0, 0);//去掉Activity跳转动画
        finish();//结束当前activity的生命周期
    }

    /**
     * 显示网络加载状态
     */
    @Override
    public void startLoading() {
        findViewById(R.id.ll_load).setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {

    }

    void init() {
        EditText username = findViewById(R.id.et_mobile);
        username.addTextChangedListener(this);
    }

    /**
     * 停止正在转动的菊花
     */
    @Override
    public void stopLoading() {
        // Serves as the failure callback: the whole connection is torn down, so the next attempt
        // starts the service afresh through startServer. An exception during teardown is printed
        // and the toast still shows.
        try {
            // Reconnecting is turned off, then the socket is closed before the reference is cleared
            // and the service is stopped.
            MainService.canReconnect = false;
            if (MainService.wssContact != null) {
                MainService.wssContact.close();
                MainService.wssContact = null;
            }
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, MainService.class);
            LoginActivity.this.stopService(intent);//停止后台服务
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The service calls this from the socket's thread, so the UI steps run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_load).setVisibility(View.GONE);
                Toast.makeText(ContextUtil.getContext(), "用户名或密码错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unlike stopLoading, this leaves the socket and service untouched and only hides the overlay
     * and shows the notice.
     */
    public void stopConnect() {
        // As in stopLoading, the UI steps run on the UI thread, whichever thread calls.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_load).setVisibility(View.GONE);
                Toast.makeText(ContextUtil.getContext(), "该用户已在其他设备登陆", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void updateMsgStatus(List<CdMsg> cdMsgs) {
    }

    @Override
    public void receiveMsg(List<CdMsg> cdMsgs) {

    }

    @Override
    public void quitApp() {

    }

    /**
     * 连接聊天服务器
     */
    private void startServer() {
        // The static callbacks are set before the service starts so its result reaches this
        // activity; clearing mainActivityInterface keeps a previously registered main screen from
        // being called.
        MainService.loginInterface = this;
        MainService.mainActivityInterface = null;
        MainService.serverInterface = this;

        // The intent carries no credentials; initWebSocket has already stored them in "NamePwd"
        // through keepData.
        Intent intent = new Intent(this, MainService.class);
        startService(intent);
    }

    /**
     * 初始化websocket
     */
    void initWebSocket() {
        EditText et_mobile = findViewById(R.id.et_mobile);
        EditText et_password = findViewById(R.id.et_password);

        // Trimming means a field holding only spaces counts as empty.
        String username = et_mobile.getText().toString().trim();
        String password = et_password.getText().toString().trim();

        if (isEmpty(username) || isEmpty(password)) {
            // onClick showed the overlay before calling here, so a blank field hides it again.
            findViewById(R.id.ll_load).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "用户名或密码为空", Toast.LENGTH_LONG).show();
        } else {
            // Credentials are saved before the service starts, while the login result is still
            // unknown.
            keepData(username, password);
            Log.v(TAG, "开始连接websocket");
            startServer();
        }
    }

    /**
     * Keyboard visibility seen at the previous onTextChanged, so the height is saved only on a
     * hidden-to-shown change.
     */
    boolean isVisiableForLast = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This watcher is attached only to the account field, by init; an emptied field skips the
        // measurement.
        if (s == null || isEmpty(s.toString())) {
            return;
        }

        View decorView = getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int displayHight = rect.bottom - rect.top;
        int hight = decorView.getHeight();
        // The keyboard counts as open when the visible frame is under 80% of the decor height,
        // e.g. 1100 of 2000 gives 0.55; a decor height of 0 gives Infinity or NaN, and the
        // comparison is false.
        boolean visible = (double) displayHight / hight < 0.8;

        int statusBarHeight = 0;
        try {
            // The status bar height is read through reflection; on any failure it stays 0, so the
            // saved keyboard height then includes the bar.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //防止重复调用
        if (visible && !isVisiableForLast) {
            // Example: decor 2000, visible frame 1100 and status bar 60 give 2000 - 1100 - 60 =
            // 840 px.
            int keyboardHeight = hight - displayHight - statusBarHeight;
            Log.i("keyboardHeight==1213==", keyboardHeight + "");
            FileBase.savekeyboardHeight(keyboardHeight);
        }

        isVisiableForLast = visible;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置事件监听
     */
    private void initListener() {
        //用户名
        final EditText et_mobile = findViewById(R.id.et_mobile);
        //密码
        final EditText et_password = findViewById(R.id.et_password);
        //清空用户名
        final ImageView iv_clean_phone = findViewById(R.id.iv_clean_phone);
        //清空密码
        final ImageView clean_password = findViewById(R.id.clean_password);
        //显示或隐藏密码
        final ImageView iv_show_pwd = findViewById(R.id.iv_show_pwd);
        //登录
        Button login = findViewById(R.id.btn_login);
        //点击事件
        iv_clean_phone.setOnClickListener(this);
        clean_password.setOnClickListener(this);
        iv_show_pwd.setOnClickListener(this);
        login.setOnClickListener(this);

        //监听用户名密码是否输入,以此显示或隐藏清空按钮
        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //手机号逻辑
                if (!TextUtils.isEmpty(s) && iv_clean_phone.getVisibility() == View.GONE) {
                    iv_clean_phone.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    iv_clean_phone.setVisibility(View.GONE);
                }
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                //清空密码逻辑
                if (!TextUtils.isEmpty(s) && clean_password.getVisibility() == View.GONE) {
                    clean_password.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    clean_password.setVisibility(View.GONE);
                }

                //限制密码字符为数字和字母
                if (s.toString().isEmpty()) return;
                // On a character outside ASCII letters and digits only the last character is
                // removed, taken as the one just typed: "abc!" becomes "abc". The delete edits the
                // Editable and calls this watcher again, which checks once more.
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(LoginActivity.this, R.string.please_input_limit_pwd, Toast.LENGTH_SHORT).show();
                    s.delete(temp.length() - 1, temp.length());
                    // The caret goes back to the end after the removal.
                    et_password.setSelection(s.length());
                }
            }
        });
    }

    /**
     * 保存账号和密码
     *
     * @param username
     * @param password
     */
    private void keepData(String username, String password) {
        // Same file and keys that onCreate reads for the automatic login; apply writes
        // asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("NamePwd", MODE_PRIVATE).edit();
        //用户名一般为小写
        editor.putString("username", username.toLowerCase());
        editor.putString("password", password);

        editor.apply();
    }

    /**
     * 按钮点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        final EditText et_mobile = findViewById(R.id.et_mobile);
        EditText et_password = findViewById(R.id.et_password);
        final ImageView iv_show_pwd = findViewById(R.id.iv_show_pwd);
        // Handles both real taps and the performClick from onCreate.
        switch (v.getId()) {
            case R.id.iv_clean_phone:
                et_mobile.setText("");
                break;
            case R.id.clean_password:
                et_password.setText("");
                break;
            case R.id.iv_show_pwd:
                if (flag) {
                    //隐藏密码：暗文
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_show_pwd.setImageResource(R.mipmap.ic_pass_gone);
                    flag = false;

                } else {
                    //显示密码：明文
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show_pwd.setImageResource(R.mipmap.ic_pass_visuable);
                    flag = true;
                }
                //切换后将EditText光标置于末尾
                String pwd = et_password.getText().toString();
                // The guard skips setSelection when the field is empty; otherwise the caret goes
                // to the end of the text.
                if (!TextUtils.isEmpty(pwd))
                    et_password.setSelection(pwd.length());
                break;
            case R.id.btn_login:
                // The keyboard is hidden using the account field's window token before the overlay
                // is shown.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(et_mobile.getWindowToken(), 0);
                }
                findViewById(R.id.ll_load).setVisibility(View.VISIBLE);

                initWebSocket();
                break;
            case R.id.tv_about:
                // Each of the three link cases opens NewsActivity with the page address under
                // "url" and the screen title under "name", without an opening animation.
                Intent intent3 = new Intent(this, NewsActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("url", "https://www.messenger.example");
                bundle3.putSerializable("name", "关于我们");
                intent3.putExtras(bundle3);
                startActivity(intent3);
                break;
            case R.id.regist:
                Intent intent4 = new Intent(this, NewsActivity.class);
                intent4.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("url", "https://www.messenger.example:4001/app_ser/user/view/regist ");
                bundle4.putSerializable("name", "注册");
                intent4.putExtras(bundle4);
                startActivity(intent4);
                break;
            case R.id.forget_password:
                Intent intent5 = new Intent(this, NewsActivity.class);
                intent5.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Bundle bundle5 = new Bundle();
                bundle5.putSerializable("url", "https://www.messenger.example:4001/app_ser/user/view/findPwd");
                bundle5.putSerializable("name", "忘记密码");
                intent5.putExtras(bundle5);
                startActivity(intent5);
                break;
            default:
                break;
        }
    }
}
