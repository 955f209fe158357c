package com.valvotix.lianxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.TestSupport;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.service.MainService;
import com.valvotix.lianxin.websocket.WssContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void rightPasswordOpensMainScreenWithServersContact() {
        Intent next = TestSupport.login(login, "ZhangSan", "zs123456");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Contact contact = (Contact) next.getSerializableExtra("contact");
        assertEquals(1, contact.getId());
        assertEquals("张三", contact.getName());
        assertEquals("zhangsan", login.getSharedPreferences("NamePwd", Context.MODE_PRIVATE).getString("username", ""));
    }

    @Test
    public void wrongPasswordHidesLoaderShowsToastAndClosesSocket() {
        TestSupport.typeAndLogin(login, "zhangsan", "wrong123");
        TestSupport.waitFor(() -> MainService.wssContact != null, 5000);
        WssContact socket = MainService.wssContact;

        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(View.GONE, login.findViewById(R.id.ll_load).getVisibility());
        TestSupport.waitFor(() -> TestSupport.server.connections() == 0, 5000);
        // the socket's own thread is free to finish the close
        TestSupport.waitFor(socket::isClosed, 5000);
        assertNull(shadowOf(login).getNextStartedActivity());

        // a name with a space reaches the server as a name too
        TestSupport.typeAndLogin(login, "zhang san", "zs123456");
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2, 10000);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankNameIsRefusedWithoutConnecting() {
        TestSupport.typeAndLogin(login, "   ", "zs123456");

        assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.ll_load).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
