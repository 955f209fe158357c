/*
 * Main screen after login: a five-page ViewPager tied to a tab bar, plus the UI side of
 * MainService's callbacks. The pages are the message list, three web pages and settings. onCreate
 * needs a "contact" extra; without it init never runs and onResume returns early as well. init
 * shows the conversations that MainService saved through FileBase, registers this screen as the
 * service's listener, and asks an open socket for offline messages. Callbacks that touch views
 * pass their work to runOnUiThread, which rebuilds the list and the unread badge.
 */
package com.valvotix.lianxin.activity;

import android.content.Intent;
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
import com.valvotix.lianxin.activity.chat.ContactChatActivity;
import com.valvotix.lianxin.activity.chat.GroupChatActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.ContentFragmentAdapter;
import com.valvotix.lianxin.common.dao.DaoCdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.override.QuitDialog;
import com.valvotix.lianxin.fragment.AddressFragment;
import com.valvotix.lianxin.fragment.MsgFragment;
import com.valvotix.lianxin.fragment.NewsFragment;
import com.valvotix.lianxin.fragment.SetFragment;
import com.valvotix.lianxin.fragment.SoftFragment;
import com.valvotix.lianxin.myInterface.FragmentInterface;
import com.valvotix.lianxin.myInterface.MainActivityInterface;
import com.valvotix.lianxin.myInterface.ServerInterface;
import com.valvotix.lianxin.service.MainService;
import com.valvotix.lianxin.websocket.WssContact;
import com.isanwenyu.tabview.TabGroup;
import com.isanwenyu.tabview.TabView;

