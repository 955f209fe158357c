package com.valvotix.lianxin.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.TestSupport;
import com.valvotix.lianxin.activity.LoginActivity;
import com.valvotix.lianxin.activity.MainActivity;
import com.valvotix.lianxin.activity.image.ImageTouchActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.dao.DaoCdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.voice.AudioRecoderUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ContactChatActivityTest {
    static final Contact LISI = FileBase.fromJsonString("{\"id\":2,\"name\":\"李四\",\"user\":{\"id\":102,\"username\":\"lisi\"}}", Contact.class);

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    /** Logs in through LoginActivity and shows the MainActivity it opens. */
    static MainActivity signIn(String username, String password) {
        return signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password);
    }

    static MainActivity signIn(LoginActivity login, String username, String password) {
        return Robolectric.buildActivity(MainActivity.class, TestSupport.login(login, username, password)).setup().get();
    }

    /** Shows the activity that from starts next. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, TestSupport.nextStartedActivity(from, 5000)).setup().get();
    }

    /** The chat's shown rows. */
    static ListView rows(Activity chat) {
        return (ListView) ((ViewGroup) chat.findViewById(R.id.rc_msg_list)).getChildAt(0);
    }

    /** The shown row whose view textId reads text, or null. */
    static View row(Activity chat, int textId, String text) {
        ListView list = rows(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            if (tv != null && text.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A picture file on the phone. */
    static File picture(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks file through the "more" panel's picture button, answering the system's picker. */
    static void choosePicture(Activity chat, File file) {
        chat.findViewById(R.id.iv_more).performClick();
        chat.findViewById(R.id.iv_picture).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The newest bubble, drawn as the list draws it now. */
    @SuppressWarnings("unchecked")
    static View lastBubble(Activity chat) {
        RecyclerView.Adapter adapter = ((RecyclerView) chat.findViewById(R.id.rc_msg_list)).getAdapter();
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows(chat), adapter.getItemViewType(last));
        adapter.onBindViewHolder(holder, last);
        return holder.itemView;
    }

    /** Logs zhangsan out of chat and lisi in on the same phone, and opens lisi's chat with 三哥. */
    static ContactChatActivity partnerChat(ContactChatActivity chat) {
        chat.quit(false);
        MainActivity partner = signIn(next(chat, LoginActivity.class), "lisi", "ls123456");
        TestSupport.waitFor(() -> row(partner, R.id.tv_name, "三哥") != null, 10000);
        row(partner, R.id.tv_name, "三哥").performClick();
        return next(partner, ContactChatActivity.class);
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_input)).setText(text);
        chat.findViewById(R.id.btSend).performClick();
    }

    /** Visibility of the spinner on the shown bubble of the text sent. */
    static int spinner(Activity chat, String text) {
        View row = row(chat, R.id.tv_right_content, text);
        return row == null ? -1 : row.findViewById(R.id.pb_loadRight_message).getVisibility();
    }

    @Test
    public void sentTextSpinsUntilConfirmedAndPartnersReplyShowsLive() throws Exception {
        TestSupport.Peer lisi = TestSupport.peer("lisi", "ls123456");
        MainActivity main = signIn("zhangsan", "zs123456");
        main.openChat(LISI, null);
        ContactChatActivity chat = next(main, ContactChatActivity.class);
        chat.findViewById(R.id.iv_emoji).performClick();
        ((GridView) ((ViewGroup) chat.findViewById(R.id.vp_emoji)).getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals(new String(Character.toChars(0x1F600)), ((EditText) chat.findViewById(R.id.et_input)).getText().toString());

        send(chat, "你好");
        TestSupport.waitFor(() -> lisi.frames.stream().anyMatch(f -> "RECEIVE".equals(f.get("type").getAsString())
                && f.get("body").getAsString().contains("你好")), 5000);
        TestSupport.waitFor(() -> spinner(chat, "你好") == View.GONE, 5000);

        // the bubble is drawn at once, before the server's confirmation (about 300 ms later) clears its spinner
        send(chat, "在吗");
        assertEquals(View.VISIBLE, lastBubble(chat).findViewById(R.id.pb_loadRight_message).getVisibility());
        TestSupport.waitFor(() -> spinner(chat, "在吗") == View.GONE, 5000);

        lisi.sendText(1, 0, "收到");
        TestSupport.waitFor(() -> row(chat, R.id.tv_left_content, "收到") != null, 5000);
        lisi.close();
    }

    @Test
    public void chosenPictureIsUploadedAndPartnerDownloadsItAtNextLogIn() throws Exception {
        MainActivity main = signIn("zhangsan", "zs123456");
        main.openChat(LISI, null);
        ContactChatActivity chat = next(main, ContactChatActivity.class);
        choosePicture(chat, picture(chat, "photo.png"));
        assertEquals(View.GONE, lastBubble(chat).findViewById(R.id.pb_load).getVisibility());

        TestSupport.waitFor(() -> TestSupport.server.heldFor(2).contains("photo.png"), 10000);
        TestSupport.waitFor(() -> ((CdMsg) DaoCdMsg.getMsgOfContact(1, 2, 0).get(0)).getSending() == 3, 5000);

        ContactChatActivity partnerChat = partnerChat(chat);
        // the received picture's spinner goes once its file is downloaded into lisi's folder
        TestSupport.waitFor(() -> lastBubble(partnerChat).findViewById(R.id.pb_load).getVisibility() == View.GONE, 10000);
    }

    @Test
    public void historyOpensAtNewest15AndADragAtTheTopLoadsOlder() throws Exception {
        TestSupport.Peer lisi = TestSupport.peer("lisi", "ls123456");
        for (int i = 1; i <= 16; i++) {
            lisi.sendText(1, 0, "消息" + i);
        }
        TestSupport.waitFor(() -> TestSupport.server.heldFor(1).contains("消息16"), 5000);
        lisi.close();
        MainActivity main = signIn("zhangsan", "zs123456");
        TestSupport.waitFor(() -> row(main, R.id.tv_name, "李四") != null, 10000);
        row(main, R.id.tv_name, "李四").performClick();
        ContactChatActivity chat = next(main, ContactChatActivity.class);
        RecyclerView.Adapter adapter = ((RecyclerView) chat.findViewById(R.id.rc_msg_list)).getAdapter();
        assertEquals(15, adapter.getItemCount());

        ListView list = rows(chat);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 250, 0));
        assertEquals(16, adapter.getItemCount());
    }

    @Test
    public void tappingAPictureBubbleOpensTheViewerAtThatPicture() throws Exception {
        MainActivity main = signIn("zhangsan", "zs123456");
        main.openChat(LISI, null);
        ContactChatActivity chat = next(main, ContactChatActivity.class);
        choosePicture(chat, picture(chat, "first.png"));
        send(chat, "看图");
        choosePicture(chat, picture(chat, "second.png"));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = rows(chat);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_right).performClick();
        ImageTouchActivity viewer = next(chat, ImageTouchActivity.class);
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_pages)).getText().toString());

        viewer.findViewById(R.id.ivAttachment).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Counts the retrievers made and not released. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retrievers extends ShadowMediaMetadataRetriever {
        static int held;

        @Implementation
        protected void __constructor__() {
            held++;
        }

        @Implementation
        protected void release() {
            held--;
        }
    }

    @Test
    @Config(shadows = Retrievers.class)
    public void viewerReleasesTheRetrieverOfAVideosCover() throws Exception {
        MainActivity main = signIn("zhangsan", "zs123456");
        main.openChat(LISI, null);
        ContactChatActivity chat = next(main, ContactChatActivity.class);
        chat.findViewById(R.id.iv_more).performClick();
        chat.findViewById(R.id.iv_photo).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(chat, "clip.mp4"))));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = rows(chat);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_right).performClick();
        next(chat, ImageTouchActivity.class);
        assertEquals(0, Retrievers.held);
    }

    /**
     * The phone's microphone: on stop() the output file holds a recording as long as the test holds the button (a WAV of
     * 3 s of silence). A clip shorter than the screen's own animations (Glide fades an icon in over 0.3 s, and
     * Robolectric's clock moves on with each frame) could end inside the idle() after a tap.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            ByteBuffer wav = ByteBuffer.allocate(44 + 48000).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + 48000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(48000);
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(wav.array());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
    }

    /** zhangsan's chat with lisi, switched to press-to-speak. */
    static ContactChatActivity voiceChat() {
        MainActivity main = signIn("zhangsan", "zs123456");
        main.openChat(LISI, null);
        ContactChatActivity chat = next(main, ContactChatActivity.class);
        chat.findViewById(R.id.iv_voice).performClick();
        return chat;
    }

    @Test
    @Config(shadows = Microphone.class)
    public void heldVoiceButtonRecordsAndSendsAndPartnerPlaysIt() throws Exception {
        ContactChatActivity chat = voiceChat();
        View voice = chat.findViewById(R.id.tv_voice);
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        long start = System.currentTimeMillis();
        // held for 3 s: recordings under 2 s are dropped as too short
        TestSupport.waitFor(() -> System.currentTimeMillis() - start > 3000, 5000);
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.waitFor(() -> TestSupport.server.heldFor(2).contains(".wav"), 10000);
        // a confirmed voice is marked sent (0), as a text is
        TestSupport.waitFor(() -> ((CdMsg) DaoCdMsg.getMsgOfContact(1, 2, 0).get(0)).getSending() == 0, 5000);

        // where lisi's phone keeps the voice it downloads, under the server's name for it
        String url = JsonParser.parseString(TestSupport.server.heldFor(2)).getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString();
        File file = new File(FileBase.saveVoicePath + FileBase.getFolderName(LISI) + "/" + url);
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        ContactChatActivity partnerChat = partnerChat(chat);
        TestSupport.waitFor(() -> file.length() == 44 + 48000, 10000);
        ListView list = rows(partnerChat);
        View bubble = list.getChildAt(list.getChildCount() - 1);
        assertNotNull(bubble.findViewById(R.id.ll_voice_left));
        bubble.findViewById(R.id.tv_left_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioRecoderUtils.player.isPlaying());
    }

    /** A voice of the chat between zhangsan (1) and lisi (2), stored as received or as confirmed. */
    static CdMsg voice(int uuid, int send, int receive) {
        return new CdMsg(null, new Date(System.currentTimeMillis() - 60000 + uuid * 1000L), uuid, send, receive, uuid + ".wav",
                1, uuid + ".wav", 0, 0, 1, 1, 0, 0, 0, 0, 0, 0);
    }

    static AnimationDrawable animation(ListView list, int row, int id) {
        return (AnimationDrawable) list.getChildAt(row).findViewById(id).getBackground();
    }

    @Test
    public void tapsAfterAVoicePlayedToItsEndStopOrPlayTheTappedBubble() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = signIn("zhangsan", "zs123456");
        DaoCdMsg.Save(voice(1, 2, 1));
        DaoCdMsg.Save(voice(2, 2, 1));
        DaoCdMsg.Save(voice(3, 1, 2));
        main.openChat(LISI, null);
        ListView list = rows(next(main, ContactChatActivity.class));
        list.getChildAt(0).findViewById(R.id.tv_left_content).performClick();
        list.getChildAt(1).findViewById(R.id.tv_left_content).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the second voice has ended; the first bubble still animates, and a tap stops it
        list.getChildAt(0).findViewById(R.id.tv_left_content).performClick();
        assertFalse(animation(list, 0, R.id.ll_voice_left).isRunning());
        list.getChildAt(2).findViewById(R.id.tv_right_content).performClick();
        assertTrue(animation(list, 2, R.id.ll_voice_right).isRunning());
        assertFalse(animation(list, 0, R.id.ll_voice_left).isRunning());
    }

    @Test
    public void aPressRightAfterAReleaseTimesOnlyItself() throws Exception {
        ContactChatActivity chat = voiceChat();
        View voice = chat.findViewById(R.id.tv_voice);
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        // released far above the button within the ticker's 100 ms: cancelled, then pressed again at once
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -500, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        long start = System.currentTimeMillis();
        TestSupport.waitFor(() -> System.currentTimeMillis() - start > 1300, 3000);
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // the ticker's last tick lands in this test, while its listener still exists
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partnersIconAtAFullAddressIsDownloadedAndShown() throws Exception {
        TestSupport.Peer zhangsan = TestSupport.peer("zhangsan", "zs123456");
        zhangsan.sendText(3, 0, "看头像");
        TestSupport.waitFor(() -> TestSupport.server.heldFor(3).contains("看头像"), 5000);
        zhangsan.close();
        MainActivity main = signIn("wangwu", "ww123456");
        TestSupport.waitFor(() -> row(main, R.id.tv_name, "三哥") != null, 10000);
        // the server's "<size>/icon.png" given as "<size>/https://.../icon.png"
        String info = zhangsan.contact.getAsJsonObject("user").get("iconInfo").getAsString();
        String atAddress = info.replace("/", "/https://files.valvotix.example/icons/");
        main.openChat(FileBase.fromJsonString(zhangsan.contact.toString().replace(info, atAddress), Contact.class), null);
        ContactChatActivity chat = next(main, ContactChatActivity.class);
        TestSupport.waitFor(() -> lastBubble(chat).findViewById(R.id.tv_left_shortname).getVisibility() == View.GONE, 10000);
    }
}
