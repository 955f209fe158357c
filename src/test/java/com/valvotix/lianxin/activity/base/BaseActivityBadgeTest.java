package com.valvotix.lianxin.activity.base;

import static org.junit.Assert.assertEquals;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;

import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unread counts kept by BaseActivity in FileBase: per contact, per group and the tab total. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityBadgeTest {

    public static class Screen extends BaseActivity {
        @Override
        public void initView() {
        }

        @Override
        public void startLoading() {
        }
    }

    private static CdMsg msg(int send, int receive, int group) {
        return new CdMsg(null, new Date(), 1234, send, receive, "hi", 0, null, 0, group, 1, 1, 0, 0, 0, 0, 1, 0);
    }

    /** Counts a received message as MainActivity does: the tab total and its conversation. */
    private static void receive(Screen screen, CdMsg msg) {
        screen.badgeAdd();
        screen.msgBadgeAdd(msg);
    }

    @Test
    public void countsPerConversationAndClearsTheOpenedOne() {
        Screen screen = Robolectric.buildActivity(Screen.class).get();
        screen.contact = FileBase.fromJsonString("{\"id\":1,\"name\":\"张三\"}", Contact.class);

        receive(screen, msg(2, 1, 0));
        receive(screen, msg(2, 1, 0));
        screen.msgBadgeAdd(msg(1, 3, 0)); // own message to 3 counts under contact 3
        receive(screen, msg(2, 7, 1));
        receive(screen, msg(3, 7, 1));
        receive(screen, msg(3, 7, 1));

        assertEquals(Map.of(2, 2, 3, 1), FileBase.badgeFromJsonString(FileBase.getMsgBadge()));
        assertEquals(Map.of(7, 3), FileBase.badgeFromJsonString(FileBase.getGroupMsgBadge()));
        assertEquals(5, screen.getBadge().getIm());

        // opening the chat with contact 2 (its own message to 2 names the same conversation)
        screen.msgBadgeClear(msg(1, 2, 0));
        assertEquals(Map.of(2, 0, 3, 1), FileBase.badgeFromJsonString(FileBase.getMsgBadge()));
        assertEquals(3, screen.getBadge().getIm());

        screen.msgBadgeClear(msg(2, 7, 1));
        assertEquals(Map.of(7, 0), FileBase.badgeFromJsonString(FileBase.getGroupMsgBadge()));
        assertEquals(0, screen.getBadge().getIm());

        // opening it again changes nothing
        screen.msgBadgeClear(msg(2, 7, 1));
        assertEquals(0, screen.getBadge().getIm());
    }
}