import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements MainActivityInterface, ServerInterface, FragmentInterface, QuitDialog.SelectDialogListener {

    ViewPager mViewPager;
    TabView mMsgTabView;
    /**
     * Options menu captured in onCreateOptionsMenu; it is null until then, and showMenu checks for
     * that.
     */
    Menu menu;
    TabGroup mTabGroup;
    /**
     * Created in initViewPager, so it stays null when onCreate returned early; onResume checks for
     * that.
     */
    MsgFragment msgFragment;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Page indexes in the order initViewPager adds the fragments; initTab uses the literals 1 to 3
     * for the pages in between.
     */
    public static final int TAB_MSG = 0;
    public static final int TAB_MORE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideSystemUI("脸信", false);
        // The logged-in user comes from the launching Intent; without it the early return leaves
        // the views unbound and every listener unset.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        if (contact == null) {
            return;
        }
        //存储正在操作用户
        FileBase.saveContact(toJsonString(contact));
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contact == null) {
            return;
        }
        // Registers again on every resume because another screen may have taken MainService's
        // static listeners while this one was in the background.
        register();
        // Rebuilds the list and the badge so that changes made while another screen was in front
        // show up.
        if (msgFragment != null) {
            msgFragment.reFresh();
        }
        showBadge();
    }

    /**
     * 在前台时接收MainService的回调
     */
    private void register() {
        // Clearing loginInterface stops callbacks to the login screen; the other two fields send
        // MainActivityInterface and ServerInterface calls here.
        MainService.loginInterface = null;
        MainService.mainActivityInterface = this;
        MainService.serverInterface = this;
    }

    private void init() {
        mViewPager = findViewById(R.id.vp_main);
        mTabGroup = findViewById(R.id.tg_tab);
        mMsgTabView = findViewById(R.id.tab_msg);
        //先显示本地已存的会话
        loadStored();
        // Runs after loadStored, so the MsgFragment built here receives the same map objects,
        // already filled from storage.
        initViewPager();
        initTab();
        // Registered before the offline query is sent, so MainService already has this screen as
        // its listener when replies arrive.
        register();
        //获取离线消息；连接尚未建立时由MainService.send在连接后获取
        try {
            // Sends only on a socket that is open; any exception is just logged so that onCreate
            // still completes.
            if (MainService.wssContact != null && MainService.wssContact.isOpen()) {
                MainService.wssContact.send(WssContact.queryInitMsgCloud(contact));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读入MainService存下的联系人、群组和群成员
     */
    private void loadStored() {
        // Each map is merged with putAll rather than replaced: entries already held stay, and
        // stored entries with the same key overwrite them. A null parse result, as when nothing
        // has been stored, is skipped.
        Map<Integer, Contact> storedContacts = FileBase.contactsFromJsonString(FileBase.getContacts());
        if (storedContacts != null) {
            contacts.putAll(storedContacts);
        }
        Map<Integer, Group> storedGroups = FileBase.groupsFromJsonString(FileBase.getGroups());
        if (storedGroups != null) {
            groups.putAll(storedGroups);
        }
        Map<Integer, Map<Integer, Contact>> storedGroupContacts = FileBase.groupContactsFromJsonString(FileBase.getGroupContacts());
        if (storedGroupContacts != null) {
            group_contacts.putAll(storedGroupContacts);
        }
    }

    /**
     * Does nothing; the loading overlay is hidden by initView or by stopLoading.
     */
    @Override
    public void startLoading() {
    }

    /**
     * 联系人和群组信息到达后由MyThread在UI线程调用
     */
    @Override
    public void initView() {
        // The list is rebuilt from the contact and group data just merged, and only then is the
        // loading overlay hidden.
        refreshMsgs();
        findViewById(R.id.ll_load).setVisibility(View.GONE);
    }

    private void initTab() {
        mTabGroup.setOnCheckedChangeListener(new TabGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(TabGroup tabGroup, int checkedId) {
                // Maps each tab id to its page index; the more tab is the only one that makes the
                // options menu items visible.
                switch (checkedId) {
                    case R.id.tab_msg:
                        showMenu(false);
                        setCurrentFragment(TAB_MSG);
                        break;
                    case R.id.tab_contacts:
                        showMenu(false);
                        setCurrentFragment(1);
                        break;
                    case R.id.tab_nodes:
                        showMenu(false);
                        setCurrentFragment(2);
                        break;
                    case R.id.tab_news:
                        showMenu(false);
                        setCurrentFragment(3);
                        break;
                    case R.id.tb_more:
                        showMenu(true);
                        setCurrentFragment(TAB_MORE);
                        break;
                }
            }
        });

        // The message tab carries the unread badge. When its 100 ms ripple completes it checks the
        // tab, so a tap selects the tab only once the animation ends.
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
    }

    private void initViewPager() {
        // Each web page URL ends with the user name and password saved in the "NamePwd"
        // preferences, each Uri-encoded so that a slash in them cannot split the path (for example
        // "a/b" becomes "a%2Fb"); a missing value becomes an empty segment.
        SharedPreferences spSettings = getSharedPreferences("NamePwd", MODE_PRIVATE);
        String namePwd = Uri.encode(spSettings.getString("username", "")) + "/" + Uri.encode(spSettings.getString("password", ""));
        msgFragment = new MsgFragment(contact, contacts, groups, group_contacts, this);
        // Keeps up to three pages on each side of the current page alive; with five pages, only a
        // page four steps away can be dropped.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new ContentFragmentAdapter.Holder(getSupportFragmentManager())
                .add(msgFragment)
                .add(new AddressFragment("https://www.app-server.example:4001/app_ser/user/view/addressList/" + namePwd))
                .add(new SoftFragment("https://www.app-server.example:4001/app_ser/user/view/nodes/" + namePwd))
                .add(new NewsFragment("https://www.app-server.example:4001/app_ser/user/view/news/" + namePwd))
                .add(new SetFragment())
                .set());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // A swipe checks the tab at the same child index, which relies on the tab bar's
            // children being in page order; the check fires onCheckedChanged, which sets the same
            // page again.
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
        // Passing false skips the scroll animation, so a tab tap jumps straight to its page.
        mViewPager.setCurrentItem(position, false);
    }

    private void showMenu(boolean visible) {
        // Before the menu is inflated this does nothing, which is fine because onCreateOptionsMenu
        // starts every item hidden.
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * 从数据库重新加载会话列表，并更新消息选项卡的未读总数
     */
    private void refreshMsgs() {
        try {
            // The fragment's list is emptied before reFresh so that it is rebuilt from nothing
            // rather than added to. Exceptions are caught, so a failure here still lets the badge
            // update run.
            List msgs = msgFragment.getMsgs();
            if (msgs != null) {
                msgs.clear();
            }
            msgFragment.reFresh();
            MsgFragment.isSend = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        showBadge();
    }

    private void showBadge() {
        mMsgTabView.setBadgeCount(getBadge().getIm());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Every item starts hidden because the first page is the message tab; the menu is kept so
        // that tab changes can toggle the items with showMenu.
        getMenuInflater().inflate(R.menu.set, m);
        for (int i = 0; i < m.size(); i++) {
            m.getItem(i).setVisible(false);
        }
        menu = m;
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the quit item opens the confirmation dialog, and not while the activity is
        // finishing, so that no window is attached to an activity that is going away; every item
        // is reported as handled.
        if (item.getItemId() == R.id.quit) {
            QuitDialog dialog = new QuitDialog(this, R.style.transparentFrameWindowStyle, this,
                    "是否退出登陆", "提示");
            if (!this.isFinishing()) {
                dialog.show();
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // QuitDialog reports its clicks here; only the submit button logs out, using quit(false),
        // whereas quitApp uses quit(true).
        if (view.getId() == R.id.tv_submit) {
            this.quit(false);
        }
    }

    /**
     * 离线消息：按MainService存实时消息的方式入库、计入未读，再查询发送人和群组信息
     */
    @Override
    public void initCdMsg(List<CdMsg> messages) {
        // Null entries are skipped. Every other message is marked not sending, tagged with the
        // logged-in user's id and index 1, and stored as a one-to-one message when getGroup() is
        // 0, otherwise under its receive id as a group message. Each stored message raises both
        // the total unread count and its conversation's unread count.
        for (CdMsg cdMsg : messages) {
            if (cdMsg == null) continue;
            cdMsg.setSending(0);
            cdMsg.setContact_id(contact.getId());
            cdMsg.setIndex(1);
            if (cdMsg.getGroup() == 0) {
                DaoCdMsg.sendMsg(cdMsg.getSend_id(), cdMsg.getReceive_id(), cdMsg, contact.getId());
            } else {
                DaoCdMsg.sendGroupMsg(cdMsg.getReceive_id(), cdMsg, contact.getId());
            }
            badgeAdd();
            msgBadgeAdd(cdMsg);
        }
        try {
            // The whole list, null entries included, goes to getInfo; this is sent even when the
            // list is empty, and exceptions are only logged.
            if (MainService.wssContact != null) {
                MainService.wssContact.send(WssContact.getInfo(messages, contact));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadView(Map<Integer, Contact> contacts, Map<Integer, Group> groups, Map<Integer, Map<Integer, Contact>> group_contacts) {
        // putAll fills the same maps MsgFragment was given, so the fragment sees the new data
        // without being rebuilt; the view work is then posted to the UI thread.
        this.contacts.putAll(contacts);
        this.groups.putAll(groups);
        this.group_contacts.putAll(group_contacts);
        runOnUiThread(new MyThread());
    }

    @Override
    public void switchActivity(Contact contact) {
    }

    @Override
    public void updateMsgStatus(List<CdMsg> messages) {
        // The passed list is not used; the whole conversation list is rebuilt on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMsgs();
            }
        });
    }

    @Override
    public void receiveMsg(List<CdMsg> messages) {
        // The unread counts are raised on the calling thread. The UI thread then reloads stored
        // contacts and groups before rebuilding the list, so conversations with senders or groups
        // saved since init can be shown.
        for (CdMsg cdMsg : messages) {
            badgeAdd();
            msgBadgeAdd(cdMsg);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadStored();
                refreshMsgs();
            }
        });
    }

    @Override
    public void quitApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quit(true);
            }
        });
    }

    @Override
    public void stopLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the same overlay that initView hides, but without refreshing the messages.
                findViewById(R.id.ll_load).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onclick() {
    }

    @Override
    public void refresh() {
        // Calls refreshMsgs directly, with no runOnUiThread, so callers must already be on the UI
        // thread.
        refreshMsgs();
    }

    @Override
    public void updateMsgStatus(CdMsg cdmsg) {
    }

    /**
     * 打开联系人聊天并清除该会话的未读数
     */
    @Override
    public void openChat(Contact receiveContact, CdMsg cdMsg) {
        // Both users travel as Serializable extras, so Contact has to stay Serializable for this
        // screen to open.
        msgBadgeClear(cdMsg);
        Intent intent = new Intent(this, ContactChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        bundle.putSerializable("receiveContact", receiveContact);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开群聊并清除该群的未读数
     */
    @Override
    public void openChat(Group group, CdMsg cdMsg) {
        // Same pattern as the contact chat, with the group passed under the "group" key.
        msgBadgeClear(cdMsg);
        Intent intent = new Intent(this, GroupChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        bundle.putSerializable("group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
