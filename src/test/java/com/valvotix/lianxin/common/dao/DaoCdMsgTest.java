/*
 * Writes messages into a fresh store for each test through sendMsg, sendGroupMsg or Save, and
 * reads them back through the index, contact-history and group-history queries. The tests check
 * order, paging and the sending state that updateMsgStatus sets. Each row from msg is a second
 * newer than the last, so the order of calls in a test is also the order in time. uuids reduces
 * result rows to their uuid so whole lists can be compared.
 */
package com.valvotix.lianxin.common.dao;

import static org.junit.Assert.assertEquals;

import com.valvotix.lianxin.ContextUtil;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.sqllite.SqlliteDaoManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message store of account 1 (contact id 1), through DaoCdMsg over the greenDAO CdMsgDao. */
@RunWith(RobolectricTestRunner.class)
public class DaoCdMsgTest {
    private static final int ME = 1;
    private static final int GROUP = 1;
    /**
     * Counts the messages built so far; JUnit makes a new instance for each test, so the count
     * restarts at 0 every time.
     */
    private int clock;

    @Before
    public void openStore() {
        // Clearing the singleton makes the next call build a new manager for this test's context
        // instead of reusing an earlier one.
        SqlliteDaoManager.mInstance = null;
        // The database name is per account; with ME = 1 it is "1_cd_msg_json".
        DaoCdMsg.createSqlliteDaoManager(ME + "_cd_msg_json", ContextUtil.getContext());
    }

    /** A message as SendMsg / MainService store it: a second newer than the one before, Index 1. */
    private CdMsg msg(int uuid, int send, int receive, int group, String content, int attachment, int sending, int account) {
        clock++;
        // For example, the third message of a test is dated 1700000000000 + 3 × 1000 ms; only
        // attachment 1 gets a path, "/files/" followed by the content.
        return new CdMsg(null, new Date(1700000000000L + clock * 1000L), uuid, send, receive, content,
                attachment, attachment == 1 ? "/files/" + content : null, 10, group, 1, account, 0, sending, 0, 0, 1, 0);
    }

