package com.valvotix.lianxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvotix.lianxin.BuildConfig;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.TestSupport;
import com.valvotix.lianxin.activity.chat.ContactChatActivity;
import com.valvotix.lianxin.activity.chat.GroupChatActivity;
import com.valvotix.lianxin.activity.user.UserMainActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.fragment.AddressFragment;
import com.valvotix.lianxin.fragment.NewsFragment;
import com.valvotix.lianxin.fragment.SetFragment;
import com.valvotix.lianxin.fragment.SoftFragment;
import com.valvotix.lianxin.service.MainService;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screens, from log-in or the splash, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class MainActivityTest {
    private static final String PAGES = "https://www.app-server.example:4001/app_ser/";
    private TestSupport.Peer lisi;
    private ActivityController<?> screen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        lisi = TestSupport.peer("lisi", "ls123456");
    }

    @After
    public void tearDown() throws Exception {
        MiPushClient.regId = null;
        lisi.close();
        TestSupport.stopServer();
    }

    @Test
    public void savedEnterpriseAccountOpensMainAndFetchesHeldMessagesOnceConnected() throws Exception {
        open();
        restartApp();
        hold("明天见");

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        show(next);
        TestSupport.waitFor(() -> "明天见".equals(text(row("李四"), R.id.tv_left_content)), 10000);
        assertEquals("2", text(row("李四"), R.id.tv_badge));
    }

    @Test
    public void heldMessagesListedLiveOneCountedTapOpensChatAndClearsCount() throws Exception {
        lisi.sendText(1, 1, "大家好");
        open();
        TestSupport.waitFor(() -> row("研发部") != null, 10000);
        assertEquals("你好", text(row("李四"), R.id.tv_left_content));
        assertEquals("1", text(row("李四"), R.id.tv_badge));
        assertEquals("大家好", text(row("研发部"), R.id.tv_left_content));

        lisi.sendText(1, 0, "在吗");
        TestSupport.waitFor(() -> "在吗".equals(text(row("李四"), R.id.tv_left_content)), 10000);
        assertEquals("2", text(row("李四"), R.id.tv_badge));
        assertEquals("3", tabBadge());

        row("李四").performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, ((Contact) chat.getSerializableExtra("receiveContact")).getId());
        screen.pause().resume();
        assertNull(text(row("李四"), R.id.tv_badge));
        assertEquals("1", tabBadge());
    }

    @Test
    public void liveMessagesFromSenderAndGroupNotLookedUpYetAreNamedAndOpenAlsoAfterRelaunch() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen = Robolectric.buildActivity(MainActivity.class, TestSupport.login(login, "zhangsan", "zs123456")).setup();
        main = (MainActivity) screen.get();
        lisi.sendText(1, 0, "在吗");
        TestSupport.waitFor(() -> "1".equals(text(row("李四"), R.id.tv_badge)), 10000);
        lisi.sendText(1, 1, "开会");
        TestSupport.waitFor(() -> "1".equals(text(row("研发部"), R.id.tv_badge)), 10000);
        row("李四").performClick();
        assertEquals(ContactChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        restartApp();
        show(launch());
        assertEquals("开会", text(row("研发部"), R.id.tv_left_content));
        lisi.sendText(1, 1, "散会");
        TestSupport.waitFor(() -> "散会".equals(text(row("研发部"), R.id.tv_left_content)), 10000);
        row("研发部").performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, ((Group) chat.getSerializableExtra("group")).getId());
    }

    @Test
    public void addressBookContactLinkOpensChat() throws Exception {
        open();
        WebView page = webView(AddressFragment.class);
        assertEquals(PAGES + "user/view/addressList/zhangsan/zs123456", shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PAGES + "addresslist/contactid/2");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, ((Contact) chat.getSerializableExtra("contact")).getId());
        assertEquals("李四", ((Contact) chat.getSerializableExtra("receiveContact")).getName());
    }

    @Test
    public void newsAndSoftLinksOpenNewsActivity() throws Exception {
        open();
        WebView news = webView(NewsFragment.class);
        shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, PAGES + "news/7");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PAGES + "news/7", next.getSerializableExtra("url"));

        WebView soft = webView(SoftFragment.class);
        String join = PAGES + "ep/joinUser/lxser_newpage";
        shadowOf(soft).getWebViewClient().shouldOverrideUrlLoading(soft, join);
        assertEquals(join, shadowOf(soft).getLastLoadedUrl());
        NewsActivity page = Robolectric.buildActivity(NewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("申请加入企业", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(join, shadowOf((WebView) page.findViewById(R.id.wv_news)).getLastLoadedUrl());
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void profileShowsEnterpriseWorkAndPersonalRowsWithVersion() throws Exception {
        open();
        main.findViewById(R.id.tb_more).performClick();
        assertTrue(main.menu.findItem(R.id.quit).isVisible());
        List<String> texts = texts(fragment(SetFragment.class).getView());
        for (String expected : new String[]{"企业资料", "工作资料", "个人资料", "zhangsan", BuildConfig.VERSION_NAME}) {
            assertTrue(expected + " in " + texts, texts.contains(expected));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void profileRowWithoutValueDrawnInAReusedViewShowsNothingOfTheOldRow() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(login, "wangwu", "ww123456")).setup().get();
        main.findViewById(R.id.tb_more).performClick();
        RecyclerView list = fragment(SetFragment.class).getView().findViewById(R.id.rc_info_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // row 2 is the enterprise's phone; row 9 wangwu's work fax, which he has none of
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(2));
        adapter.onBindViewHolder(holder, 2);
        adapter.onBindViewHolder(holder, 9);
        assertEquals(List.of("", ""), texts(holder.itemView));
    }

    @Test
    public void logOutShowsLoginForgetsAccountAndNextStartShowsLogin() throws Exception {
        ShadowBuild.setBrand("HUAWEI"); // its push client was never built: log-out stops the service all the same
        open();
        main.findViewById(R.id.tb_more).performClick();
        shadowOf(main).clickMenuItem(R.id.quit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(main.getSharedPreferences("NamePwd", Context.MODE_PRIVATE).getString("username", "")));
        assertTrue(TextUtils.isEmpty(FileBase.getContact()));
        TestSupport.waitFor(() -> TestSupport.service == null && TestSupport.server.connections() == 1, 5000);
        Thread.sleep(500);
        assertEquals(1, TestSupport.server.connections());
        hold("再见");
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void signedInElsewhereQuitTellsLoginScreen() throws Exception {
        open();
        main.quitApp();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("该用户已在其他设备登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedPersonalAccountOpensHomeWithHomePageAndProfileTabs() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen = Robolectric.buildActivity(UserMainActivity.class, TestSupport.login(login, "zhaoliu", "zl123456")).setup();
        restartApp();

        Intent next = launch();
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class, next).setup().get();
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.tg_tab)).getChildCount());
        WebView page = webView(home, SoftFragment.class);
        assertEquals(PAGES + "user/view/userHome/zhaoliu/zl123456", shadowOf(page).getLastLoadedUrl());
        home.findViewById(R.id.tb_more).performClick();
        List<String> texts = texts(fragment(home, SetFragment.class).getView());
        assertTrue(texts.contains("个人资料") && texts.contains("zhaoliu"));
        assertFalse(texts.contains("工作资料"));
    }

    @Test
    public void xiaomiPushTokenReachesServerAndLogOutClearsIt() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        MiPushClient.regId = "xm-regid-1";
        open();
        TestSupport.waitFor(() -> String.valueOf(TestSupport.server.deviceToken("zhangsan")).contains("xm-regid-1"), 10000);
        assertTrue(TestSupport.server.deviceToken("zhangsan").contains("XIAOMI"));

        main.quit(false);
        TestSupport.waitFor(() -> TestSupport.server.deviceToken("zhangsan") == null, 5000);
    }

    /** lisi writes to zhangsan while he is away; zhangsan logs in and his main screen lists it. */
    private void open() {
        hold("你好");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(TestSupport.login(login, "zhangsan", "zs123456"));
    }

    private void hold(String text) {
        lisi.sendText(1, 0, text);
        TestSupport.waitFor(() -> TestSupport.server.heldFor(1).contains(text), 5000);
    }

    private void show(Intent intent) {
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = (MainActivity) screen.get();
        TestSupport.waitFor(() -> row("李四") != null, 10000);
    }

    /** Closes the app as Android would kill it: screen gone, socket closed, service gone. */
    private void restartApp() throws InterruptedException {
        screen.pause().stop().destroy();
        MainService.canReconnect = false;
        // waits for its onClose, so a late one can't reconnect for the next service
        MainService.wssContact.closeBlocking();
        MainService.wssContact = null;
        MainService.mainActivityInterface = null;
        MainService.serverInterface = null;
        TestSupport.service.destroy();
        TestSupport.service = null;
        TestSupport.waitFor(() -> TestSupport.server.connections() == 1, 5000);
    }

    /** Starts the app at its launcher and returns the screen the splash opens (services not yet run). */
    private Intent launch() throws InterruptedException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int i = 0; i < 100 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The conversation row named name, or null. */
    private View row(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup list = (ViewGroup) ((ViewGroup) main.findViewById(R.id.rc_msg_list)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_name))) return list.getChildAt(i);
        }
        return null;
    }

    /** The text of view id inside row when it is shown, else null. */
    private static String text(View row, int id) {
        TextView view = row == null ? null : row.findViewById(id);
        return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
    }

    /** The count shown on the messages tab, or null. */
    private String tabBadge() {
        for (String text : texts(main.findViewById(R.id.tab_msg))) {
            if (text.matches("\\d+")) return text;
        }
        return null;
    }

    private static List<String> texts(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private Fragment fragment(Class<?> type) {
        return fragment(main, type);
    }

    private static Fragment fragment(Activity activity, Class<?> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    private WebView webView(Class<?> type) {
        return webView(main, type);
    }

    private static WebView webView(Activity activity, Class<?> type) {
        return fragment(activity, type).getView().findViewById(R.id.wv_base);
    }
}
