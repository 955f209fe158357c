/*
 * A one-to-one chat screen between the user in the "contact" extra and the peer in
 * "receiveContact". It loads the newest page of stored messages from DaoCdMsg into msgs and into
 * the inherited cellList shown by an RVChatAdapter. On each resume it registers itself as
 * MainService.serverInterface, so service callbacks such as receiveMsg, updateMsgStatus,
 * refreshImg, refreshIcon and sendVoiceAfter reach this screen. Each outgoing text, voice, image
 * or video is stored, passed to initCdMsgTime with msgs, appended as a right-side cell and
 * scrolled into view. Dragging while the first row is visible pages in older history 15 messages
 * at a time, and msgs is reassigned to the static ImageTouchActivity.messages after each change.
 */
package com.valvotix.lianxin.activity.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import java.util.List;

public class ContactChatActivity extends ChatBaseActivity implements ServerInterface, View.OnClickListener, TextWatcher {

    private final static String TAG = ContactChatActivity.class.getSimpleName();

    /**
     * Raw list of CdMsg for this conversation, oldest first, because older pages are inserted at
     * index 0; the same list object is handed to ImageTouchActivity.messages.
     */
    private List msgs;

    /**
     * Number of older pages requested so far; each drag at the top asks for offset count * 15, so
     * the first drag uses offset 15 and the second uses offset 30.
     */
    private int count = 0;

    /**
     * Cleared once a page comes back empty or with fewer than 15 messages, and never set again, so
     * history paging stops for the rest of this activity's life.
     */
    private boolean canLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Both extras are needed: initView calls getId() on contact and receiveContact without a
        // null check, although initName tolerates a null receiveContact.
        contact = (Contact)getIntent().getSerializableExtra("contact");
        receiveContact = (Contact)getIntent().getSerializableExtra("receiveContact");

        // Both contacts are written to FileBase as JSON on every creation of the screen.
        FileBase.saveContact(toJsonString(contact));
        FileBase.saveReceiveContact(toJsonString(receiveContact));

        initName(receiveContact);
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
        // Clearing the other two callbacks and setting this one routes MainService callbacks only
        // to this screen while it is in the foreground.
        MainService.mainActivityInterface = null;
        MainService.loginInterface = null;
        MainService.serverInterface = this;

