/*
 * Shows a profile header row for a contact: an avatar, a name and a line of extra info. The
 * isEpuser flag, fixed at construction, picks which record is shown. When set, the contact's
 * EPUser is shown through showEpuIcon with its name and product; otherwise its User is shown
 * through showIcon with its username and profile. A null contact, or a null record of the chosen
 * kind, returns before any view is touched, so the row keeps whatever it showed before.
 */
package com.valvotix.lianxin.common.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.EPUser;
import com.valvotix.lianxin.bean.User;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.RVBaseViewHolder;
import com.valvotix.lianxin.common.override.RoundImageView;

public class SetImgCell extends RVBaseCell<CdMsg> {
    private final static int type = 20;
    private Contact contact;
    private Context context;
    /**
     * Decides which of the contact's records is read on every bind.
     */
    private boolean isEpuser;

    public SetImgCell(CdMsg msg, Contact contact, Context context, boolean isEpuser) {
        super(msg);
        this.contact = contact;
        this.context = context;
        this.isEpuser = isEpuser;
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
        return new RVBaseViewHolder(LayoutInflater.from(context).inflate(R.layout.set_img_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        if (contact == null) {
            return;
        }
        if (isEpuser) {
            EPUser epUser = contact.getEpuser();
            if (epUser == null) {
                return;
            }
            // The icon goes into the left-side avatar views.
            showEpuIcon(contact, context, (TextView) holder.getView(R.id.tv_left_shortname), (RoundImageView) holder.getView(R.id.iv_icon_left));
            ((TextView) holder.getView(R.id.tv_name)).setText(epUser.getName());
            ((TextView) holder.getView(R.id.tv_info)).setText(epUser.getProduct());
        } else {
            User user = contact.getUser();
            if (user == null) {
                return;
            }
            // Same layout slots as the EPUser branch, filled from the User record instead.
            showIcon(contact, context, (TextView) holder.getView(R.id.tv_left_shortname), (RoundImageView) holder.getView(R.id.iv_icon_left));
            ((TextView) holder.getView(R.id.tv_name)).setText(user.getUsername());
            ((TextView) holder.getView(R.id.tv_info)).setText(user.getProfile());
        }
    }
}
