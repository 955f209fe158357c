/*
 * Renders a voice message in the right-hand chat row and plays it when its bubble is tapped.
 * Binding reads the clip's length from the audio file's metadata and shows the name, time and
 * avatar. Playback uses two static fields on AudioRecoderUtils, a MediaPlayer and the
 * AnimationDrawable of the playing bubble, which every voice cell shares. The file is always
 * FileBase.saveVoicePath plus either the message URL itself or the contact's folder with the URL's
 * last path segment. FileBase.isVoiceSizeCorrect chooses between the two, both when reading the
 * length and when playing.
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

public class RightVoiceCell extends RVBaseCell<CdMsg> implements View.OnClickListener {
    private final static int type = 7;
    private static final String TAG = "RightVoiceCell";
    private Contact otherContact;
    private Contact contact;
    private Context context;
    /**
     * Holds the bubble from the most recent bind, and onClick takes its background animation. The
     * cell therefore has to be bound before a tap on it.
     */
    private LinearLayout ll_voice;

    public RightVoiceCell(CdMsg msg, Contact otherContact, Contact contact, Context context) {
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

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's.
        return new RVBaseViewHolder(LayoutInflater.from(context).inflate(R.layout.right_voice_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        Log.v(TAG, "rightVoiceCell onBindViewHolder");
        try {
            // Sets the tap handler and the seconds label first, and any failure there, such as
            // unreadable metadata, lands in the catch below.
            setVoiceTime(holder);
            showName((TextView) holder.getView(R.id.tv_name), mData.getGroup(), otherContact);
            showTime((TextView) holder.getView(R.id.tv_time), mData.getTime(), mData.getShowTime());
            showIcon(otherContact, context, (TextView) holder.getView(R.id.tv_right_shortname), (RoundImageView) holder.getView(R.id.iv_icon_right));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the clip length in whole seconds followed by two apostrophes, or an empty label when
     * neither file check passes.
     */
    @SuppressLint("SetTextI18n")
    private void setVoiceTime(RVBaseViewHolder holder) throws IOException {
        //右边子项设置点击事件
        try {
            // Taps on the text view go to this cell's onClick.
            holder.getView(R.id.tv_right_content).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView voice_time = (TextView) holder.getView(R.id.tv_right_second);
        ll_voice = (LinearLayout) holder.getView(R.id.ll_voice_right);
        if (FileBase.isVoiceSizeCorrect(mData)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // On this branch the URL itself names the file relative to saveVoicePath.
                retriever.setDataSource(FileBase.saveVoicePath + mData.getUrl());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The metadata duration is in milliseconds and integer division drops the
                // remainder, so 5400 becomes 5 and is shown as 5''.
                int time = Integer.parseInt(duration) / 1000;
                voice_time.setText(time + "''");
            } finally {
                // Releasing in finally frees the retriever even when reading the metadata throws.
                retriever.release();
            }
        } else if (FileBase.isFileSizeCorrect(mData, contact, context)) {
            String fileName = FileBase.getFolderName(contact) + "/" + Uri.parse(mData.getUrl()).getLastPathSegment();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(FileBase.saveVoicePath + fileName);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int time = Integer.parseInt(duration) / 1000;
                voice_time.setText(time + "''");
            } finally {
                retriever.release();
            }
        } else {
            voice_time.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_content:
                // The drawable is taken from this cell's layout unless the shared one is still
                // animating. A tap while another voice is animating therefore stops that other
                // voice instead of starting this one.
                if (AudioRecoderUtils.animationDrawable == null || !AudioRecoderUtils.animationDrawable.isRunning()) {
                    AudioRecoderUtils.animationDrawable = (AnimationDrawable) ll_voice.getBackground();
                }
                // A running drawable means a clip is playing, so it is stopped and the shared
                // drawable cleared; otherwise playback starts with the drawable just picked up.
                boolean isPlaying = AudioRecoderUtils.animationDrawable.isRunning();
                if (isPlaying) {
                    stopVoice(AudioRecoderUtils.animationDrawable);
                    // Clearing the field lets the next tap pick up its own cell's drawable.
                    AudioRecoderUtils.animationDrawable = null;
                } else {
                    playVoice(AudioRecoderUtils.animationDrawable);
                }
                break;
        }
    }

    /**
     * Frees the shared player and drops the reference, then resets the animation to its first
     * frame before stopping it so the bubble returns to its idle look.
     */
    private void stopVoice(AnimationDrawable animationDrawable) {
        AudioRecoderUtils.player.release();
        AudioRecoderUtils.player = null;
        animationDrawable.selectDrawable(0);
        animationDrawable.stop();
    }

    private void playVoice(final AnimationDrawable animationDrawable) {
        // A player left over from this cell or another is released first, so a new player never
        // runs alongside an earlier one.
        if (AudioRecoderUtils.player != null) {
            AudioRecoderUtils.player.release();
            AudioRecoderUtils.player = null;
        }
        animationDrawable.start();
        AudioRecoderUtils.player = new MediaPlayer();
        // The default name is the contact's folder plus the URL's last segment. The size check
        // below swaps in the URL when it names the file directly, matching setVoiceTime.
        String fileName = FileBase.getFolderName(contact) + "/" + Uri.parse(mData.getUrl()).getLastPathSegment();
        if (FileBase.isVoiceSizeCorrect(mData)) {
            fileName = mData.getUrl();
        }
        try {
            AudioRecoderUtils.player.setDataSource(FileBase.saveVoicePath + fileName);
            // Preparation runs in the background, and the prepared listener starts playback once
            // the player is ready.
            AudioRecoderUtils.player.prepareAsync();
            AudioRecoderUtils.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    AudioRecoderUtils.player.start();
                }
            });
            // When a seek lands at the end of the clip only the animation is reset, and the player
            // is kept.
            AudioRecoderUtils.player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    if (AudioRecoderUtils.player.getCurrentPosition() == AudioRecoderUtils.player.getDuration()) {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    }
                }
            });
            // At the natural end of playback the shared player is freed and the animation reset,
            // leaving the same state stopVoice would.
            AudioRecoderUtils.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AudioRecoderUtils.player.release();
                    AudioRecoderUtils.player = null;
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            // A file that can't be read doesn't play: the player goes and the animation stops.
            stopVoice(animationDrawable);
        }
    }

}
