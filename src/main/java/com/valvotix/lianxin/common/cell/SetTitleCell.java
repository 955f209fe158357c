/*
 * Shows a section title; an empty or null title is replaced with a fixed placeholder text before
 * it is displayed.
 */
package com.valvotix.lianxin.common.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.RVBaseViewHolder;

public class SetTitleCell extends RVBaseCell<CdMsg> {
    private final static int type = 21;
    private String title;
    private Context context;

    public SetTitleCell(CdMsg msg,Context context,String title) {
        super(msg);
        this.context = context;
        this.title=title;
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(context).inflate(R.layout.set_title_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        // The replacement is written back to the field, so later binds of the same cell skip this
        // check and keep the placeholder.
        if (TextUtils.isEmpty(title)){
            title="暂无";
        }
        ((TextView) holder.getView(R.id.tv_title)).setText(title);

    }
}
