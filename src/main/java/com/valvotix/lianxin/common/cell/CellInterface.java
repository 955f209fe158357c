/*
 * Contract for one row kind in a multi-layout RecyclerView list: its view-type key, holder
 * creation, binding and resource cleanup.
 */
package com.valvotix.lianxin.common.cell;

import android.view.ViewGroup;

import com.valvotix.lianxin.common.adapter.RVBaseViewHolder;

/**
 * RV多布局使用接口
 */

public interface CellInterface
{
    int getItemType();
    RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    void onBindViewHolder(RVBaseViewHolder holder, int position);
    void releaseResources();
}
