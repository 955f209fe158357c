/*
 * Main screen that saves the contact passed in the intent, then connects a TabGroup to a two-page
 * ViewPager: a web page fragment and a settings fragment. Checking a tab switches the page and
 * shows or hides the options menu items, and swiping a page checks the tab at the same child
 * index. The quit menu item opens a QuitDialog, and this activity, as its listener, calls quit
 * when the dialog's submit view is clicked.
 */
package com.valvotix.lianxin.activity.user;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.andexert.library.RippleView;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.activity.base.BaseActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.common.adapter.ContentFragmentAdapter;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.override.QuitDialog;
import com.valvotix.lianxin.fragment.SetFragment;
import com.valvotix.lianxin.fragment.SoftFragment;
import com.isanwenyu.tabview.TabGroup;
import com.isanwenyu.tabview.TabView;

public class UserMainActivity extends BaseActivity implements QuitDialog.SelectDialogListener {

    ViewPager mViewPager;
    TabView mMsgTabView;
    Menu menu;
    TabGroup mTabGroup;
    private static final String TAG = UserMainActivity.class.getSimpleName();
    /**
     * Pager indexes passed to setCurrentFragment; ViewPager clamps an index past the last page to
     * the last page.
     */
    public static final int TAB_MSG = 0;
    public static final int TAB_MORE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);
        hideSystemUI("脸信", false);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        // Without a contact extra, init never runs, so the pager and tabs stay unwired and the
        // loading view stays visible.
        if (contact == null) {
            return;
        }
        //存储正在操作用户
        FileBase.saveContact(toJsonString(contact));
        init();
    }
    @Override
    public void startLoading() {
    }
    private void init() {
        mViewPager = findViewById(R.id.vp_main);
        mTabGroup = findViewById(R.id.tg_tab);
        mMsgTabView = findViewById(R.id.tab_msg);
        initView();
    }

    @Override
    public void initView() {
        initViewPager();
        mTabGroup.setOnCheckedChangeListener(new TabGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(TabGroup tabGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_msg:
                        // Uses the menu field assigned in onCreateOptionsMenu, so that must run
                        // before any tab change.
                        for (int i =0;i < menu.size();i++){
                            menu.getItem(i).setVisible(false);
                        }
                        setCurrentFragment(TAB_MSG);
                        break;
                    case R.id.tb_more:
                        for (int i =0;i < menu.size();i++){
                            menu.getItem(i).setVisible(true);
                        }
                        setCurrentFragment(TAB_MORE);
                        break;
                }
            }
        });

        // Sets the badge and ripple styling; when the ripple animation completes, the message tab
        // is checked.
        mMsgTabView.setBadgeColor(getResources().getColor(R.color.color_c61a04))
                .setmDefaultTopPadding((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()))
                .setTabRippleCentered(false).setTabRippleColor(R.color.color_c61a04).setTabRippleDuration(100)
                .setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        mMsgTabView.setChecked(true);
                    }
                });
        // The loading overlay is hidden only after the pager and tab listeners are in place.
        findViewById(R.id.ll_load).setVisibility(View.GONE);
    }

    private void initViewPager() {
        // The stored username and password, with empty strings when absent, are URL-encoded as
        // path segments of the web page address.
        SharedPreferences spSettings = getSharedPreferences("NamePwd", MODE_PRIVATE);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new ContentFragmentAdapter.Holder(getSupportFragmentManager())
                .add(new SoftFragment("https://www.app-server.example:4001/app_ser/user/view/userHome/" + Uri.encode(spSettings.getString("username", "")) + "/" + Uri.encode(spSettings.getString("password", ""))))
                .add(new SetFragment())
                .set());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                ((TabView) mTabGroup.getChildAt(i)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public void setCurrentFragment(int position) {
        Log.i(TAG, "position:" + position);
        // Passing false switches pages without a smooth-scroll animation.
        mViewPager.setCurrentItem(position,false);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.set, m);
        // Every item starts hidden and is shown only when the more tab is checked.
        for (int i =0;i < m.size();i++){
            m.getItem(i).setVisible(false);
        }
        menu = m;
        super.onCreateOptionsMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.quit) {
            QuitDialog dialog = new QuitDialog(this, R.style.transparentFrameWindowStyle, this,
                    "是否退出登陆", "提示");
            // The dialog is shown only while the activity is not finishing, since showing a window
            // for a finishing activity can fail.
            if (!this.isFinishing()) {
                dialog.show();
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a click on the submit view quits; other clicks in the dialog do nothing here.
        if (view.getId() == R.id.tv_submit) {
            this.quit(false);
        }
    }
}
