/*
 * Binds a chat message row holding a voice clip on the left, and plays it on tap. Binding reads
 * the clip's duration with MediaMetadataRetriever, but only when FileBase reports the file size as
 * correct; then it fills the name, time and avatar. Playback goes through the static player and
 * animationDrawable fields of AudioRecoderUtils, so all voice rows share one MediaPlayer: starting
 * a clip releases any player already in use. A tap on the content view toggles between play and
 * stop, judged by whether the row's background animation is running, and the animation is reset
 * when playback completes or fails.
 */
package com.valvotix.lianxin.common.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.RVBaseViewHolder;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.override.RoundImageView;
import com.valvotix.lianxin.common.voice.AudioRecoderUtils;

import java.io.IOException;

/**
 * This onClick replaces the base one, so taps here never reach an ImageInterface.
 */
public class LeftVoiceCell extends RVBaseCell<CdMsg> implements View.OnClickListener
{
    private static final String TAG = "leftVoiceCell";
    /**
     * View-type key distinct from text (1), image (2) and video (4).
     */
    private static final int type = 3;
    private Contact contact;
    private Contact otherContact;
    private Context context;
    /**
     * Assigned in setVoiceTime on each bind and read in onClick to reach the row's animated
     * background.
     */
    private LinearLayout ll_voice;

    public LeftVoiceCell(CdMsg data, Contact otherContact, Contact contact, Context context)
    {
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

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
    {
        // Inflates with the stored context rather than the parent's.
        return new RVBaseViewHolder(LayoutInflater.from(context).inflate(R.layout.left_voice_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position)
    {
        Log.v(TAG, "leftVoiceCell onBindViewHolder");
        try
        {
            // Runs first, so an exception from it skips the name, time and icon steps inside this
            // same try.
            setVoiceTime(holder);
            showName((TextView) holder.getView(R.id.tv_name), mData.getGroup(), otherContact);
            showTime((TextView) holder.getView(R.id.tv_time), mData.getTime(), mData.getShowTime());
            showIcon(otherContact, context, (TextView) holder.getView(R.id.tv_left_shortname), (RoundImageView) holder.getView(R.id.iv_icon_left));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setVoiceTime(final RVBaseViewHolder holder) throws IOException
    {
        // The tap target is the content view, while the animation lives on the background of
        // ll_voice_left.
        holder.getView(R.id.tv_left_content).setOnClickListener(this);
        TextView voice_time=(TextView) holder.getView(R.id.tv_left_second);
        ll_voice=(LinearLayout) holder.getView(R.id.ll_voice_left);
        // With a missing or wrong-sized file the duration is left blank and no metadata read is
        // attempted.
        if(FileBase.isFileSizeCorrect(mData,contact,context))
        {
            String fileName =FileBase.getFolderName(contact)+"/"+Uri.parse(mData.getUrl()).getLastPathSegment();
            //创建MediaMetadataRetriever
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                //设置音频文件位置
                retriever.setDataSource(FileBase.saveVoicePath+fileName);
                //提取音频文件的播放时长
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // METADATA_KEY_DURATION is in milliseconds; for 5300 it gives 5 by integer
                // division, shown as 5''. A null or non-numeric value throws and is caught in
                // onBindViewHolder.
                int seconds=Integer.parseInt(duration);
                int time = seconds / 1000;
                voice_time.setText(time + "''");
            }
            finally
            {
                // Released in finally so the retriever is freed even when reading the metadata
                // fails.
                retriever.release();
            }
        }
        else
        {
            voice_time.setText("");
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_left_content:
                // Stored in the static field so other code using AudioRecoderUtils sees which
                // animation belongs to the current clip.
                AudioRecoderUtils.animationDrawable=(AnimationDrawable)ll_voice.getBackground();
                if(AudioRecoderUtils.animationDrawable!=null)
                {
                    // A running animation means this row's clip is playing, so the tap stops it;
                    // otherwise the tap starts playback.
                    if(AudioRecoderUtils.animationDrawable.isRunning())
                    {
                        stopVoice(AudioRecoderUtils.animationDrawable);
                    }
                    else
                    {
                        playVoice(AudioRecoderUtils.animationDrawable);
                    }
                }
                break;
        }
    }

    /**
     * Releases and clears the shared player, if another voice has not already finished with it,
     * then resets the animation to its first frame.
     */
    private void stopVoice(AnimationDrawable animationDrawable)
    {
        if(AudioRecoderUtils.player!=null)
        {
            AudioRecoderUtils.player.release();
        }
        AudioRecoderUtils.player=null;
        animationDrawable.selectDrawable(0);
        animationDrawable.stop();
    }

    private void playVoice(final AnimationDrawable animationDrawable)
    {
        // Only one player exists at a time: one left over from any row is released before a new
        // one is made.
        if(AudioRecoderUtils.player !=null)
        {
            AudioRecoderUtils.player.release();
            AudioRecoderUtils.player =null;
        }
        // The animation starts before the file is prepared, so it runs while prepareAsync is still
        // loading.
        animationDrawable.start();
        AudioRecoderUtils.player =new MediaPlayer();
        String fileName =FileBase.getFolderName(contact)+"/"+Uri.parse(mData.getUrl()).getLastPathSegment();
        try
        {
            AudioRecoderUtils.player.setDataSource(FileBase.saveVoicePath+fileName);
            // Preparation is asynchronous; the listener below starts playback once it is ready.
            AudioRecoderUtils.player.prepareAsync();
            AudioRecoderUtils.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    AudioRecoderUtils.player.start();
                }
            });
            AudioRecoderUtils.player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
            {
                @Override
                public void onSeekComplete(MediaPlayer mp)
                {
                    // Stops the animation when a seek lands exactly at the end of the clip.
                    if(AudioRecoderUtils.player.getCurrentPosition()== AudioRecoderUtils.player.getDuration())
                    {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    }
                }
            });
            AudioRecoderUtils.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // On completion the shared player is released and cleared, so a later stop or
                    // play finds it null.
                    AudioRecoderUtils.player.release();
                    AudioRecoderUtils.player =null;
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                }
            });
        } catch (IOException e)
        {
            e.printStackTrace();
            // A file that can't be read doesn't play: the player goes and the animation stops.
            stopVoice(animationDrawable);
        }
    }
}
