/*
 * Renders a text message in the right-hand chat row: the name, time and avatar come from the
 * RVBaseCell helpers, then the message text is set, then the send state is shown. The message's
 * sending code decides which of the progress spinner and the error icon is visible, and codes
 * other than 0, 1 and 2 leave both as they were. Exceptions while binding are printed and
 * swallowed.
 */
package com.valvotix.lianxin.common.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.RVBaseViewHolder;
import com.valvotix.lianxin.common.override.RoundImageView;

public class RightTextCell extends RVBaseCell<CdMsg> {
    private final static int type = 5;
    private static final String TAG = "rightTextCell";
    /**
     * Supplies the displayed name and avatar for every bind.
     */
    private Contact otherContact;
    private Contact contact;
    private Context context;

    public RightTextCell(CdMsg msg, Contact otherContact, Contact contact, Context context) {
        super(msg);
        this.contact = contact;
        this.context = context;
        this.otherContact = otherContact;
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public int getItemType() {
        return type;
    }

    @SuppressLint("InflateParams")
    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the parent only supplies layout params, and the RecyclerView
        // attaches the view itself.
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.right_text_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        Log.v(TAG, "RightTextCell onBindViewHolder");
        try {
            showName((TextView) holder.getView(R.id.tv_name), mData.getGroup(), otherContact);
            showTime((TextView) holder.getView(R.id.tv_time), mData.getTime(), mData.getShowTime());
            showIcon(otherContact, context, (TextView) holder.getView(R.id.tv_right_shortname), (RoundImageView) holder.getView(R.id.iv_icon_right));
            TextView tv_content = (TextView) holder.getView(R.id.tv_right_content);
            tv_content.setText(mData.getContent());
            // At most one status view is visible: code 0 hides both, code 1 shows only the
            // spinner, and code 2 shows only the warning icon.
            switch (mData.getSending()) {
                case 0://已发送成功
                    holder.getView(R.id.pb_loadRight_message).setVisibility(View.GONE);
                    holder.getView(R.id.iv_sendError_warning).setVisibility(View.GONE);
                    break;
                case 1://未发送，发送中
                    holder.getView(R.id.pb_loadRight_message).setVisibility(View.VISIBLE);
                    holder.getView(R.id.iv_sendError_warning).setVisibility(View.GONE);
                    break;
                case 2://未发送，发送错误
                    holder.getView(R.id.pb_loadRight_message).setVisibility(View.GONE);
                    holder.getView(R.id.iv_sendError_warning).setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
