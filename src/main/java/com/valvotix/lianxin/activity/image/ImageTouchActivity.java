/*
 * Shows a full-screen, swipeable pager of the image and .mp4 attachments from the static message
 * list, opening on the message passed in the intent. init copies that list, drops entries that are
 * not media, inflates one page view per remaining message and passes the views and messages to
 * ImageViewPagerAdapter. A page listener tracks the current index in mCurrentPosition, updates the
 * "n/total" counter and rewinds and hides the video on the page being left. The back key, the home
 * item and taps on a page call removeOtherPager and then finish.
 */
package com.valvotix.lianxin.activity.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.adapter.ImageViewPagerAdapter;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.voice.AudioRecoderUtils;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageTouchActivity extends AppCompatActivity {

    /**
     * Must be set before this activity starts; if it is null, copying it in init throws and the
     * catch leaves the pager with no pages.
     */
    public static List<CdMsg> messages;

    private TextView pages;
    private ViewPager images;
    private List<View> views;
    /**
     * Zero-based index of the message to open; init then increments it to use as the one-based
     * counter value.
     */
    private int showIndex = 0;
    /**
     * Index into views of the page on screen, shared by the three page-change callbacks.
     */
    private int mCurrentPosition;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_touch);

        deleteActionBar();

        init();
    }

    /**
     * 全屏操作
     */
    private void deleteActionBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
        ActionBar actionbar = getSupportActionBar();
        if (  actionbar != null) {
            actionbar.hide();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means a held-down back key finishes only once.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AudioRecoderUtils.abandonAudioFocus();
            removeOtherPager();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //返回上一页面
        if (id == android.R.id.home) {
            AudioRecoderUtils.abandonAudioFocus();
            removeOtherPager();
            overridePendingTransition(0, 0);
            finish();
        }
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        try {

            Intent intent = getIntent();
            Contact contact = (Contact)intent.getSerializableExtra("contact");
            // The message to open arrives as a JSON string; if it parses to null, showIndex stays
            // 0 and the first page opens.
            CdMsg showCdMsg = FileBase.fromJsonString((String)intent.getSerializableExtra("message"), CdMsg.class);

            pages = findViewById(R.id.tv_pages);
            images = findViewById(R.id.image_touch);
            views = new ArrayList<>();
            int j = 0;
            //过滤非媒体类型(在副本上过滤, 聊天页面的消息列表不变)
            List<CdMsg> messages = new ArrayList<>(ImageTouchActivity.messages);
            for (Iterator<CdMsg> iterator = messages.iterator(); iterator.hasNext();) {
                CdMsg m = iterator.next();
                // Entries whose attachment is 0 are dropped; the rest are kept only if the content
                // contains ".mp4" or FileBase.isImage accepts it.
                if (m.getAttachment() == 0) {
                    iterator.remove();
                    continue;
                }
                if (!m.getContent().contains(".mp4") && !FileBase.isImage(m.getContent())) {
                    iterator.remove();
                }
            }
            for (CdMsg m : messages) {
                // Both content and uuid must match; if several entries match, the last one wins
                // because the index is overwritten. Example: with three media messages and the
                // match second, showIndex becomes 1.
                if (showCdMsg != null && showCdMsg.getContent().equals(m.getContent()) &&
                        showCdMsg.getUuid() == m.getUuid()) {
                    showIndex = j;
                }
                views.add(getView(m));
                j++;
            }
            images.setOffscreenPageLimit(4);//四个都不会被重新加载
            ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(views, messages, contact, ImageTouchActivity.this, showIndex);
            images.setAdapter(adapter);
            images.setCurrentItem(showIndex);
            // the listener is added afterwards, so track the initially shown page here
            mCurrentPosition = showIndex;
            // Converts to one-based for display, so the example above shows "2/3".
            showIndex++;
            pages.setText(showIndex + "/" + messages.size());
            images.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Called many times during a drag while mCurrentPosition still names the page
                    // being left; a visible video there gets its first-frame image shown, is
                    // rewound and paused, and is hidden 200 ms later.
                    View view = views.get(mCurrentPosition);
                    final VideoView videoView = view.findViewById(R.id.video);
                    if(videoView.getVisibility() == View.VISIBLE) {
                        ImageView firstImg = view.findViewById(R.id.iv_fristImg);
                        firstImg.setVisibility(View.VISIBLE);
                        videoView.setMediaController(null);
                        videoView.seekTo(0);
                        videoView.pause();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoView.setVisibility(View.GONE);
                            }
                        }, 200);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    mCurrentPosition = position;
                    // position is zero-based, so the first page shows "1/total".
                    pages.setText((position + 1) + "/" + messages.size());
                    VideoView videoView = views.get(mCurrentPosition).findViewById(R.id.video);
                    if(videoView.getVisibility() == View.VISIBLE) {
                        videoView.resume();
                        videoView.pause();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Once scrolling settles, the current page's video is hidden, and if its
                    // first-frame image is showing, the button is reset to the play drawable.
                    if(state == ViewPager.SCROLL_STATE_IDLE) {
                        View view = views.get(mCurrentPosition);
                        VideoView videoView = view.findViewById(R.id.video);
                        videoView.setVisibility(View.GONE);
                        ImageView firstImg = view.findViewById(R.id.iv_fristImg);
                        if(firstImg.getVisibility() == View.VISIBLE) {
                            ImageView playOrPause = view.findViewById(R.id.image_playorpause);
                            playOrPause.setImageResource(R.drawable.jc_click_play_selector);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View getView(CdMsg message) {
        // Inflated without a parent; image pages use the same layout, so every page has the
        // iv_fristImg and video views that the listeners and removeOtherPager look up.
        View view = getLayoutInflater().inflate(R.layout.carousel_view, null);
        if(!message.getContent().contains(".mp4")) {
            SubsamplingScaleImageView imageView = view.findViewById(R.id.ivAttachment);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeOtherPager();
                    finish();
                }
            });
            return view;
        }
        // Video pages close the viewer on a tap on either the first-frame image or the video
        // itself.
        final ImageView imageView = view.findViewById(R.id.iv_fristImg);
        final VideoView videoView = view.findViewById(R.id.video);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOtherPager();
                finish();
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOtherPager();
                finish();
            }
        });
        return view;
    }

    /**
     * 清除所有Pager
     */
    private void removeOtherPager() {
        // Hides each video, removes the click listeners on the video and the first-frame image,
        // and detaches every page from the pager before the activity finishes.
        for(View view : views) {
            ImageView imageView = view.findViewById(R.id.iv_fristImg);
            VideoView videoView = view.findViewById(R.id.video);
            videoView.setVisibility(View.GONE);
            videoView.setOnClickListener(null);
            imageView.setOnClickListener(null);
            images.removeView(view);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the page callbacks so they stop reading views once the activity is destroyed.
        images.clearOnPageChangeListeners();
        super.onDestroy();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // For AUDIO_SERVICE the wrapper returns the service from the application context; every
        // other service comes from the activity's own base context.
        super.attachBaseContext(new ContextWrapper(newBase){
        	@Override
        	public Object getSystemService(String name) {
        		if (AUDIO_SERVICE.equals(name)){
        			return getApplicationContext().getSystemService(name);
        		}
        		return super.getSystemService(name);
        	}
        });
    }
}
