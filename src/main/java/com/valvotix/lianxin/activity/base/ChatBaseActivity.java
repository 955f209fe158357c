/*
 * Shared base for the one-to-one and group chat screens. queueAddItem turns messages into
 * right-side cells (own) or left-side cells, and queues attachments and avatars that are not yet
 * on the device. Each queue runs one background download at a time and posts refreshImg or
 * refreshIcon to the main thread when it finishes; its loading flag stays set until downLoadImg or
 * downLoadIcon is called again and finds the queue empty. Picked images and videos and recorded
 * voice become sending messages: a subclass hook shows them, then a background upload runs whose
 * reply goes to sendVoiceAfter. Every transfer first waits briefly for a valid token.
 */
package com.valvotix.lianxin.activity.base;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvotix.lianxin.ContextUtil;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.activity.image.ImageTouchActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.Message;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.EmojiUtils;
import com.valvotix.lianxin.common.cell.LeftImageCell;
import com.valvotix.lianxin.common.cell.LeftTextCell;
import com.valvotix.lianxin.common.cell.LeftVideoCell;
import com.valvotix.lianxin.common.cell.LeftVoiceCell;
import com.valvotix.lianxin.common.cell.RVBaseCell;
import com.valvotix.lianxin.common.cell.RightImageCell;
import com.valvotix.lianxin.common.cell.RightTextCell;
import com.valvotix.lianxin.common.cell.RightVideoCell;
import com.valvotix.lianxin.common.cell.RightVoiceCell;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.fileManage.FileDown;
import com.valvotix.lianxin.common.override.PressToSpeakListener;
import com.valvotix.lianxin.common.voice.AudioRecoderUtils;
import com.valvotix.lianxin.http.HttpBase;
import com.valvotix.lianxin.http.HttpMsg;
import com.valvotix.lianxin.myInterface.ImageInterface;
import com.valvotix.lianxin.service.MainService;
import com.valvotix.lianxin.websocket.WssBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 单聊和群聊页面的公共部分: 消息单元, 附件与头像的下载队列, 表情和更多面板, 发送图片/视频/语音
 */
public abstract class ChatBaseActivity extends BaseActivity implements ImageInterface {

    /**
     * Request codes for the pickers started by addPicture and addVideo; onActivityResult ignores
     * any other code.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_VIDEO = 2;
    /**
     * 与上一条消息相隔不到 5 分钟时不显示时间
     */
    private static final long SHOW_TIME_SPAN = 5 * 60 * 1000;
    /**
     * JWT token 的有效期
     */
    private static final long TOKEN_LIFETIME = 30 * 60 * 1000;
    /**
     * 表情面板每页 3 行 7 列
     */
    private static final int EMOJI_COLUMNS = 7;
    /**
     * 21 is 3 rows of EMOJI_COLUMNS, so every full page fills whole rows; changing one of the two
     * values without the other leaves a partial last row on each page.
     */
    private static final int EMOJI_PAGE_SIZE = 21;

    protected Contact receiveContact;//聊天对象
    /**
     * newFileMsg treats a non-null group as a group chat and otherwise dereferences
     * receiveContact, so one of the two must be set before any file is sent.
     */
    protected Group group;//聊天的群
    protected EditText et_input;
    protected RecyclerView rcMsgList;
    protected List<RVBaseCell> cellList = new ArrayList<>();
    protected int rcHeight;

    /**
     * 待下载的附件和头像, 一次下载一个, 下完由 refreshImg / refreshIcon 接着下一个
     */
    private final LinkedList<CdMsg> imgQueue = new LinkedList<>();
    private final LinkedList<Contact> iconQueue = new LinkedList<>();
    /**
     * Each flag is true while a download from its queue is in flight, and it is only read or
     * written under that queue's lock, so two queueAddItem calls cannot start two downloads from
     * one queue.
     */
    private boolean isImgLoading = false;
    private boolean isIconLoading = false;

    /**
     * 附件下载完成
     */
    public abstract void refreshImg(CdMsg msg);

    /**
     * 缓存群成员
     */
    public abstract void saveContact(Contact contact);

