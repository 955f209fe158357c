/*
 * Caches views by id for one row, so a cell can look up its widgets without searching the view
 * tree on every bind.
 */
package com.valvotix.lianxin.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 聊天单元的通用 ViewHolder, 按 id 查找并缓存子控件
 */
public class RVBaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public RVBaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The first call for an id searches itemView and stores the result. A lookup that finds
     * nothing stores null, which reads back the same as a miss, so that id is searched again on
     * every call.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
