/*
 * Shows one label and value pair, both given at construction; the message passed in is only handed
 * to the base class. The layout is inflated with the stored context rather than the parent's.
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

public class SetInfoCell extends RVBaseCell<CdMsg> {
    private final static int type = 22;
    /**
     * name and value have no setters, so they stay as constructed for the cell's whole life.
     */
    private String name;
    private String value;
    private Context context;

    public SetInfoCell(CdMsg msg, Context context, String name, String value) {
        super(msg);
        this.context = context;
        this.name = name;
        this.value = value;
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
        // The viewType argument is not read; this cell always inflates its own layout.
        return new RVBaseViewHolder(LayoutInflater.from(context).inflate(R.layout.set_info_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        // If either string is empty or null, both views are left blank.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            ((TextView) holder.getView(R.id.tv_name)).setText("");
            ((TextView) holder.getView(R.id.tv_value)).setText("");
            return;
        }
        ((TextView) holder.getView(R.id.tv_name)).setText(name);
        ((TextView) holder.getView(R.id.tv_value)).setText(value);
    }
}
