/*
 * Binds a chat message row whose text sits on the left: the sender name, time and avatar come from
 * the RVBaseCell helpers, and the message content goes into the content TextView. No click handler
 * is set up, and the cell is built without an ImageInterface.
 */
package com.valvotix.lianxin.common.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.RVBaseViewHolder;
import com.valvotix.lianxin.common.override.RoundImageView;

public class LeftTextCell extends RVBaseCell<CdMsg>
{
    private static final String TAG = "leftTextCell";
    /**
     * View-type key; the image, voice and video left cells use 2, 3 and 4.
     */
    private static final int type = 1;
    /**
     * Kept but not read by any method in this cell.
     */
    private Contact contact;
    private Contact otherContact;
    private Context context;

    public LeftTextCell(CdMsg data, Contact otherContact, Contact contact, Context context)
    {
        // The one-argument base constructor leaves the image handler null, so the base onClick
        // would do nothing for this cell.
        super(data);
        this.contact = contact;
        this.context = context;
        this.otherContact = otherContact;
    }

    @Override
    public void releaseResources()
    {

    }

    @Override
    public int getItemType()
    {
        return type;
    }

    @SuppressLint("InflateParams")
    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
    {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.left_text_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position)
    {
        Log.v(TAG, "leftTextCell onBindViewHolder");
        try
        {
            showName((TextView) holder.getView(R.id.tv_name), mData.getGroup(), otherContact);
            showTime((TextView) holder.getView(R.id.tv_time), mData.getTime(), mData.getShowTime());
            showIcon(otherContact, context, (TextView) holder.getView(R.id.tv_left_shortname), (RoundImageView) holder.getView(R.id.iv_icon_left));

            TextView tv_content = (TextView) holder.getView(R.id.tv_left_content);
            // The content is set on every bind, which overwrites whatever a recycled holder showed
            // before.
            tv_content.setText(mData.getContent());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
