/*
 * Shows the profile of the contact stored by FileBase.getContact() as a list of cells. The
 * constructor parses that JSON once. initView then builds the cells with getCells and hands them
 * to an RVChatAdapter. getCells adds up to three sections, each a title cell followed by image and
 * info cells, chosen by which parts of the contact are present. The class extends Fragment
 * directly and has its own initRecycleView, which adds no dividers.
 */
package com.valvotix.lianxin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvotix.lianxin.BuildConfig;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.common.adapter.RVChatAdapter;
import com.valvotix.lianxin.common.cell.RVBaseCell;
import com.valvotix.lianxin.common.cell.SetImgCell;
import com.valvotix.lianxin.common.cell.SetInfoCell;
import com.valvotix.lianxin.common.cell.SetTitleCell;
import com.valvotix.lianxin.common.fileManage.FileBase;

import java.util.ArrayList;
import java.util.List;

public class SetFragment extends Fragment {
    private View view;
    private Contact contact;
    public SetFragment() {
        super();
        // contact is set only here, so the page reflects the stored data at construction; later
        // changes show only in a new instance.
        String contactJsonString=FileBase.getContact();
        // An empty or missing string leaves contact null, and initView then shows nothing.
        if(TextUtils.isEmpty(contactJsonString)){return;}
        this.contact=FileBase.fromJsonString(contactJsonString,Contact.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_set, container, false);
        initView();
        return view;
    }

    private void initView()
    {
        if(contact==null){return;}
        RecyclerView rcMsgList = view.findViewById(R.id.rc_info_list);
        initRecycleView(rcMsgList,getContext());
        List<RVBaseCell> cellList=this.getCells();
        // getCells never returns null, but it returns an empty list when no section applies; in
        // that case no adapter is set.
        if(cellList==null||cellList.size()==0)
        {
            return;
        }
        RVChatAdapter chatAdapter=new RVChatAdapter(cellList);
        rcMsgList.setAdapter(chatAdapter);
    }

    /**
     * Requires contact to be non-null, which initView checks first. Example: a contact with a
     * non-zero id and a user but no epuser gives 5 work cells plus 7 personal cells, 12 in all.
     */
    public List<RVBaseCell> getCells()
    {
        List<RVBaseCell> cellList=new ArrayList<>();
        if(contact.getEpuser()!=null)
        {
            cellList.add(new SetTitleCell(null,this.getContext(),"企业资料"));
            // The image cell gets true here and false in the work section below; the same contact
            // object backs both.
            cellList.add(new SetImgCell(null,this.contact,this.getContext(),true));
            cellList.add(new SetInfoCell(null,this.getContext(),"电话",this.contact.getEpuser().getPhone()));
            cellList.add(new SetInfoCell(null,this.getContext(),"电邮",this.contact.getEpuser().getEmail()));
            cellList.add(new SetInfoCell(null,this.getContext(),"传真",this.contact.getEpuser().getFax()));
        }
        if(contact.getId()!=0)
        {
            cellList.add(new SetTitleCell(null,this.getContext(),"工作资料"));
            cellList.add(new SetImgCell(null,this.contact,this.getContext(),false));
            cellList.add(new SetInfoCell(null,this.getContext(),"电话",this.contact.getPhone()));
            cellList.add(new SetInfoCell(null,this.getContext(),"电邮",this.contact.getEmail()));
            cellList.add(new SetInfoCell(null,this.getContext(),"传真",this.contact.getFax()));
        }
        if(contact.getUser()!=null)
        {
            cellList.add(new SetTitleCell(null,this.getContext(),"个人资料"));
            cellList.add(new SetInfoCell(null,this.getContext(),"脸信",this.contact.getUser().getUsername()));
            cellList.add(new SetInfoCell(null,this.getContext(),"电话",this.contact.getUser().getPhone()));
            cellList.add(new SetInfoCell(null,this.getContext(),"电邮",this.contact.getUser().getEmail()));
            cellList.add(new SetInfoCell(null,this.getContext(),"简介",this.contact.getUser().getProfile()));
            // Version label follows the installed build.
            cellList.add(new SetInfoCell(null,this.getContext(),"版本号",BuildConfig.VERSION_NAME));
        }
        return cellList;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Package-private and unrelated to BaseFragment's method of the same name, since this class
     * does not extend it; unlike that one, it adds no divider decoration.
     */
    void initRecycleView(RecyclerView rc_msglist, Context context)
    {
        // 创建一个线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // 设置为垂直方向
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // false is the default; it keeps the first cell at the top.
        linearLayoutManager.setReverseLayout(false);
        // 如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        rc_msglist.setHasFixedSize(true);
        rc_msglist.setLayoutManager(linearLayoutManager);
        // 设置item动画
        rc_msglist.setItemAnimator(new DefaultItemAnimator());
    }
}
