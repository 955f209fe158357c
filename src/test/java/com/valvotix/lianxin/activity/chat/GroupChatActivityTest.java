/*
 * Robolectric test of a group chat, run against a local server that is started before and stopped
 * after each test. A peer posts to the group before the user signs in. The test then opens the
 * group from the main screen and checks that the incoming bubble names its sender. It sends a
 * reply, checks that both other peers get it and that its spinner goes away, and then cuts the
 * socket with reconnecting turned off to show that an unconfirmed message keeps its spinner.
 */
package com.valvotix.lianxin.activity.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.TestSupport;
import com.valvotix.lianxin.activity.MainActivity;
import com.valvotix.lianxin.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    /**
     * True once any frame the peer got has type RECEIVE and a body that contains the text; the
     * match is on a substring, so text inside a JSON list of messages still counts.
     */
    static boolean received(TestSupport.Peer peer, String text) {
        return peer.frames.stream().anyMatch(f -> "RECEIVE".equals(f.get("type").getAsString())
                && f.get("body").getAsString().contains(text));
    }

    @Test
    public void groupMessageReachesEveryOtherMemberAndBubblesNameTheirSender() throws Exception {
        TestSupport.Peer lisi = TestSupport.peer("lisi", "ls123456");
        TestSupport.Peer wangwu = TestSupport.peer("wangwu", "ww123456");
        lisi.sendText(1, 1, "开会了");
        // Waits until the server holds the text for contact id 1, so the message is queued before
        // the sign-in below instead of racing it.
        TestSupport.waitFor(() -> TestSupport.server.heldFor(1).contains("开会了"), 5000);

        MainActivity main = ContactChatActivityTest.signIn("zhangsan", "zs123456");
        // The group row only exists once the chat list has loaded, which can take up to 10 s here.
        TestSupport.waitFor(() -> ContactChatActivityTest.row(main, R.id.tv_name, "研发部") != null, 10000);
        ContactChatActivityTest.row(main, R.id.tv_name, "研发部").performClick();
        GroupChatActivity chat = ContactChatActivityTest.next(main, GroupChatActivity.class);
        TestSupport.waitFor(() -> ContactChatActivityTest.row(chat, R.id.tv_left_content, "开会了") != null, 5000);
        View bubble = ContactChatActivityTest.row(chat, R.id.tv_left_content, "开会了");
        // The bubble's own name field must show 李四, the display name of the sender, and not the
        // username lisi.
        assertEquals("李四", ((TextView) bubble.findViewById(R.id.tv_name)).getText().toString());

        ContactChatActivityTest.send(chat, "收到");
        // A group send goes to every other member, so both peers must get a RECEIVE that contains
        // the reply.
        TestSupport.waitFor(() -> received(lisi, "收到") && received(wangwu, "收到"), 5000);
        // The spinner turns GONE once the send is confirmed.
        TestSupport.waitFor(() -> ContactChatActivityTest.spinner(chat, "收到") == View.GONE, 5000);

        // with the socket gone the message stays in the chat, unconfirmed
        MainService.canReconnect = false;
        // Reconnecting is switched off before the close; otherwise the service could open a new
        // socket and confirm the message, and the spinner would not stay visible.
        MainService.wssContact.closeBlocking();
        ContactChatActivityTest.send(chat, "还在吗");
        TestSupport.waitFor(() -> ContactChatActivityTest.spinner(chat, "还在吗") == View.VISIBLE, 5000);
        lisi.close();
        wangwu.close();
    }
}