        // Runs on each resume, so a JWT request is sent again whenever isNeedToken reports one is
        // needed.
        send();
    }

    @Override
    public void refreshImg(CdMsg message) {
        // The position found in msgs is used directly as an adapter position, so msgs and cellList
        // are expected to stay aligned; when the message is not found, only the next download is
        // started.
        int index = getIndex(msgs, message);
        if (index == -1) {
            downLoadImg();
            return;
        }
        refreshImg(index, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is a static field, so it is released and cleared here to stop playback when
        // the screen closes.
        if(AudioRecoderUtils.player != null){
            AudioRecoderUtils.player.release();
            AudioRecoderUtils.player = null;
        }
    }

    @Override
    public void saveContact(Contact contact) {

    }

    @Override
    public void sendVoice(CdMsg message) {
        // Stores the message with contact as sender, receiveContact as receiver, and contact's id
        // as the last argument.
        DaoCdMsg.sendMsg(contact.getId(), receiveContact.getId(), message, contact.getId());

        initCdMsgTime(msgs, message);

        RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();
        if (adapter != null) {
            // The cell is added only when an adapter exists; without one cellList is unchanged but
            // the scroll below still runs if the list is non-empty.
            cellList.add(new RightVoiceCell(message, contact, contact, ContextUtil.getContext()));
            adapter.notifyItemInserted(cellList.size() - 1);
        }

        if (cellList != null && cellList.size() > 0) {
            rcMsgList.scrollToPosition(cellList.size() - 1);
        }

    }

    @Override
    public void sendImage(CdMsg message) {
        DaoCdMsg.sendMsg(contact.getId(), receiveContact.getId(), message, contact.getId());

        initCdMsgTime(msgs, message);

        RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();
        if (adapter != null) {
            // Unlike the voice and text cells, image and video cells also receive this activity as
            // their last argument.
            cellList.add(new RightImageCell(message, contact, contact, ContextUtil.getContext(), this));
            adapter.notifyItemInserted(cellList.size() - 1);
        }

        if (cellList != null && cellList.size() > 0) {
            rcMsgList.scrollToPosition(cellList.size() - 1);
        }
    }

    @Override
    public void sendVideo(CdMsg message) {
        // Same sequence as sendImage: store, call initCdMsgTime, append a RightVideoCell, notify
        // the insert, then scroll to the bottom.
        DaoCdMsg.sendMsg(contact.getId(), receiveContact.getId(), message, contact.getId());

        initCdMsgTime(msgs, message);

        RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();
        if (adapter != null) {
            cellList.add(new RightVideoCell(message, contact, contact, ContextUtil.getContext(), this));
            adapter.notifyItemInserted(cellList.size() - 1);
        }

        if (cellList != null && cellList.size() > 0) {
            rcMsgList.scrollToPosition(cellList.size() - 1);
        }
    }

    @Override
    public void sendVoiceAfter(String messages) {
        // The argument is a JSON array of CdMsg; null or empty input is ignored.
        if(isEmpty(messages)){
            return;
        }
        try {
            List<CdMsg> message = FileBase.listFromJsonString(messages, CdMsg.class);
            // Pauses the calling thread 300 ms before the stored status and the visible cells are
            // updated; if the pause is interrupted, the stack trace is printed and neither update
            // happens.
            Thread.sleep(300);
            DaoCdMsg.updateMsgStatus(message, contact.getId());

            updateMsgStatus(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void refreshIcon(Contact contact) {
        // When no positions match, only the next icon download is started; otherwise each matching
        // row is refreshed with isIcon true, so refreshImg does not start an image download, and
        // downLoadIcon runs once afterwards.
        List<Integer> indexes = getIndex(msgs, contact);

        if(indexes == null || indexes.size() == 0) {
            downLoadIcon();
            return;
        }

        for(Integer index: indexes) {
            refreshImg(index, true);
        }

        downLoadIcon();
    }

    /**
     * Notifies the adapter only for rows on screen or for the row at last − 2 when that row is
     * outside the visible range; for example first 10, last 11, index 9 gives 11 − 9 = 2, so the
     * row just above the screen is refreshed. When isIcon is false, downLoadImg is then called to
     * continue the image download sequence.
     */
    void refreshImg(int index, boolean isIcon) {
        if (rcMsgList == null)
            return;
        RecyclerView.LayoutManager layoutManager = rcMsgList.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;

            int last = linearManager.findLastVisibleItemPosition();

            int first = linearManager.findFirstVisibleItemPosition();

            System.out.println(last + "   " + first + " " + index);

            if (first <= index && index <= last) {
                Log.v("file", "下载完文件更新 messageDia");

                RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();

                if (adapter != null) {
                    adapter.notifyItemChanged(index);
                }
            }else if (last - index == 2){
                Log.v("file", "下载完文件更新 messageDia");

                RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();
                if (adapter != null) {
                    adapter.notifyItemChanged(index);
                }
            }
        }

        if (isIcon) {
            return;
        }

        downLoadImg();
    }


    /**
     * The title falls back from nickname to name, and uses the placeholder "暂无" when there is no
     * peer.
     */
    void initName(Contact contact) {
        if (contact == null) {
            hideSystemUI("暂无", true);
        } else {
            if (isEmpty(contact.getNickname())) {
                hideSystemUI(contact.getName(), true);
            } else {
                hideSystemUI(contact.getNickname(), true);
            }
        }
    }

    @Override
    public void initView() {
        et_input = findViewById(R.id.et_input);
        rcMsgList = findViewById(R.id.rc_msg_list);
        initRecycleView(rcMsgList, this);
        setScrollListener();
        // Offset 0 fetches the newest page; msgs, cellList and the adapter are all built from it
        // before scrolling to the last row.
        msgs = DaoCdMsg.getMsgOfContact(contact.getId(), receiveContact.getId(), 0);
        queueAddItem(cellList, msgs, false, false, null);

        RVChatAdapter adapter = new RVChatAdapter(cellList);

        rcMsgList.setAdapter(adapter);
        rcMsgList.scrollToPosition(cellList.size() - 1);

        initViewPage();
        setEditTextListener(this);
        rcHeight = rcMsgList.getHeight();
        // Shares the loaded list with the image viewer; this is repeated after every change
        // because the static field must point at the current list.
        ImageTouchActivity.messages = msgs;
    }

    void setScrollListener() {
        if (rcMsgList == null)
            return;

        rcMsgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager) {

                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;

                    int first = linearManager.findFirstVisibleItemPosition();

                    // Dragging anywhere but the top only closes the keyboard and panels; only a
                    // drag while the first row is visible loads older history.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && first != 0) {
                        InputMethodManager inputMethodManager
                                = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
                        }

                        findViewById(R.id.vp_emoji).setVisibility(View.GONE);
                        findViewById(R.id.vp_more).setVisibility(View.GONE);

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)rcMsgList.getLayoutParams();
                        lp.weight = 1;

                        return;
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING && canLoad) {

                        // The counter is incremented before the query, and also when the page
                        // comes back empty.
                        count++;

                        List datas = DaoCdMsg.getMsgOfContact(contact.getId(), receiveContact.getId(), count * 15);
                        if(datas == null || datas.size() == 0) {
                            canLoad = false;
                            return;
                        }

                        // A short page means the oldest stored message has been reached, so no
                        // further query is made.
                        if (datas.size() < 15)
                            canLoad = false;
                        // Older messages are prepended so msgs stays oldest-first, and their cells
                        // are passed to the adapter through setLoadMoreData instead of
                        // notifyItemInserted.
                        msgs.addAll(0, datas);
                        ImageTouchActivity.messages = msgs;
                        List<RVBaseCell> cells = new ArrayList<>();
                        queueAddItem(cells, datas, false , false, null);
                        RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();

                        if(adapter!=null) {
                            adapter.setLoadMoreData(cells);
                        }
                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }


    public void send() {

        if (isNeedToken()) {
            try {
                // Nothing is sent while the socket is null, and any exception from building or
                // sending the request is only printed.
                if (MainService.wssContact != null) {
                    MainService.wssContact.send(WssContact.queryJwtToken(contact));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every menu item is treated as handled; only the home item closes
        // the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键操作
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // finish() runs for the first back press only; the event is then also passed to the
            // default handler.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void stopLoading() {

        // Hides the ll_load view.
        findViewById(R.id.ll_load).setVisibility(View.GONE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSend:

                if(et_input == null) {
                    Log.v(TAG, "获取发送信息失败---contact");
                    return;
                }

                // No empty check is needed here because btSend is shown only while the trimmed
                // input is non-empty.
                CdMsg message = SendMsg.sendMsg(et_input.getText().toString().trim(), contact, receiveContact);

                initCdMsgTime(msgs, message);

                RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();

                if (adapter != null) {
                    cellList.add(new RightTextCell(message, contact, contact, ContextUtil.getContext()));
                    adapter.notifyItemInserted(cellList.size() - 1);
                }

                if (cellList != null && cellList.size() > 0) {
                    rcMsgList.scrollToPosition(cellList.size() - 1);
                }

                et_input.getText().clear();
                break;

            case R.id.iv_emoji:

                et_input.clearFocus();
                Log.v(TAG, findViewById(R.id.rc_msg_list).getHeight() + "");
                // With SOFT_INPUT_ADJUST_NOTHING the window is not resized when the keyboard
                // closes, and lockEmojiHeight is applied to the list before the keyboard is hidden
                // and the emoji pager is shown.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                lockEmojiHeight(findViewById(R.id.rc_msg_list));

                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputmanger != null) {
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

                findViewById(R.id.vp_emoji).setVisibility(View.VISIBLE);
                break;

            case R.id.iv_more:
                et_input.clearFocus();
                Log.v(TAG, findViewById(R.id.rc_msg_list).getHeight() + "");
                // Same sequence as the emoji button, using lockMoreHeight and the vp_more panel
                // instead.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                lockMoreHeight(findViewById(R.id.rc_msg_list));

                View view1 = getWindow().peekDecorView();
                if (view1 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputmanger != null) {
                        inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                }

                findViewById(R.id.vp_more).setVisibility(View.VISIBLE);
                break;

            case R.id.iv_voice:
                showVoiceBt();
                break;

            case R.id.iv_photo:
                addVideo();
                break;

            case R.id.iv_picture:
                addPicture();
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the send button instead of iv_more whenever the trimmed text is non-empty, so text
        // containing only spaces cannot be sent.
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
    public void updateMsgStatus(List<CdMsg> messages) {
        // For each message, the cell with the same uuid is searched linearly and only the first
        // match is updated; a null entry ends the whole loop, so later messages in the list are
        // not processed.
        for (CdMsg message : messages) {
            if (message == null) {
                return;
            }

            // The position i counts every cell, including those with null data, so it matches the
            // adapter position passed to notifyItemChanged.
            int i = 0;
            for (RVBaseCell rvBaseCell : cellList) {

                if(rvBaseCell.mData == null) {
                    i++;
                    continue;
                }

                if (((CdMsg) rvBaseCell.mData).getUuid() == message.getUuid()) {

                    // Attachments whose content contains ".mp4" or is an image get sending state
                    // 3; every other matching message gets 0.
                    if (message.getAttachment() == 1 && (message.getContent().contains(".mp4") || FileBase.isImage(message.getContent()))) {
                        ((CdMsg) rvBaseCell.mData).setSending(3);
                    } else {
                        ((CdMsg) rvBaseCell.mData).setSending(0);
                    }

                    RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }

                i++;
            }
        }
    }

    @Override
    public void receiveMsg(List<CdMsg> messages) {
        if(messages == null || messages.size() == 0)
            return;

        if(msgs == null)
            return;

        // This local counter shadows the paging field count and only counts messages belonging to
        // this conversation.
        int count = 0;
        for (CdMsg message : messages) {
            // A message belongs here in either direction; with contact id 5 and peer id 9, a
            // message from 9 to 5 matches, but one from 9 to 7 does not.
            if ( (contact.getId() == message.getSend_id() && receiveContact.getId() == message.getReceive_id()) || (receiveContact.getId() == message.getSend_id() && contact.getId() == message.getReceive_id())) {
                count++;
                initCdMsgTime(msgs, message);
            }
        }



        // When nothing belongs to this chat, every received message only raises the badge counts
        // and nothing is added to the list.
        if (count == 0) {
            for (CdMsg message : messages) {
                badgeAdd();
                msgBadgeAdd(message);
            }
            return;
        } else {
            List<RVBaseCell> cells = new ArrayList<>();
            // The whole received list is passed to queueAddItem, not only the matching messages,
            // with the fourth argument set to true.
            queueAddItem(cells, messages, false ,true, null);

            if(cells.size() == 0) {
                return;
            }

            RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();

            if (adapter != null) {
                adapter.setReceiveMsg(cells);
                // The scroll to the bottom is posted to the handler, so it runs after the adapter
                // has taken the new cells.
                handler.post(new LoadView());
            }

            ImageTouchActivity.messages = msgs;
        }
    }

    @Override
    public void quitApp() {
        // Passes true to the inherited quit method.
        quit(true);
    }

    @Override
    public void loadView() {
        if (rcMsgList == null)
            return;

        RVChatAdapter adapter = (RVChatAdapter) rcMsgList.getAdapter();

        if (adapter != null) {
            // Scrolls to the last item; with an empty adapter the position is -1.
            rcMsgList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

}
