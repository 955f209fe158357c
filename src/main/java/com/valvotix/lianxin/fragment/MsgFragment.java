/*
 * Shows the message index list. initView loads index messages for the held contact from DaoCdMsg
 * into a MessageAdapter, along with the contact, group and group-member maps given to the
 * constructor and an icon map read from FileBase. Clicks return through onItemClick, which records
 * the row in position and passes the contact or group to fragmentInterface.openChat. reFresh later
 * uses that position and the static isSend flag to reload everything, move one conversation to the
 * top, or redraw one row.
 */
package com.valvotix.lianxin.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.MessageAdapter;
import com.valvotix.lianxin.common.dao.DaoCdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.myInterface.FragmentInterface;
import com.valvotix.lianxin.myInterface.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgFragment extends BaseFragment implements OnItemClickListener {
    private View view;
    public MsgFragment() {
    }
    private Contact contact;
    private Map<Integer,Contact> contactList;
    private Map<Integer,Group> groupList;
    private Map<Integer,Map<Integer,Contact>> group_contact;
    private  List msgs;
    /**
     * Index of the row last opened through onItemClick; it starts at 0, so before any click
     * reFresh works on the first row.
     */
    private int position;
    /**
     * Static, so it is shared by every instance; nothing in this class sets it to true, and
     * reFresh resets it to false when it acts on it.
     */
    public static boolean isSend=false;
    private FragmentInterface fragmentInterface;

    /**
     * Only this constructor fills the fields; with the no-argument one, contact stays null and
     * initView shows nothing.
     */
    @SuppressLint("ValidFragment")
    public MsgFragment(Contact con, Map<Integer,Contact> contacts,Map<Integer,Group> groups,Map<Integer,Map<Integer,Contact>> group_contact_map, FragmentInterface fragmentInter)
    {
        this.contact=con;
        this.contactList=contacts;
        this.groupList=groups;
        this.group_contact=group_contact_map;
        this.fragmentInterface=fragmentInter;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_msg, container, false);
        initView();
        return view;
    }



    public void initView()
    {
        // Without a contact no adapter is set, so getMsgs and getMessageAdapter return null and
        // reFresh returns early.
        if(contact==null){return;}
        RecyclerView rcMsgList = view.findViewById(R.id.rc_msg_list);
        initRecycleView(rcMsgList,getContext());
        msgs= DaoCdMsg.getIndexMsg(contact.getId());
        // A null result from the DAO becomes an empty list, so the adapter always gets a list.
        if(msgs==null)
        {
            msgs=new ArrayList<>();
        }
        MessageAdapter messageAdapter = new MessageAdapter(getContext(),
                R.layout.adapter_fragment_msg,
                msgs,
                contact,
                this.contactList,
                this.groupList,
                this.group_contact,
                this,
                FileBase.iconMapFromJsonString(FileBase.getIconMap()));
        rcMsgList.setAdapter(messageAdapter);
    }

    public List getMsgs() {
        // Needs onCreateView to have run first, since view is null until then.
        RecyclerView recyclerView = view.findViewById(R.id.rc_msg_list);
        if (recyclerView == null) {
            return null;
        }
        MessageAdapter messageAdapter = (MessageAdapter) recyclerView.getAdapter();
        if (messageAdapter == null) {
            return null;
        }
        return messageAdapter.getData();
    }

    public MessageAdapter getMessageAdapter() {
        RecyclerView recyclerView = view.findViewById(R.id.rc_msg_list);
        if (recyclerView == null) {
            return null;
        }
        MessageAdapter messageAdapter = (MessageAdapter) recyclerView.getAdapter();
        if (messageAdapter == null) {
            return null;
        }
        return messageAdapter;
    }

    public void reFresh()
    {
        try {
            RecyclerView recyclerView = view.findViewById(R.id.rc_msg_list);
            if (recyclerView == null) {
                return;
            }
            MessageAdapter messageAdapter = (MessageAdapter) recyclerView.getAdapter();
            if (messageAdapter == null) {
                return;
            }
            // The icon map is re-read from FileBase on every refresh, so icon changes show even
            // when only one row is redrawn.
            messageAdapter.setIconMap(FileBase.iconMapFromJsonString(FileBase.getIconMap()));
            if(msgs==null)
            {
                msgs=new ArrayList();
            }
            // Example: with position 5 and only 3 messages, 3 < 6, so the whole list is reloaded;
            // an empty list is reloaded too.
            if(msgs.size()==0||msgs.size()<this.position+1)
            {
                // Reloads into the adapter's own list, so the notify shows the new rows.
                msgs.clear();
                msgs.addAll(DaoCdMsg.getIndexMsg(contact.getId()));
                messageAdapter.notifyDataSetChanged();
            }
            else if(isSend)
            {
                isSend=false;
                CdMsg cdMsg=(CdMsg)msgs.get(this.position);
                if(cdMsg==null)
                {
                    return;
                }
                List cdMsgs;
                // Group 0 is a one-to-one chat, queried by sender and receiver ids; any other
                // value is queried as a group by receive_id alone.
                if(cdMsg.getGroup()==0)
                {
                    cdMsgs= DaoCdMsg.getIndexMsg(cdMsg.getSend_id(), cdMsg.getReceive_id(),contact.getId());
                }else
                {
                    cdMsgs= DaoCdMsg.getGroupIndexMsg(cdMsg.getReceive_id(),contact.getId());
                }
                if(cdMsgs==null||cdMsgs.size()==0)
                {
                    return;
                }
                msgs.remove(this.position);
                cdMsg=(CdMsg)cdMsgs.get(0);
                msgs.add(0,cdMsg);
                messageAdapter.notifyDataSetChanged();
            }
            else {
                // With no send and a list long enough, only the row at position is redrawn in
                // place.
                messageAdapter.notifyItemChanged(this.position);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**onItemClick
     * 接收：某个item的点击事件回调
     * 记录点击位置，并通过fragmentInterface通知对应的联系人或群组
     * */
    @Override
    public void onItemClick(View view, Contact c, Group group,CdMsg cdMsg,int pos) {
        if (cdMsg==null) {
            return;
        }
        // position is set only in a branch that calls openChat, so reFresh targets the row
        // actually opened; getGroup values other than 0 or 1, or a null contact or group, change
        // nothing.
        switch (cdMsg.getGroup())
        {
            case 0:
            {
                if(c==null){break;}
                this.position=pos;
                this.fragmentInterface.openChat(c,cdMsg);break;
            }
            case 1:
            {
                if(group==null){break;}
                this.position=pos;
                this.fragmentInterface.openChat(group,cdMsg);break;
            }
        }

    }
}
