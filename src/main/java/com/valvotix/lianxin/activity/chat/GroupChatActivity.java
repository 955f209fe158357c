/*
 * Shows one group's conversation. It reads the contact and group passed in the intent, loads the
 * group's stored messages into cells for a RecyclerView adapter, and on resume registers itself as
 * MainService.serverInterface, so that server callbacks for received messages, send status and
 * finished downloads arrive here. msgs holds the loaded CdMsg list and is also published as
 * ImageTouchActivity.messages; cellList holds the cells the adapter shows. Older messages are
 * paged in 15 at a time when the user drags at the top of the list. Sent text, voice, image and
 * video messages go through DaoCdMsg or SendMsg, are appended as right-side cells and scrolled
 * into view, and sender contacts are cached per group in iconMap, which is saved through FileBase.
 */
package com.valvotix.lianxin.activity.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvotix.lianxin.ContextUtil;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.activity.base.ChatBaseActivity;
import com.valvotix.lianxin.activity.image.ImageTouchActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.RVChatAdapter;
import com.valvotix.lianxin.common.cell.RVBaseCell;
import com.valvotix.lianxin.common.cell.RightImageCell;
import com.valvotix.lianxin.common.cell.RightTextCell;
import com.valvotix.lianxin.common.cell.RightVideoCell;
import com.valvotix.lianxin.common.cell.RightVoiceCell;
import com.valvotix.lianxin.common.dao.DaoCdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.override.AndroidBug5497Workaround;
import com.valvotix.lianxin.common.voice.AudioRecoderUtils;
import com.valvotix.lianxin.myInterface.ServerInterface;
import com.valvotix.lianxin.service.MainService;
import com.valvotix.lianxin.websocket.WssContact;
import com.valvotix.lianxin.websocket.send.SendMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatActivity extends ChatBaseActivity implements ServerInterface, View.OnClickListener, TextWatcher {
    private static final String TAG = GroupChatActivity.class.getSimpleName();
    /**
     * Number of older pages already requested. The offset passed to getMsgOfGroup is count*15, so
     * the first drag asks for offset 15 after the initial load at offset 0.
     */
    private int count=0;
    private List msgs;
    /**
     * Cleared once a page comes back empty or with fewer than 15 messages; after that, dragging no
     * longer queries the DAO.
     */
    private boolean canLoad=true;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Contact> contactMap = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Map<Integer, Contact>> iconMap = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        group = (Group) getIntent().getSerializableExtra("group");
        // The current contact is stored as JSON through FileBase before any view is built.
        FileBase.saveContact(toJsonString(contact));
        initName(group);
        // If the stored map cannot be read (null), it starts empty, and a group with no entry gets
        // a new empty contactMap. group must be non-null here because group.getId() is called,
        // even though initName handles a null group.
        iconMap=FileBase.iconMapFromJsonString(FileBase.getIconMap());
        if (iconMap!=null){
            contactMap=iconMap.get(group.getId());
            if (contactMap==null){
                contactMap=new HashMap<>();
            }}
        else {
            iconMap=new HashMap<>();
        }
        // initView runs after contactMap is ready, because queueAddItem reads it while building
        // the first cells.
        initView();
        AndroidBug5497Workaround.assistActivity(this);
        initVoice();
    }

    @Override
    public void startLoading() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "正在加载");
        // The other callback slots are cleared and this activity is set, so MainService callbacks
        // reach this screen while it is in the foreground.
        MainService.mainActivityInterface = null;
        MainService.loginInterface = null;
        MainService.serverInterface = this;
        // The JWT token is queried over the websocket only when isNeedToken() is true and the
        // connection exists.
        send();
    }

    @Override
    public void refreshImg(CdMsg cdMsg) {
        // getIndex returns -1 when the message is not in msgs. In that case the next download
        // starts without any redraw; otherwise refreshImg(index, false) redraws the row and then
        // continues with downLoadImg.
        int index = getIndex(msgs, cdMsg);
        if (index == -1) {
            downLoadImg();
            return;
        }
        refreshImg(index, false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is static and shared, so it is released and nulled here; later code that
        // checks it for null will not reuse a released player.
        if (AudioRecoderUtils.player != null) {
            AudioRecoderUtils.player.release();
            AudioRecoderUtils.player = null;
        }
    }

    @Override
    public void saveContact(Contact nContact) {
        // The first contact stored under an id is kept, and a duplicate id does not replace it.
        // The whole iconMap is rewritten even when nothing new was added.
        Contact c=contactMap.get(nContact.getId());
        if (c==null){
            contactMap.put(nContact.getId(),nContact);
        }
        iconMap.put(group.getId(),contactMap);
        FileBase.saveIconMap(FileBase.toJsonString(iconMap));
    }

    @Override
    public void sendVoice(final CdMsg msg) {
        // The message is stored under the group id and sender id, and initCdMsgTime gets msgs
        // before the cell is appended. The cell gets the current contact in both contact
        // arguments.
        DaoCdMsg.sendGroupMsg(group.getId(),msg, contact.getId());
        initCdMsgTime(msgs, msg);
        RVChatAdapter rvChatAdapter = (RVChatAdapter) rcMsgList.getAdapter();
        if (rvChatAdapter != null) {
            cellList.add(new RightVoiceCell(msg, contact, contact, ContextUtil.getContext()));
            rvChatAdapter.notifyItemInserted(cellList.size() - 1);
        }
        // Scrolling is skipped when the list is empty, which avoids scrolling to position -1.
        if (cellList != null && cellList.size() > 0) {
            rcMsgList.scrollToPosition(cellList.size() - 1);
        }
    }

    @Override
    public void sendImage(CdMsg msg) {
        // Same flow as sendVoice, but it uses an image cell that also receives this activity.
        DaoCdMsg.sendGroupMsg(group.getId(),msg, contact.getId());
        initCdMsgTime(msgs, msg);
        RVChatAdapter rvChatAdapter = (RVChatAdapter) rcMsgList.getAdapter();
        if (rvChatAdapter != null) {
            cellList.add(new RightImageCell(msg, contact, contact, ContextUtil.getContext(), this));
            rvChatAdapter.notifyItemInserted(cellList.size() - 1);
        }
        if (cellList != null && cellList.size() > 0) {
            rcMsgList.scrollToPosition(cellList.size() - 1);
        }
    }

    @Override
    public void sendVideo(CdMsg msg) {
        // Same flow as sendImage, but with a video cell.
        DaoCdMsg.sendGroupMsg(group.getId(),msg, contact.getId());
        initCdMsgTime(msgs, msg);
        RVChatAdapter rvChatAdapter = (RVChatAdapter) rcMsgList.getAdapter();
        if (rvChatAdapter != null) {
            cellList.add(new RightVideoCell(msg, contact, contact, ContextUtil.getContext(), this));
            rvChatAdapter.notifyItemInserted(cellList.size() - 1);
        }
        if (cellList != null && cellList.size() > 0) {
            rcMsgList.scrollToPosition(cellList.size() - 1);
        }
    }

    @Override
    public void sendVoiceAfter(String msgJson){
        // msgJson is parsed into a list of CdMsg. The calling thread sleeps 300 ms before the
        // status is written to the DAO and then to the visible cells; only an interrupt during
        // that sleep is caught.
        if (isEmpty(msgJson)) {
            return;
        }
        try {
            List<CdMsg> cdMsgs = FileBase.listFromJsonString(msgJson, CdMsg.class);
            Thread.sleep(300);
            DaoCdMsg.updateMsgStatus(cdMsgs, contact.getId());
            updateMsgStatus(cdMsgs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshIcon(Contact contact) {
        // Each row that shows this contact's icon is redrawn without starting an image download
        // (isIcon true). downLoadIcon runs in both branches, so the icon downloads continue
        // whether or not a row matched.
        List<Integer> integerList = getIndex(msgs, contact);
        if (integerList == null || integerList.size() == 0) {
            downLoadIcon();
        } else {
            for (Integer index : integerList) {
                refreshImg(index, true);
            }
            downLoadIcon();
        }
    }

    /**
     * A row is redrawn only when it lies between the first and last visible positions, or when it
     * is exactly two before the last visible one. Example: first 5, last 6, position 4 is outside
     * the range but 6 − 4 = 2, so it is still notified. Unless isIcon is set, downLoadImg is then
     * called for the next file.
     */
    void refreshImg(int position, boolean isIcon) {
        if (rcMsgList == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = rcMsgList.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int lastItemPosition = linearManager.findLastVisibleItemPosition();
            int firstItemPosition = linearManager.findFirstVisibleItemPosition();
            System.out.println(lastItemPosition + "   " + firstItemPosition + " " + position);
            if (firstItemPosition <= position && position <= lastItemPosition) {
                Log.v("file", "下载完文件更新 messageDia");
                RVChatAdapter chatAdapter = (RVChatAdapter) rcMsgList.getAdapter();
                if (chatAdapter != null) {
                    chatAdapter.notifyItemChanged(position);
                }
            } else if (lastItemPosition - position == 2) {
                Log.v("file", "下载完文件更新 messageDia");
                RVChatAdapter chatAdapter = (RVChatAdapter) rcMsgList.getAdapter();
                if (chatAdapter != null) {
                    chatAdapter.notifyItemChanged(position);
                }
            }
        }
        if (isIcon) {
            return;
        }
        downLoadImg();
    }

    void initName(Group group) {
        // A null group gets a fixed placeholder title instead of a name.
        if (group == null) {
            hideSystemUI("暂无", true);
            return;
        }
        hideSystemUI(group.getName(), true);
    }

    @Override
    public void initView() {
        et_input = findViewById(R.id.et_input);
        rcMsgList = findViewById(R.id.rc_msg_list);
        // The order matters: the list is set up and given its scroll listener, the first page
        // (offset 0) is loaded into cellList, the adapter is attached, and then the list scrolls
        // to the last cell.
        initRecycleView(rcMsgList,this);
        setScrollListener();
        msgs = DaoCdMsg.getMsgOfGroup(contact.getId(), group.getId(), 0);
        queueAddItem(cellList, msgs, true, false,contactMap);
        RVChatAdapter chatAdapter = new RVChatAdapter(cellList);
        rcMsgList.setAdapter(chatAdapter);
        rcMsgList.scrollToPosition(cellList.size() - 1);
        initViewPage();
        setEditTextListener(this);
        // The list height is read right after setContentView; its value depends on whether layout
        // has run yet.
        rcHeight = rcMsgList.getHeight();
        // 给图片查看类设置图片队列，方便查询图片之间的切换
        ImageTouchActivity.messages=msgs;
    }

    void setScrollListener() {
        if (rcMsgList == null) {
            return;
        }
        // Only drag starts are handled. If the top row is not visible, a drag just closes the
        // keyboard and the emoji and more panels; older messages load only when position 0 is
        // visible.
        rcMsgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && firstItemPosition != 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // 隐藏软键盘
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
                        }
                        findViewById(R.id.vp_emoji).setVisibility(View.GONE);
                        findViewById(R.id.vp_more).setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rcMsgList.getLayoutParams();
                        // The list's layout weight is set back to 1 so it fills the space the
                        // panels had taken.
                        layoutParams.weight = 1;
                        return;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && canLoad) {
                        count++;
                        // count is raised before the query: the first load asks for offset 15, the
                        // second for 30.
                        List m=DaoCdMsg.getMsgOfGroup(contact.getId(),group.getId(),count*15);
                        if (m==null|| m.size()==0){
                            canLoad =false;
                            return;
                        }
                        // A short page is still shown, but it marks the end of the history so
                        // later drags stop querying.
                        if (m.size()<15){
                            canLoad =false;
                        }
                        // Older messages go to the front of msgs and the image viewer list is
                        // updated; their cells are built separately and handed to the adapter
                        // through setLoadMoreData.
                        msgs.addAll(0,m);
                        ImageTouchActivity.messages=msgs;
                        List<RVBaseCell> cells=new ArrayList<>();
                        queueAddItem(cells, m,true, false,contactMap);
                        RVChatAdapter rvChatAdapter= (RVChatAdapter) rcMsgList.getAdapter();
                        if (rvChatAdapter!=null){
                            rvChatAdapter.setLoadMoreData(cells);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void send() {
        try {
            // Any exception while requesting the token is printed and otherwise ignored.
            if (isNeedToken()) {
                if (MainService.wssContact != null) {
                    MainService.wssContact.send(WssContact.queryJwtToken(contact));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; every item returns true, so it counts as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) finishes the activity; the event is still
        // passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void stopLoading() {
        // Hides the view with id ll_load.
        findViewById(R.id.ll_load).setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSend:
                // 点击发送按钮
                if (et_input == null) {
                    Log.v(TAG, "获取发送信息失败---contact");
                    return;
                }
                // The trimmed input is sent to the group. The send button is only visible when the
                // trimmed text is not empty (see onTextChanged).
                CdMsg msg=SendMsg.sendGroupMsg(et_input.getText().toString().trim(), contact,group);
                initCdMsgTime(msgs, msg);
                RVChatAdapter rvChatAdapter = (RVChatAdapter) rcMsgList.getAdapter();
                if (rvChatAdapter != null) {
                    cellList.add(new RightTextCell(msg, contact, contact, ContextUtil.getContext()));
                    rvChatAdapter.notifyItemInserted(cellList.size() - 1);
                }
                if (cellList != null && cellList.size() > 0) {
                    rcMsgList.scrollToPosition(cellList.size() - 1);
                }
                et_input.getText().clear();
                break;
            case R.id.iv_emoji:
                et_input.clearFocus();
                Log.v(TAG, "" + findViewById(R.id.rc_msg_list).getHeight());
                // 点击表情按钮：隐藏键盘并显示表情面板
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                lockEmojiHeight(findViewById(R.id.rc_msg_list));
                View view = this.getWindow().peekDecorView();
                if (null != view) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputmanger != null) {
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                findViewById(R.id.vp_emoji).setVisibility(View.VISIBLE);
                break;
            case R.id.iv_more:
                et_input.clearFocus();
                Log.v(TAG, "" + findViewById(R.id.rc_msg_list).getHeight());
                // 点击+按钮
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                lockMoreHeight(findViewById(R.id.rc_msg_list));
                View v2 = this.getWindow().peekDecorView();
                if (null != v2) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputmanger != null) {
                        inputmanger.hideSoftInputFromWindow(v2.getWindowToken(), 0);
                    }
                }
                findViewById(R.id.vp_more).setVisibility(View.VISIBLE);
                break;
            case R.id.iv_voice:
                // 发送语音
                showVoiceBt();
                break;
            case R.id.iv_photo:
                // 发送视频
                addVideo();
                break;
            case R.id.iv_picture:
                // 发送图片
                addPicture();
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-blank text swaps the more button for the send button; blank or whitespace-only text
        // swaps them back.
        if (!isEmpty(s.toString().trim())) {
            findViewById(R.id.iv_more).setVisibility(View.GONE);
            findViewById(R.id.btSend).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
            findViewById(R.id.btSend).setVisibility(View.GONE);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void updateMsgStatus(List<CdMsg> cdMsgs) {
        // For each updated message, the cell with the same uuid is found and its index i is
        // counted, including cells without data. A null entry ends processing of the rest of the
        // list, and only the first matching cell is changed.
        for (CdMsg msg: cdMsgs) {
            if (msg==null){
                return;
            }
            int i = 0;
            for (RVBaseCell rvBaseCell : cellList) {
                if (rvBaseCell.mData == null) {
                    i++;
                    continue;
                }
                if (((CdMsg) rvBaseCell.mData).getUuid() == msg.getUuid()) {
                    // Attachments whose content contains ".mp4" or is an image get sending state
                    // 3; every other message gets 0.
                    if (msg.getAttachment()==1&&(msg.getContent().contains(".mp4")|| FileBase.isImage(msg.getContent()))){
                        ((CdMsg) rvBaseCell.mData).setSending(3);
                    }else {
                        ((CdMsg) rvBaseCell.mData).setSending(0);
                    }
                    RVChatAdapter chatAdapter = (RVChatAdapter) rcMsgList.getAdapter();
                    if (chatAdapter != null) {
                        chatAdapter.notifyItemChanged(i);
                    }
                    break;
                }
                i++;
            }
        }
    }


    @Override
    public void receiveMsg(List<CdMsg> cdMsgs) {
        // Nothing happens for an empty or null batch, or when msgs is not loaded yet. The local
        // count shadows the paging field.
        if (cdMsgs == null || cdMsgs.size() == 0 || msgs == null) {
            return;
        }
        int count = 0;
        for (CdMsg cdMsg : cdMsgs) {
            // 属于当前群的消息
            if (cdMsg.getGroup() == 1 && group.getId() == cdMsg.getReceive_id()) {
                count++;
                initCdMsgTime(msgs, cdMsg);
            }
        }
        // When no message belongs to this group, each message raises the badges instead and no
        // cells are added.
        if (count == 0) {
            for (CdMsg cdMsg : cdMsgs) {
                badgeAdd();
                msgBadgeAdd(cdMsg);
            }
            return;
        }
        List<RVBaseCell> cells = new ArrayList<>();
        // Cells are built from the whole batch, and the batch is dropped if queueAddItem produces
        // no cells. Scrolling is posted to the handler through LoadView after the adapter receives
        // the cells.
        queueAddItem(cells, cdMsgs, true, true,contactMap);
        if (cells.size()==0){
            return;
        }
        RVChatAdapter rvChatAdapter = (RVChatAdapter) rcMsgList.getAdapter();
        if (rvChatAdapter != null) {
            rvChatAdapter.setReceiveMsg(cells);
            handler.post(new LoadView());
        }
        ImageTouchActivity.messages=msgs;
    }

    @Override
    public void quitApp() {
        // quit is called with true.
        quit(true);
    }

    @Override
    public void loadView() {
        // Scrolls to the adapter's last item; it does nothing when the list or its adapter is
        // missing.
        if (rcMsgList == null) {
            return;
        }
        RVChatAdapter rvChatAdapter = (RVChatAdapter) rcMsgList.getAdapter();
        if (rvChatAdapter != null) {
            rcMsgList.scrollToPosition(rvChatAdapter.getItemCount() - 1);
        }
    }
}
