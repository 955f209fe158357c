/*
 * Binds a chat message row whose image sits on the left. The holder is inflated from the left
 * image layout. Binding fills the sender name, time and avatar through the RVBaseCell helpers,
 * then looks for the image file under the app's files directory. When the file exists the image is
 * loaded and the progress bar hidden; otherwise a default icon shows with the progress bar
 * visible. A tap on the image goes to RVBaseCell.onClick, which hands the message to the
 * ImageInterface given to the constructor.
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

public class LeftImageCell extends RVBaseCell<CdMsg>
{
    private static final String TAG = "leftImageCell";
    /**
     * View-type key returned by getItemType, distinct from the other left cells here (text 1,
     * voice 3, video 4).
     */
    private static final int type = 2;
    /**
     * Used only to build the local folder name for the image file; the sender's name and avatar
     * come from otherContact.
     */
    private Contact contact;
    private Contact otherContact;
    private Context context;

    public LeftImageCell(CdMsg data, Contact otherContact, Contact contact, Context context, ImageInterface manager)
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
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent,int  viewType)
    {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.left_image_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position)
    {
        Log.v(TAG, "LeftImageCell onBindViewHolder");
        try
        {
            showName((TextView) holder.getView(R.id.tv_name), mData.getGroup(), otherContact);
            showTime((TextView) holder.getView(R.id.tv_time), mData.getTime(), mData.getShowTime());
            showIcon(otherContact, context, (TextView) holder.getView(R.id.tv_left_shortname), (RoundImageView) holder.getView(R.id.iv_icon_left));

            // Only the URL's last path segment is kept, so a URL ending in .../abc.jpg maps to
            // <folder>/abc.jpg under getFilesDir(), and any query string is dropped.
            String path=FileBase.getFolderName(contact)+"/"+ Uri.parse(mData.getUrl()).getLastPathSegment();
            File f=new File(context.getFilesDir(),path);
            // Only existence is checked here, not the file size, so a partly written file still
            // counts as present.
            if(f.exists())
            {
                holder.getView(R.id.pb_load).setVisibility(View.GONE);
                Glide.with(context).load(Uri.fromFile(f)).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into((RoundImageView)holder.getView(R.id.iv_left));
            }
            else
            {
                Glide.with(context).load(R.mipmap.ic_icon_default).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into((RoundImageView)holder.getView(R.id.iv_left));
                holder.getView(R.id.pb_load).setVisibility(View.VISIBLE);
            }
            // Registered on every bind; this cell is the listener, so the click reaches the base
            // onClick with this cell's message.
            holder.getView(R.id.iv_left).setOnClickListener(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
