/*
 * Abstract base for list fragments. Its default onCreateView inflates fragment_base without
 * attaching it to the container. initView is declared for subclasses to build their content.
 * initRecycleView gives a RecyclerView a vertical linear layout, fixed size, default item
 * animations and vertical divider lines. The base itself never calls initView; subclasses such as
 * MsgFragment override onCreateView and call it there.
 */
package com.valvotix.lianxin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvotix.lianxin.R;

/**基类fragment
 * 提供基础布局，以及recyclerview的初始化
 * initView由子类实现，用于建立页面内容
 * */
public abstract class BaseFragment extends Fragment {

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root= inflater.inflate(R.layout.fragment_base, container, false);
        return root;
    }

    public abstract void initView();

    public void initRecycleView(RecyclerView rc_msglist,Context context)
    {
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // 设置为垂直方向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        rc_msglist.setHasFixedSize(true);
        rc_msglist.setLayoutManager(layoutManager);
        // 设置item动画
        rc_msglist.setItemAnimator(new DefaultItemAnimator());
        // Each call adds another decoration rather than replacing one, so this belongs in one-time
        // setup.
        rc_msglist.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
    }



}
