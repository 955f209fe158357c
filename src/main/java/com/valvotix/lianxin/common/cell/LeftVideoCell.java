/*
 * Binds a chat message row whose video sits on the left. After the shared name, time and avatar
 * helpers run, the video file is looked up under FileBase.saveVideoPath in a folder named for the
 * contact. If it exists, Glide is given the local video file for the preview, the progress bar is
 * hidden and the play icon shown; otherwise a default icon, a visible progress bar and a hidden
 * play icon are shown. Taps on the preview or the play icon both reach RVBaseCell.onClick, which
 * hands the message to the ImageInterface.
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

public class LeftVideoCell extends RVBaseCell<CdMsg>
{
    private static final String TAG = "leftVideoCell";
    /**
     * View-type key distinct from the text (1), image (2) and voice (3) left cells.
     */
    private static final int type = 4;
    private Contact contact;
    private Contact otherContact;
    private Context context;

    public LeftVideoCell(CdMsg data, Contact otherContact, Contact contact, Context context, ImageInterface manager)
    {
        super(data, manager);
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
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.left_video_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position)
    {
        Log.v(TAG, "LeftVideoCell onBindViewHolder");
        try
        {
            showName((TextView) holder.getView(R.id.tv_name), mData.getGroup(), otherContact);
            showTime((TextView) holder.getView(R.id.tv_time), mData.getTime(), mData.getShowTime());
            showIcon(otherContact, context, (TextView) holder.getView(R.id.tv_left_shortname), (RoundImageView) holder.getView(R.id.iv_icon_left));
            // Same naming rule as the image cell: contact folder plus the last path segment of the
            // message URL.
            String filename=FileBase.getFolderName(contact)+"/"+Uri.parse(mData.getUrl()).getLastPathSegment();
            // Joined to saveVideoPath by plain string concatenation, with no separator added,
            // unlike the image cell, which resolves against getFilesDir().
            File f=new File(FileBase.saveVideoPath+filename);
            // Presence alone decides the state; the file size is not compared.
            if(f.exists())
            {
                Glide.with(context).load(Uri.fromFile(f)).into((RoundImageView)holder.getView(R.id.iv_left));
                holder.getView(R.id.pb_load).setVisibility(View.GONE);
                // The play icon only appears once the file is on disk, so there is nothing to tap
                // until then except the placeholder.
                holder.getView(R.id.iv_play).setVisibility(View.VISIBLE);
            }
            else
            {
                Glide.with(context).load(R.mipmap.ic_icon_default).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into((RoundImageView)holder.getView(R.id.iv_left));
                holder.getView(R.id.pb_load).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_play).setVisibility(View.GONE);
            }
            // Both views share this listener, and the base onClick treats iv_left and iv_play the
            // same way.
            holder.getView(R.id.iv_left).setOnClickListener(this);
            holder.getView(R.id.iv_play).setOnClickListener(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