    private static List<Integer> uuids(List<?> rows) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            ids.add(((CdMsg) row).getUuid());
        }
        return ids;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> ids = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            ids.add(i);
        }
        return ids;
    }

    @Test
    public void oneIndexRowPerConversationOfTheAccount() {
        DaoCdMsg.sendMsg(ME, 2, msg(1, ME, 2, 0, "hi", 0, 1, ME), ME);
        DaoCdMsg.sendMsg(2, ME, msg(2, 2, ME, 0, "hello", 0, 0, ME), ME);
        DaoCdMsg.sendMsg(ME, 3, msg(3, ME, 3, 0, "to 3", 0, 1, ME), ME);
        DaoCdMsg.sendGroupMsg(7, msg(4, 2, 7, GROUP, "group 1", 0, 0, ME), ME);
        DaoCdMsg.sendGroupMsg(7, msg(5, ME, 7, GROUP, "group 2", 0, 1, ME), ME);
        // another account on this device talks to contact 2 as well
        DaoCdMsg.sendMsg(9, 2, msg(6, 9, 2, 0, "other account", 0, 1, 9), 9);

        // the newest message of each conversation is its index row, newest conversation first
        assertEquals(List.of(5, 3, 2), uuids(DaoCdMsg.getIndexMsg(ME)));
        // Both directions of the pair (ME to 2 and 2 to ME) find the same index row, uuid 2, the
        // newer of uuids 1 and 2.
        assertEquals(List.of(2), uuids(DaoCdMsg.getIndexMsg(ME, 2, ME)));
        assertEquals(List.of(2), uuids(DaoCdMsg.getIndexMsg(2, ME, ME)));
        // Uuid 5 replaces uuid 4 as the group's index because it was saved later.
        assertEquals(List.of(5), uuids(DaoCdMsg.getGroupIndexMsg(7, ME)));
        // the demoted rows are still the conversation's history
        assertEquals(List.of(1, 2), uuids(DaoCdMsg.getMsgOfContact(ME, 2, 0)));
    }

    @Test
    public void historyPagesOf15NewestPageFirstOldestFirstWithin() {
        for (int i = 1; i <= 20; i++) {
            // Even i is sent by ME and odd i by contact 2, so one conversation has 20 messages in
            // both directions; every round also saves a message from contact 3, which paging must
            // leave out.
            DaoCdMsg.Save(i % 2 == 0 ? msg(i, ME, 2, 0, "m" + i, 0, 0, ME) : msg(i, 2, ME, 0, "m" + i, 0, 0, ME));
            DaoCdMsg.Save(msg(100 + i, 3, ME, 0, "other chat", 0, 0, ME));
        }
        for (int i = 1; i <= 17; i++) {
            // Group 7 gets 17 messages whose senders alternate between 3 and 2, each followed by
            // one for group 8.
            DaoCdMsg.Save(msg(200 + i, 2 + i % 2, 7, GROUP, "g" + i, 0, 0, ME));
            DaoCdMsg.Save(msg(300 + i, 2, 8, GROUP, "other group", 0, 0, ME));
        }

        // Offset 0 gives the newest 15 (uuids 6 to 20), listed oldest first; offset 15 gives the 5
        // that are left.
        assertEquals(range(6, 20), uuids(DaoCdMsg.getMsgOfContact(ME, 2, 0)));
        assertEquals(range(1, 5), uuids(DaoCdMsg.getMsgOfContact(ME, 2, 15)));
        // With 17 group messages, the first page is uuids 203 to 217 and the second holds just 201
        // and 202.
        assertEquals(range(203, 217), uuids(DaoCdMsg.getMsgOfGroup(ME, 7, 0)));
        assertEquals(range(201, 202), uuids(DaoCdMsg.getMsgOfGroup(ME, 7, 15)));
    }

    @Test
    public void confirmedPicturesAndVideosGetState3TheRest0() {
        // Each row is {receiver id, content, attachment flag}; the receiver id is also used as the
        // uuid.
        String[][] sent = {{"2", "a.jpg", "1"}, {"3", "b.mp4", "1"}, {"4", "c.wav", "1"}, {"5", "text", "0"}};
        List<CdMsg> confirmed = new ArrayList<>();
        for (String[] s : sent) {
            int to = Integer.parseInt(s[0]);
            int attachment = Integer.parseInt(s[2]);
            DaoCdMsg.sendMsg(ME, to, msg(to, ME, to, 0, s[1], attachment, 1, ME), ME);
            // the server's copy of the message, as MainService hands it over
            confirmed.add(msg(to, ME, to, 0, s[1], attachment, 0, 0));
        }

        // The confirmed copies carry sending 0 and account 0, yet the stored rows still have to be
        // matched and updated.
        DaoCdMsg.updateMsgStatus(confirmed, ME);

        List<Integer> states = new ArrayList<>();
        for (String[] s : sent) {
            states.add(((CdMsg) DaoCdMsg.getIndexMsg(ME, Integer.parseInt(s[0]), ME).get(0)).getSending());
        }
        // The .jpg and .mp4 attachments end at 3, while the .wav attachment and the plain text end
        // at 0.
        assertEquals(List.of(3, 3, 0, 0), states);
    }

    @Test
    public void confirmationMarksTheConfirmedMessageNotANewerOne() {
        DaoCdMsg.sendMsg(ME, 2, msg(1, ME, 2, 0, "first", 0, 1, ME), ME);
        DaoCdMsg.sendMsg(ME, 2, msg(2, ME, 2, 0, "second", 0, 1, ME), ME);
        DaoCdMsg.sendGroupMsg(7, msg(3, ME, 7, GROUP, "to the group", 0, 1, ME), ME);

        // Only uuid 1 and group uuid 3 are confirmed; uuid 2 stays pending even though it is the
        // newer message to contact 2.
        DaoCdMsg.updateMsgStatus(List.of(msg(1, ME, 2, 0, "first", 0, 0, 0), msg(3, ME, 7, GROUP, "to the group", 0, 0, 0)), ME);

        // History is oldest first, so index 0 is uuid 1 (now 0) and index 1 is uuid 2 (still 1).
        assertEquals(0, ((CdMsg) DaoCdMsg.getMsgOfContact(ME, 2, 0).get(0)).getSending());
        assertEquals(1, ((CdMsg) DaoCdMsg.getMsgOfContact(ME, 2, 0).get(1)).getSending());
        assertEquals(0, ((CdMsg) DaoCdMsg.getMsgOfGroup(ME, 7, 0).get(0)).getSending());
    }
}
