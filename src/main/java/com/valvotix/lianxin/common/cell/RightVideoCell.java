/*
 * Renders a video message in the right-hand chat row. After the shared name, time and avatar
 * helpers run, it resolves the video file. When FileBase.isMySending holds, the message URL is the
 * path; otherwise the file is the URL's last path segment inside the contact's folder under
 * FileBase.saveVideoPath. An existing file is loaded into the picture view with the play button
 * shown, while a missing one shows a default icon and the progress bar instead. Both the picture
 * and the play button send taps to the cell's inherited click handler.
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

public class RightVideoCell extends RVBaseCell<CdMsg> {
    private final static int type = 8;
    private static final String TAG = "rightVideoCell";
    private Contact otherContact;
    /**
     * Used only to build the folder name for a received video.
     */
    private Contact contact;
    private Context context;

    public RightVideoCell(CdMsg msg, Contact otherContact, Contact contact, Context context, ImageInterface imageListener) {
        super(msg, imageListener);
        this.contact = contact;
        this.context = context;
        this.otherContact=otherContact;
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
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.right_video_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        Log.e(TAG, "RightImageCell onBindViewHolder");
        try {
            showName((TextView) holder.getView(R.id.tv_name), mData.getGroup(), otherContact);
            showTime((TextView) holder.getView(R.id.tv_time), mData.getTime(), mData.getShowTime());
            showIcon(otherContact, context, (TextView) holder.getView(R.id.tv_right_shortname), (RoundImageView) holder.getView(R.id.iv_icon_right));
            File file;
            if (FileBase.isMySending(mData)) {
                file = new File(mData.getUrl());
            } else {
                String fileName = FileBase.getFolderName(contact) + "/" + Uri.parse(mData.getUrl()).getLastPathSegment();
                // The path is joined by plain string concatenation, so saveVideoPath must end in a
                // separator for the folder to sit inside it.
                file = new File(FileBase.saveVideoPath + fileName);
            }
            if (file.exists()) {
                // The local video file is loaded straight into the image view, without the
                // thumbnail or cache options used for the placeholder.
                Glide.with(context).load(Uri.fromFile(file)).into((RoundImageView) holder.getView(R.id.iv_right));
                holder.getView(R.id.pb_load).setVisibility(View.GONE);
                // The play button appears only once the file is on disk; while the file is
                // missing, the progress bar shows in its place.
                holder.getView(R.id.iv_play).setVisibility(View.VISIBLE);

            } else {
                Glide.with(context).load(R.mipmap.ic_icon_default).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into((RoundImageView) holder.getView(R.id.iv_right));
                holder.getView(R.id.pb_load).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_play).setVisibility(View.GONE);
            }
            holder.getView(R.id.iv_right).setOnClickListener(this);
            holder.getView(R.id.iv_play).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
