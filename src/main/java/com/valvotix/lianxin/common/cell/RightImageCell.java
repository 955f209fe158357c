/*
 * Renders an image message in the right-hand chat row: the name, timestamp and avatar come from
 * helpers inherited from RVBaseCell, followed by the picture itself. The picture's file is
 * resolved from the message. When FileBase.isMySending holds, the URL is used as a path as it is;
 * otherwise the file is looked up in the contact's folder under the app's files directory. If that
 * file exists it is shown and the progress bar is hidden; if not, a default icon stands in and the
 * progress bar is made visible. Any exception while binding is printed, and the row stays as far
 * as it got.
 */
package com.valvotix.lianxin.common.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.RVBaseViewHolder;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.override.RoundImageView;
import com.valvotix.lianxin.myInterface.ImageInterface;

import java.io.File;

public class RightImageCell extends RVBaseCell<CdMsg> {
    /**
     * View type this cell reports to the adapter; it differs from the 5, 7, 8, 20, 21 and 22 used
     * by the sibling cells.
     */
    private final static int type = 6;
    private static final String TAG = "rightImageCell";
    private Contact otherContact;
    /**
     * Used only to build the folder name when locating a received image file.
     */
    private Contact contact;
    private Context context;

    public RightImageCell(CdMsg msg, Contact otherContact, Contact contact, Context context, ImageInterface imageListener) {
        super(msg, imageListener);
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
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.right_image_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        Log.e(TAG, "RightImageCell onBindViewHolder");
        try {
            showName((TextView) holder.getView(R.id.tv_name), mData.getGroup(), otherContact);
            showTime((TextView) holder.getView(R.id.tv_time), mData.getTime(), mData.getShowTime());
            showIcon(otherContact, context, (TextView) holder.getView(R.id.tv_right_shortname), (RoundImageView) holder.getView(R.id.iv_icon_right));
            File file;
            // For a message being sent, the URL is already a file path. Otherwise only its last
            // path segment is kept, so a URL ending in /abc.jpg maps to filesDir/<folder>/abc.jpg.
            if (FileBase.isMySending(mData)) {
                file = new File(mData.getUrl());
            } else {
                String fileName = FileBase.getFolderName(contact) + "/" + Uri.parse(mData.getUrl()).getLastPathSegment();
                file = new File(context.getFilesDir(), fileName);
            }
            if (file.exists()) {
                holder.getView(R.id.pb_load).setVisibility(View.GONE);
                // thumbnail(0.1f) first draws a preview at a tenth of the size while the full
                // image decodes, and DiskCacheStrategy.ALL keeps both the source and the
                // transformed result on disk.
                Glide.with(context).load(Uri.fromFile(file)).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into((RoundImageView) holder.getView(R.id.iv_right));
            } else {
                Glide.with(context).load(R.mipmap.ic_icon_default).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into((RoundImageView) holder.getView(R.id.iv_right));
                holder.getView(R.id.pb_load).setVisibility(View.VISIBLE);
            }
            // The cell itself is the listener, through its RVBaseCell superclass, so taps on the
            // picture reach the inherited click handler.
            holder.getView(R.id.iv_right).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
