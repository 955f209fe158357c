/*
 * Robolectric tests of the connection service, run against a local server that is started before
 * each test. They check three things: opening a one-to-one chat fetches a JWT token that the
 * server issued, and icon requests succeed with it; tapping log-in twice while connecting still
 * ends with an open socket; and a dropped socket is reopened, with attempts stopping at fifteen
 * once the server is gone.
 */
package com.valvotix.lianxin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.TestSupport;
import com.valvotix.lianxin.activity.LoginActivity;
import com.valvotix.lianxin.activity.chat.ContactChatActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.http.HttpBase;
import com.valvotix.lianxin.http.HttpMsg;
import com.valvotix.lianxin.websocket.WssContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void openingChatFetchesTokenThatFileRequestsCarry() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Contact me = (Contact) TestSupport.login(login, "zhangsan", "zs123456").getSerializableExtra("contact");
        TestSupport.Peer lisi = TestSupport.peer("lisi", "ls123456");
        // The partner Contact is built from the peer's contact JSON, in the same form the app
        // receives it.
        Contact partner = FileBase.fromJsonString(lisi.contact.toString(), Contact.class);

        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ContactChatActivity.class);
        chat.putExtra("contact", me);
        chat.putExtra("receiveContact", partner);
        Robolectric.buildActivity(ContactChatActivity.class, chat).setup();

        // The token arrives asynchronously after the chat opens, so the test waits up to 10 s for
        // it to be non-empty.
        TestSupport.waitFor(() -> !HttpBase.getJwtToken().isEmpty(), 10000);
        assertTrue(TestSupport.server.isIssued(HttpBase.getJwtToken()));
        assertFalse(HttpBase.getSaveTime().isEmpty());
        // The server's file handler answers 401 with no body unless the jwtToken header is one it
        // issued, so getting an icon back shows the token went with the request.
        assertNotNull(HttpMsg.downloadIcon(me.getId(), "user"));
        lisi.close();
    }

    @Test
    public void secondStartWhileConnectingLeavesAnOpenSocket() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.typeAndLogin(login, "zhangsan", "zs123456");
        login.findViewById(R.id.btn_login).performClick(); // tapped again before the service runs
        // Waits up to 10 s for the screen that log-in starts, then for the service's socket to be
        // open.
        TestSupport.nextStartedActivity(login, 10000);
        TestSupport.waitFor(() -> MainService.wssContact.isOpen(), 5000);
    }

    @Test
    public void droppedSocketIsReconnectedAtMostFifteenTimes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.login(login, "zhangsan", "zs123456");
        WssContact first = MainService.wssContact;
        first.closeBlocking();
        // A reconnect must replace the closed socket with a different, open one, and it counts as
        // attempt 1.
        TestSupport.waitFor(() -> MainService.wssContact != first && MainService.wssContact.isOpen(), 10000);
        assertEquals(1, MainService.connectCount);

        TestSupport.server.stop();
        TestSupport.server = null;
        // With the server stopped, every attempt fails, so the count climbs until it reaches 15.
        TestSupport.waitFor(() -> MainService.connectCount == 15, 20000);
        // The short pause makes sure no sixteenth attempt follows, so the count is still 15 in the
        // assertion below.
        Thread.sleep(500);
        assertEquals(15, MainService.connectCount);
    }
}
