/*
 * Runs a ViewPager over pre-inflated page views, one page per message, where `position` indexes
 * both `mViewList` and `messages`. For each page, `instantiateItem` either loads an image into a
 * zoomable view or sets up a video with a cover frame and a play/pause button, then adds the page
 * to the container. `destroyItem` clears the page's video URI, cover bitmap and click listeners,
 * recycles the image view and removes the page. `selectIndex` only controls when the video view
 * becomes visible.
 */
package com.valvotix.lianxin.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.List;

public class ImageViewPagerAdapter extends PagerAdapter {

    /**
     * Page views indexed like `messages`, so `messages` needs at least as many entries as this
     * list.
     */
    private List<View> mViewList;
    private List<CdMsg> messages;
    private Contact contact;
    private Context context;
    /**
     * Page whose video view is shown at once; every other video page shows its video view only
     * after a delay.
     */
    private int selectIndex;

    public ImageViewPagerAdapter(List<View> mViewList, List<CdMsg> messages, Contact contact, Context context, int selectIndex) {
        this.mViewList = mViewList;
        this.messages = messages;
        this.contact = contact;
        this.context = context;
        this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
        // The page count comes from the views, not the messages.
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // A successful `instantiateItem` returns the page view itself, so an identity check
        // matches it.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Any exception is printed and swallowed, and the page gets a plain Object that matches no
        // view, so the page stays blank.
        try {
            final CdMsg message = messages.get(position);
            View view = mViewList.get(position);

            // A null message, or one with id -1, adds nothing and returns a plain Object.
            if (message != null && message.getId() != -1) {
                // Content containing ".mp4" anywhere, case-sensitively, selects the video branch;
                // everything else is treated as an image.
                if (!message.getContent().contains(".mp4")) {
                    SubsamplingScaleImageView ivAttachment = view.findViewById(R.id.ivAttachment);
                    VideoView videoView = view.findViewById(R.id.video);
                    ImageView imageView = view.findViewById(R.id.iv_fristImg);
                    ImageView mImage_PlayOrPause = view.findViewById(R.id.image_playorpause);

                    // Only the zoomable image view stays visible, so a reused page does not keep
                    // video controls.
                    ivAttachment.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    mImage_PlayOrPause.setVisibility(View.GONE);

                    ivAttachment.setBackgroundColor(Color.parseColor("#e0000000"));
                    showAttachment(message, contact, context, ivAttachment);
                } else {
                    final VideoView videoView = view.findViewById(R.id.video);
                    final ImageView imageView = view.findViewById(R.id.iv_fristImg);
                    final ImageView mImage_PlayOrPause = view.findViewById(R.id.image_playorpause);
                    // A non-selected page keeps its video view hidden for 1000 ms and then shows
                    // it.
                    if (position == selectIndex) {
                        videoView.setVisibility(View.VISIBLE);
                    } else {
                        videoView.setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                videoView.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    mImage_PlayOrPause.setVisibility(View.VISIBLE);
                    // When the video is playing, a tap pauses it and shows the play icon.
                    // Otherwise a tap attaches a new MediaController, shows the video, and 500 ms
                    // later hides the cover and starts playback.
                    mImage_PlayOrPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                mImage_PlayOrPause.setImageResource(R.drawable.jc_click_play_selector);
                            } else {
                                mImage_PlayOrPause.setImageResource(R.drawable.jc_click_pause_selector);
                                MediaController mpc = new MediaController(context);
                                mpc.setMediaPlayer(videoView);
                                videoView.setMediaController(mpc);
                                videoView.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        imageView.setVisibility(View.GONE);
                                        videoView.start();
                                    }
                                }, 500);
                            }
                        }
                    });
                    // Once prepared, the video is paused at position 0, so it waits for the button
                    // instead of playing on load.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            videoView.pause();
                            videoView.seekTo(0);
                        }
                    });

                    // The video file comes from one of three places. If the size check passes, it
                    // is `saveVideoPath` plus the folder and the URL's last segment. A message the
                    // user sent uses its URL as a path. Otherwise the URL is taken as a directory
                    // and the content as the file name.
                    String filePath = FileBase.getFolderName(contact) + "/" + Uri.parse(message.getUrl()).getLastPathSegment();
                    File file;
                    if (FileBase.isFileSizeCorrect(message, contact, context)) {
                        file = new File(FileBase.saveVideoPath + filePath);
                    } else {
                        if (FileBase.isMySending(message)) {
                            file = new File(message.getUrl());
                        } else {
                            file = new File(message.getUrl(), message.getContent());
                        }
                    }
                    // At the end of playback the video rewinds to 0 and the play icon returns, so
                    // the next tap replays from the start.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            videoView.seekTo(0);
                            mImage_PlayOrPause.setImageResource(R.drawable.jc_click_play_selector);
                        }
                    });
                    videoView.setVideoURI(Uri.fromFile(file));

                    // The cover is the frame at time 0 of the same file. An unreadable file throws
                    // here, so the page is never added; the retriever is released either way.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(context, Uri.fromFile(file));
                        imageView.setImageBitmap(mmr.getFrameAtTime(0));
                    } finally {
                        mmr.release();
                    }
                }
                // The view is written back at the same index; remove followed by add keeps both
                // the list's order and its size.
                container.addView(view);
                mViewList.remove(position);
                mViewList.add(position, view);
                return view;
            }
            return new Object();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Object();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is looked up by position, not from `object`, so pages that returned a plain
        // Object are cleaned up too.
        View view = mViewList.get(position);
        final ImageView imageView = view.findViewById(R.id.iv_fristImg);
        final VideoView videoView = view.findViewById(R.id.video);
        // Drops the video source and the cover bitmap, so the detached page keeps no media of its
        // own.
        videoView.setVideoURI(null);
        imageView.setImageBitmap(null);
        videoView.setOnClickListener(null);
        imageView.setOnClickListener(null);

        SubsamplingScaleImageView subsamplingScaleImageView = view.findViewById(R.id.ivAttachment);
        // Recycling frees the image's decoded bitmaps; the null check covers layouts without this
        // view.
        if (subsamplingScaleImageView != null) {
            subsamplingScaleImageView.recycle();
        }
        container.removeView(view);
    }

    private void showAttachment(CdMsg message, Contact contact, Context context, SubsamplingScaleImageView imageViewTouch) {
        File file;
        // A message the user sent stores a local path in its URL. Any other message is read from
        // the app's files directory, under the contact's folder, by the URL's last segment.
        if (FileBase.isMySending(message)) {
            file = new File(message.getUrl());
        } else {
            String filePath = FileBase.getFolderName(contact) + "/" + Uri.parse(message.getUrl()).getLastPathSegment();
            file = new File(context.getFilesDir(), filePath);
        }
        imageViewTouch.setImage(ImageSource.uri(file.getPath()));
    }
}
