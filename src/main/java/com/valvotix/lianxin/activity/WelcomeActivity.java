package com.valvotix.lianxin.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.valvotix.lianxin.ContextUtil;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.activity.user.UserMainActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.common.dao.DaoCdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.service.MainService;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final float SCALE_END = 1.15F;
    private static final int ANIM_TIME = 2000;
    private boolean isCanSwitch = true;
    private Subscription timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        startMainActivity();
    }

    private void startMainActivity() {
        timer = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        //1秒后开始动画
                        startAnim();
                    }
                });

    }

    private void startAnim() {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(findViewById(R.id.iv_logo), "scaleX", 1.0f, SCALE_END);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(findViewById(R.id.iv_logo), "scaleY", 1.0f, SCALE_END);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIM_TIME).play(animatorX).with(animatorY);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCanSwitch) {
                    //两秒后跳转到主页面
                    switchActivity();
                }
            }

        });

    }

    private void switchActivity() {
        try {
            isCanSwitch = false;
            String contactJsonString = FileBase.getContact();
            if (TextUtils.isEmpty(contactJsonString)) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            Contact contact = FileBase.fromJsonString(contactJsonString, Contact.class);
            if (contact == null) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            Intent intentServer = new Intent(this, MainService.class);
            startService(intentServer);

            //创建要存储msg得数据库
            DaoCdMsg.createSqlliteDaoManager(contact.getId() + "_cd_msg_json", ContextUtil.getContext());

            Intent intent;
            if ((contact.getId() == 0) && (contact.getUser() != null) && ((contact.getUser().getId() != 0) && (contact.getUser().getId() != -1))) {
                intent = new Intent(this, UserMainActivity.class);
            } else if ((contact.getId() != 0) && (contact.getUser() != null) && ((contact.getUser().getId() != 0) && (contact.getUser().getId() != -1))) {
                intent = new Intent(this, MainActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contact", contact);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCanSwitch = false;
        timer.unsubscribe();
    }

    @Override
    public void onClick(View v) {

    }
}