    /**
     * sendVoice, sendImage and sendVideo receive the new sending message before its upload starts,
     * so the subclass can show it at once.
     */
    public abstract void sendVoice(CdMsg msg);

    public abstract void sendImage(CdMsg msg);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service's listener is static: it lets go of this screen unless another took it over.
        if (MainService.serverInterface == this) {
            MainService.serverInterface = null;
        }
    }

    public abstract void sendVideo(CdMsg msg);

    /**
     * 附件上传后服务器的回复(已保存的消息列表的 JSON)
     */
    public abstract void sendVoiceAfter(String msgJson);

    /**
     * 头像下载完成
     */
    public abstract void refreshIcon(Contact contact);

    /**
     * Sets a fixed size because new messages do not change the list's own size, which lets
     * RecyclerView skip relayouts of its parent.
     */
    public void initRecycleView(RecyclerView rc_msglist, Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rc_msglist.setHasFixedSize(true);
        rc_msglist.setLayoutManager(layoutManager);
        rc_msglist.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 为每条消息建一个单元: 自己的在右, 别人的在左; 按附件和内容分文字, 图片, 语音(.wav), 视频(.mp4)。
     * 本机还没有的附件和头像加入下载队列。
     *
     * @param isReceive  收到的一批消息里可能有别的聊天的, 跳过它们
     * @param contactMap 群里已缓存的成员
     */
    public void queueAddItem(List<RVBaseCell> cells, List msgs, boolean isGroup, boolean isReceive, Map<Integer, Contact> contactMap) {
        if (msgs == null) {
            return;
        }
        Context context = ContextUtil.getContext();
        // Each element is cast to CdMsg, so msgs may hold nothing else.
        for (Object o : msgs) {
            CdMsg msg = (CdMsg) o;
            // Messages from other chats are dropped before any cell or download is added for them.
            if (isReceive && !isThisChat(msg, isGroup)) {
                continue;
            }
            // A message is mine when its sender id equals the logged-in user's id. In a group,
            // getSender can return null for an unknown member; the left cell then gets no contact
            // and the avatar step is skipped.
            boolean isMine = msg.getSend_id() == contact.getId();
            Contact other = isMine ? contact : getSender(msg, isGroup, contactMap);
            cells.add(getCell(msg, other, isMine, context));

            if (msg.getAttachment() == 1 && !isOnDevice(msg, context)) {
                synchronized (imgQueue) {
                    imgQueue.add(msg);
                }
            }
            // An avatar is queued only when the sender has icon info and
            // FileBase.isIconSizeCorrect does not accept the local file.
            if (other != null && other.getUser() != null && !isEmpty(other.getUser().getIconInfo())
                    && !FileBase.isIconSizeCorrect(other, context)) {
                addIconQueue(other);
            }
        }
        // 队列没在下载时启动它
        boolean startImg;
        boolean startIcon;
        // The check and the setting of the flag share one lock, so of two callers only the one
        // that sets the flag starts the chain; the download is started after the lock is released.
        synchronized (imgQueue) {
            startImg = !isImgLoading && !imgQueue.isEmpty();
            isImgLoading = isImgLoading || startImg;
        }
        synchronized (iconQueue) {
            startIcon = !isIconLoading && !iconQueue.isEmpty();
            isIconLoading = isIconLoading || startIcon;
        }
        if (startImg) {
            downLoadImg();
        }
        if (startIcon) {
            downLoadIcon();
        }
    }

    /**
     * Example: user 7 chatting with 9 accepts 7→9 and 9→7 but not 9→8. A group message must carry
     * group flag 1 and this group's id as its receive id.
     */
    private boolean isThisChat(CdMsg msg, boolean isGroup) {
        if (msg == null) {
            return false;
        }
        if (isGroup) {
            return msg.getGroup() == 1 && group != null && msg.getReceive_id() == group.getId();
        }
        return msg.getGroup() == 0 && receiveContact != null
                && ((msg.getSend_id() == contact.getId() && msg.getReceive_id() == receiveContact.getId())
                || (msg.getSend_id() == receiveContact.getId() && msg.getReceive_id() == contact.getId()));
    }

    /**
     * 发送人: 单聊为聊天对象; 群聊先找已缓存的成员, 再找保存的群成员并缓存
     */
    private Contact getSender(CdMsg msg, boolean isGroup, Map<Integer, Contact> contactMap) {
        if (!isGroup) {
            return receiveContact;
        }
        // On a cache miss, the stored group members are parsed from JSON each time. The result is
        // null when the member is in neither place.
        Contact sender = contactMap == null ? null : contactMap.get(msg.getSend_id());
        if (sender != null) {
            return sender;
        }
        Map<Integer, Map<Integer, Contact>> groupContacts = FileBase.groupContactsFromJsonString(FileBase.getGroupContacts());
        if (groupContacts != null && groupContacts.get(group.getId()) != null) {
            sender = groupContacts.get(group.getId()).get(msg.getSend_id());
        }
        if (sender != null) {
            saveContact(sender);
        }
        return sender;
    }

    private RVBaseCell getCell(CdMsg msg, Contact other, boolean isMine, Context context) {
        // A null content is treated as empty. The order of the checks matters: a case-insensitive
        // .wav suffix means voice; .mp4 anywhere in the content, matched case-sensitively, means
        // video; then FileBase.isImage decides image. Everything else, including other attachment
        // types, becomes a text cell. Example: "a.MP4" is not a video and becomes an image cell
        // only if isImage accepts it.
        String content = msg.getContent() == null ? "" : msg.getContent();
        if (msg.getAttachment() == 1 && content.toLowerCase().endsWith(".wav")) {
            if (isMine) {
                return new RightVoiceCell(msg, contact, contact, context);
            }
            return new LeftVoiceCell(msg, other, contact, context);
        }
        if (msg.getAttachment() == 1 && content.contains(".mp4")) {
            if (isMine) {
                return new RightVideoCell(msg, contact, contact, context, this);
            }
            return new LeftVideoCell(msg, other, contact, context, this);
        }
        if (msg.getAttachment() == 1 && FileBase.isImage(content)) {
            if (isMine) {
                return new RightImageCell(msg, contact, contact, context, this);
            }
            return new LeftImageCell(msg, other, contact, context, this);
        }
        if (isMine) {
            return new RightTextCell(msg, contact, contact, context);
        }
        return new LeftTextCell(msg, other, contact, context);
    }

    /**
     * 附件已在本机: 本机发出还未确认的(url 为本地文件), 本机录的语音, 或已下载完整的
     */
    private boolean isOnDevice(CdMsg msg, Context context) {
        return FileBase.isMySending(msg) || FileBase.isVoiceSizeCorrect(msg) || FileBase.isFileSizeCorrect(msg, contact, context);
    }

    /**
     * Deduplicates by contact id while the contact is waiting, so a member with many messages in
     * one batch is fetched once; after it has been polled, a later batch can queue it again if the
     * file still fails the size check.
     */
    private void addIconQueue(Contact c) {
        synchronized (iconQueue) {
            for (Contact queued : iconQueue) {
                if (queued.getId() == c.getId()) {
                    return;
                }
            }
            iconQueue.add(c);
        }
    }

    /**
     * 下载队列中的下一个附件, 完成后在主线程调用 refreshImg
     */
    public void downLoadImg() {
        // Polling and setting the flag together under the lock means an empty queue leaves
        // isImgLoading false, so the next queueAddItem can start the chain again.
        final CdMsg msg;
        synchronized (imgQueue) {
            msg = imgQueue.poll();
            isImgLoading = msg != null;
        }
        if (msg == null) {
            return;
        }
        // Each item gets its own thread. waitForToken can hold it for up to 5 seconds, and
        // refreshImg is posted to the main handler whatever FileDown.downLoadImg did.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForToken();
                FileDown.downLoadImg(msg, contact, ContextUtil.getContext());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshImg(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * 下载队列中的下一个头像, 完成后在主线程调用 refreshIcon
     */
    public void downLoadIcon() {
        // Same scheme as downLoadImg, for avatars: FileDown.downLoadIcon with "user", then
        // refreshIcon.
        final Contact c;
        synchronized (iconQueue) {
            c = iconQueue.poll();
            isIconLoading = c != null;
        }
        if (c == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForToken();
                FileDown.downLoadIcon(c, ContextUtil.getContext(), "user");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshIcon(c);
                    }
                });
            }
        }).start();
    }

    /**
     * 消息在列表中的位置(按 uuid), 没有时为 -1
     */
    public int getIndex(List msgs, CdMsg message) {
        // A linear scan that returns the first match; msgs may hold only CdMsg.
        if (msgs == null || message == null) {
            return -1;
        }
        for (int i = 0; i < msgs.size(); i++) {
            if (((CdMsg) msgs.get(i)).getUuid() == message.getUuid()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 该联系人发出的消息在列表中的位置
     */
    public List<Integer> getIndex(List msgs, Contact contact) {
        // Never returns null: null input or no match gives an empty list, and the indexes come out
        // in ascending order.
        List<Integer> indexes = new ArrayList<>();
        if (msgs == null || contact == null) {
            return indexes;
        }
        for (int i = 0; i < msgs.size(); i++) {
            if (((CdMsg) msgs.get(i)).getSend_id() == contact.getId()) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * 新消息与上一条相隔不久时不显示时间(showTime 1); 消息加入 msgs, 与 cellList 一一对应
     */
    @SuppressWarnings("unchecked")
    public void initCdMsgTime(List msgs, CdMsg msg) {
        if (msgs == null || msg == null) {
            return;
        }
        // Example: last message at 10:00:00 and new one at 10:04:59 is a 299,000 ms gap, under
        // 300,000, so showTime is 1; at 10:05:00 the gap equals SHOW_TIME_SPAN and showTime stays
        // 0. An empty list or a missing time on either message also keeps 0.
        msg.setShowTime(0);
        if (msgs.size() > 0) {
            CdMsg last = (CdMsg) msgs.get(msgs.size() - 1);
            if (last.getTime() != null && msg.getTime() != null
                    && msg.getTime().getTime() - last.getTime().getTime() < SHOW_TIME_SPAN) {
                msg.setShowTime(1);
            }
        }
        msgs.add(msg);
    }

    /**
     * 输入框: 文字变化交给 watcher; 点输入框时收起表情和更多面板, 换回键盘
     */
    public void setEditTextListener(TextWatcher watcher) {
        et_input.addTextChangedListener(watcher);
        // Returns false so that the EditText still handles the touch and opens the keyboard; the
        // panel logic runs only on finger-up while a panel is open.
        et_input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View vpEmoji = findViewById(R.id.vp_emoji);
                    View vpMore = findViewById(R.id.vp_more);
                    if (vpEmoji.getVisibility() == View.VISIBLE || vpMore.getVisibility() == View.VISIBLE) {
                        // 键盘弹出前保持列表高度, 面板让位给键盘
                        lockListHeight(rcMsgList);
                        vpEmoji.setVisibility(View.GONE);
                        vpMore.setVisibility(View.GONE);
                        // Adjust-resize lets the keyboard shrink the window, while the list keeps
                        // its frozen height until unlockListHeight gives its weight back 200 ms
                        // later.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        unlockListHeight(rcMsgList);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 表情面板(点选的表情插入输入框)和更多面板(图片, 视频)
     */
    public void initViewPage() {
        List<String> emojis = new ArrayList<>();
        // Walks a fixed code point range and keeps only the emojis EmojiUtils.containsKey accepts,
        // then slices them into pages of EMOJI_PAGE_SIZE. Example: 45 kept emojis make pages of
        // 21, 21 and 3.
        for (int code = 0x1F600; code <= 0x1F917; code++) {
            String emoji = new String(Character.toChars(code));
            if (EmojiUtils.containsKey(emoji)) {
                emojis.add(emoji);
            }
        }
        List<View> emojiPages = new ArrayList<>();
        for (int i = 0; i < emojis.size(); i += EMOJI_PAGE_SIZE) {
            emojiPages.add(getEmojiPage(emojis.subList(i, Math.min(i + EMOJI_PAGE_SIZE, emojis.size()))));
        }
        ViewPager vpEmoji = findViewById(R.id.vp_emoji);
        vpEmoji.setAdapter(new ViewsPagerAdapter(emojiPages));

        // 页面里的图片和视频按钮由布局的 onClick 交给本页面
        ViewPager vpMore = findViewById(R.id.vp_more);
        List<View> morePages = new ArrayList<>();
        // Inflated with attachToRoot false because the adapter adds the view itself in
        // instantiateItem.
        morePages.add(getLayoutInflater().inflate(R.layout.chat_more_page, vpMore, false));
        vpMore.setAdapter(new ViewsPagerAdapter(morePages));
    }

    private View getEmojiPage(final List<String> emojis) {
        List<CharSequence> smiles = new ArrayList<>();
        for (String emoji : emojis) {
            smiles.add(EmojiUtils.getSmiledText(this, emoji));
        }
        GridView gridView = new GridView(this);
        gridView.setNumColumns(EMOJI_COLUMNS);
        gridView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, smiles));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes this page's own sublist, so the inserted emoji matches the
                // tapped cell; the selection start is clamped to 0 because EditText reports -1
                // when there is no cursor.
                int start = Math.max(et_input.getSelectionStart(), 0);
                et_input.getText().insert(start, EmojiUtils.getSmiledText(ChatBaseActivity.this, emojis.get(position)));
            }
        });
        return gridView;
    }

    public void lockEmojiHeight(RecyclerView rc) {
        showPanel(rc, findViewById(R.id.vp_emoji), findViewById(R.id.vp_more));
    }

    public void lockMoreHeight(RecyclerView rc) {
        showPanel(rc, findViewById(R.id.vp_more), findViewById(R.id.vp_emoji));
    }

    /**
     * 键盘收起时列表先保持原高度, 面板取键盘的高度占住键盘的位置, 之后列表再按剩余空间伸缩
     */
    private void showPanel(RecyclerView rc, View panel, View otherPanel) {
        // The list is frozen before the panel is resized, so the panel does not push the list
        // around. The other panel is hidden so only one shows. A saved keyboard height of zero or
        // less leaves the panel's height unchanged, and making the panel visible is left to the
        // caller.
        lockListHeight(rc);
        otherPanel.setVisibility(View.GONE);
        int keyboardHeight = FileBase.getkeyboardHeight();
        if (keyboardHeight > 0) {
            panel.getLayoutParams().height = keyboardHeight;
        }
        unlockListHeight(rc);
    }

    private void lockListHeight(RecyclerView rc) {
        // Weight 0 with the current pixel height pins the list. The cast requires the list to sit
        // directly in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rc.getLayoutParams();
        lp.height = rc.getHeight();
        lp.weight = 0;
    }

    private void unlockListHeight(final RecyclerView rc) {
        // Weight 1 comes back after 200 ms, giving the keyboard or panel time to take its space
        // before the list again shares what is left.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) rc.getLayoutParams()).weight = 1;
                rc.requestLayout();
            }
        }, 200);
    }

    /**
     * 在文字输入和按住说话之间切换
     */
    public void showVoiceBt() {
        View tvVoice = findViewById(R.id.tv_voice);
        // Acts as a toggle. If the hold-to-talk button is showing, it returns to the text field
        // without reopening the keyboard. Otherwise it hides the keyboard and both panels and
        // gives the list its weight back at once.
        if (tvVoice.getVisibility() == View.VISIBLE) {
            tvVoice.setVisibility(View.GONE);
            et_input.setVisibility(View.VISIBLE);
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        }
        findViewById(R.id.vp_emoji).setVisibility(View.GONE);
        findViewById(R.id.vp_more).setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) rcMsgList.getLayoutParams()).weight = 1;
        et_input.setVisibility(View.GONE);
        tvVoice.setVisibility(View.VISIBLE);
    }

    /**
     * 按住说话: 录音存到 saveVoicePath 下, 录完作为语音消息发送
     */
    public void initVoice() {
        AudioRecoderUtils audioRecoderUtils = new AudioRecoderUtils(FileBase.saveVoicePath);
        audioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onStop(String filePath) {
                File file = new File(filePath);
                // 语音的 url 是相对 saveVoicePath 的文件名
                CdMsg msg = newFileMsg(file.getName(), file.getName(), (int) file.length());
                sendVoice(msg);
                upload(msg, file);
            }
        });
        TextView tvVoice = findViewById(R.id.tv_voice);
        PressToSpeakListener.inputVoice(tvVoice, findViewById(R.id.rl_anim), findViewById(R.id.tv_input),
                this, tvVoice, findViewById(R.id.rl_anim_image), findViewById(R.id.rl_cancel), audioRecoderUtils);
    }

    /**
     * 选择图片
     */
    public void addPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * 选择视频
     */
    public void addVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    /**
     * 选中的文件作为消息显示, 再上传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, missing data or an unrelated request code ends here, and nothing is
        // sent.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode != REQUEST_PICTURE && requestCode != REQUEST_VIDEO) {
            return;
        }
        // Content URIs that do not resolve to an existing file are dropped without any message.
        String path = getPath(data.getData());
        if (path == null || !new File(path).isFile()) {
            return;
        }
        File file = new File(path);
        // Unlike voice messages, url here is the full local path rather than just the file name.
        CdMsg msg = newFileMsg(file.getName(), file.getPath(), (int) file.length());
        if (requestCode == REQUEST_PICTURE) {
            sendImage(msg);
        } else {
            sendVideo(msg);
        }
        upload(msg, file);
    }

    /**
     * A file: URI carries the path directly; any other URI is queried for the MediaStore DATA
     * column, first row only. Returns null when the provider gives no cursor or no rows, and the
     * cursor is closed once it has been obtained.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * 附件消息: content 为文件名, url 为本地位置, 发送中
     */
    private CdMsg newFileMsg(String content, String url, int size) {
        // The receiver is the group's id when group is set and otherwise receiveContact's id, and
        // the group flag follows the same test; the other numeric arguments are the same for every
        // file message.
        return new CdMsg(null,
                new Date(),
                WssBase.getUUID(),
                contact.getId(),
                group != null ? group.getId() : receiveContact.getId(),
                content,
                1,
                url,
                size,
                group != null ? 1 : 0,
                1,
                contact.getId(),
                0,
                1,
                0,
                0,
                1,
                0
        );
    }

    /**
     * 在后台线程上传附件, 服务器的回复交给 sendVoiceAfter
     */
    private void upload(final CdMsg msg, final File file) {
        // Starts a new thread for every upload. sendVoiceAfter is called on that thread, not the
        // main thread, so subclasses must post any view work. The message goes as JSON of a
        // Message wrapper, together with the file and its name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForToken();
                String result = HttpMsg.add(contact.getId(), toJsonString(new Message(msg)), file, file.getName());
                sendVoiceAfter(result);
            }
        }).start();
    }

    /**
     * 文件传输要带 JWT token; 登录后第一次打开聊天时 token 在 onResume 才去取, 在后台线程等它到达(最多 5 秒)
     */
    private void waitForToken() {
        // Polls every 100 ms at most 50 times (50 × 100 ms = 5 s), then lets the caller go ahead
        // even if there is still no token. It sleeps, so it must not run on the main thread, and
        // an interrupt ends the wait early.
        try {
            for (int i = 0; i < 50 && isNeedToken(); i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有 JWT token, 或它已过期
     */
    public boolean isNeedToken() {
        // saveTime is a millisecond timestamp held as text. Example: a token saved 31 minutes ago
        // gives 1,860,000 > 1,800,000 and counts as expired. A non-numeric saveTime throws
        // NumberFormatException.
        String saveTime = HttpBase.getSaveTime();
        if (isEmpty(HttpBase.getJwtToken()) || isEmpty(saveTime)) {
            return true;
        }
        return new Date().getTime() - Long.parseLong(saveTime) > TOKEN_LIFETIME;
    }

    /**
     * 查看图片或视频
     */
    @Override
    public void showImage(CdMsg cdmsg) {
        // The message travels as JSON text and the contact as a Serializable extra.
        Intent intent = new Intent(this, ImageTouchActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("message", toJsonString(cdmsg));
        startActivity(intent);
    }

    /**
     * Pages are fixed views built up front: instantiateItem adds the same instance again and
     * destroyItem removes it, so a page keeps its state between visits. isViewFromObject compares
     * by identity because each view is its own key.
     */
    private static class ViewsPagerAdapter extends PagerAdapter {
        private List<View> views;

        ViewsPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
