/*
 * Wires a press-and-hold voice recording gesture onto a view. Pressing starts recording through
 * AudioRecoderUtils, sliding out of the view's area arms cancellation, and lifting the finger
 * either discards or keeps the recording. A background ticker thread advances the elapsed time
 * every 100 ms and posts messages to a Handler, which refreshes the countdown text, the vibration
 * cue and the volume image on the Handler's thread. The touch callbacks, the ticker and the
 * Handler share the recording flag, the elapsed seconds and the current ticker through the
 * listener's fields.
 */
package com.valvotix.lianxin.common.override;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvotix.lianxin.common.voice.AudioRecoderUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class PressToSpeakListener {

    /**
     * Installs a new listener on vInput with its own timer and state, replacing any touch listener
     * the view already had.
     */
    public static void inputVoice(View vInput, RelativeLayout rl_anim, TextView tv_input, Context context,
                                  TextView tv_voice, RelativeLayout animImage, RelativeLayout rl_cancel, AudioRecoderUtils audioRecoderUtils) {
        vInput.setOnTouchListener(new TouchListener(rl_anim, tv_input, context, tv_voice, animImage, rl_cancel, audioRecoderUtils));
    }

    /**
     * One instance serves every press on the view it is installed on, so per-press fields are
     * reset at ACTION_DOWN rather than per instance.
     */
    private static class TouchListener implements View.OnTouchListener {

        private RelativeLayout anim, animImage, rlCancel;
        private TextView tvInput;
        private Context context;
        private TextView tvVoice;
        /**
         * True once the low-time vibration has fired for the current press, so it fires at most
         * once per press; ACTION_DOWN clears it.
         */
        boolean isShock;
        private AudioRecoderUtils audioRecoderUtils;

        TouchListener(RelativeLayout anim, TextView tvInput, Context context, TextView tvVoice, RelativeLayout animImage, RelativeLayout rlCancel, AudioRecoderUtils audioRecoderUtils) {
            this.anim = anim;
            this.context = context;
            this.tvInput = tvInput;
            this.tvVoice = tvVoice;
            this.animImage = animImage;
            this.rlCancel = rlCancel;
            this.audioRecoderUtils = audioRecoderUtils;
        }

        /**
         * In handleMessage, MSG_AUDIO_PREPARED starts the ticker and MSG_VOICE_CHANGE refreshes
         * the countdown and volume.
         */
        private static final int MSG_AUDIO_PREPARED = 0x110;
        private static final int MSG_VOICE_STOP = 0x4;
        private static final int MSG_VOICE_CHANGE = 0x111;
        private static final int MSG_DIALOG_DIMISS = 0x112;

        //状态
        private static final int STATE_NORMAL = 1;
        //开始录音
        private static final int STATE_RECORDING = 2;
        //想要取消
        private static final int STATE_WANT_TO_CANCEL = 3;

        /**
         * Vertical slack in pixels: the finger may drift up to 50 px above or below the view
         * before the press counts as wanting to cancel; horizontally there is no slack.
         */
        private static final int DISTANCE_Y_CANCEL = 50;

        /**
         * Built with the Handler constructor that takes no Looper, so messages run on the thread
         * that constructs this listener; this lets the ticker thread's posts update views there.
         */
        private StateHandler stateHandler = new StateHandler(this);

        private Vibrator vibrator;

        private static class StateHandler extends Handler {
            /**
             * Weak so the Handler and its queued messages don't keep the listener, its views and
             * its Context reachable.
             */
            private final WeakReference<TouchListener> mListener;

            StateHandler(TouchListener listener) {
                mListener = new WeakReference<>(listener);
            }

            @Override
            public void handleMessage(Message msg) {
                TouchListener touchListener = mListener.get();
                super.handleMessage(msg);
                switch (msg.what) {
                    //刷新剩余时间和音量
                    case MSG_VOICE_CHANGE:
                        // Runs once per ticker tick: the countdown text first, then the volume
                        // image from the recorder's current amplitude.
                        touchListener.showRemainedTime();
                        touchListener.updateVoiceLevel(touchListener.getVoiceLevel());
                        break;
                    //开始录音，启动计时线程
                    case MSG_AUDIO_PREPARED:
                        touchListener.isRecording = true;
                        // Each ACTION_DOWN posts this message, so each press starts its own ticker
                        // thread; a thread from an earlier press ends once it sees it is no longer
                        // the ticker.
                        touchListener.ticker = new Thread(touchListener.mGetVoiceLevelRunnable);
                        touchListener.ticker.start();
                        break;
                    default:
                        break;

                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Coordinates are relative to the view, so values below 0 or past its width or height
            // mean the finger has left the view.
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: //按下
                    // Reset for each press: the ticker loop runs only while this flag is true, and
                    // mTime restarts at 0 so the countdown and the minimum-length check measure
                    // this press alone.
                    isRecording = true;
                    anim.setVisibility(View.VISIBLE);
                    animImage.setVisibility(View.VISIBLE);
                    rlCancel.setVisibility(View.GONE);
                    tvInput.setText("手指上滑，取消发送");
                    mTime = 0.0f;
                    isShock = false;
                    audioRecoderUtils.startRecord();
                    // Recording starts synchronously before the message is queued, so the ticker
                    // begins counting only after startRecord has returned.
                    stateHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
                    return true;
                case MotionEvent.ACTION_MOVE: //移动
                    if (isRecording) { //移动中
                        // Cancel takes priority. The recording state is restored only while time
                        // remains, so after the limit a finger moving back inside the view doesn't
                        // bring the recording label back.
                        if (wantToCancel(x, y, v)) {
                            changeState(STATE_WANT_TO_CANCEL);
                        } else {
                            if (mTime <= mMaxRecordTime) {
                                changeState(STATE_RECORDING);
                            }
                        }
                        // Once past the limit, the UI is reset to the idle label while the finger
                        // is still down; the ticker has stopped posting ticks by then.
                        if (mTime > mMaxRecordTime) {
                            anim.setVisibility(View.GONE);
                            animImage.setVisibility(View.VISIBLE);
                            rlCancel.setVisibility(View.GONE);
                            tvVoice.setText("按住说话");
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // The label returns to idle and isRecording turns false first, which ends the
                    // ticker loop at its next check, before the recording is cancelled or stopped.
                    changeState(STATE_NORMAL);
                    isRecording = false;
                    anim.setVisibility(View.GONE);
                    animImage.setVisibility(View.VISIBLE);
                    rlCancel.setVisibility(View.GONE);
                    // Release has three outcomes. Releasing outside the area discards the
                    // recording. Releasing with under 2 seconds elapsed (fewer than about 20 ticks
                    // of 0.1) also discards it and shows a toast. Otherwise the recording is kept.
                    // For example, a release inside the view at mTime 1.5 cancels and shows the
                    // toast.
                    if (wantToCancel(x, y, v)) {
                        audioRecoderUtils.cancelRecord();
                    } else if (mTime < 2.0f) {
                        //录音时间过短，则提示录音过短的提示
                        audioRecoderUtils.cancelRecord();
                        Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
                    } else {
                        audioRecoderUtils.stopRecord();
                    }
                    return true;
            }
            // Other actions, such as ACTION_CANCEL, are not consumed and change no state here.
            return false;
        }

        private boolean isRecording = false;
        /**
         * Elapsed seconds for the current press. The ticker thread advances it by 0.1, and the
         * touch and Handler code read it.
         */
        private float mTime = 0;
        /**
         * The ticker thread of the latest press.
         */
        private volatile Thread ticker;
        /**
         * Limit in seconds; mRemainedTime is the threshold in seconds below which the countdown
         * text and the vibration start.
         */
        private int mMaxRecordTime = 60;
        private int mRemainedTime = 10;

        //当前的状态
        private int mCurrentState = STATE_NORMAL;

        /**
         * Example: for a view 100 px tall, y = -40 stays inside because of the 50 px slack, while
         * y = -60 or y = 151 cancels; any x left of 0 or right of the width cancels.
         */
        private boolean wantToCancel(int x, int y, View wholeView) {
            return x < 0 || x > wholeView.getWidth() || y < -DISTANCE_Y_CANCEL || y > wholeView.getHeight() + DISTANCE_Y_CANCEL;
        }

        //改变状态
        private void changeState(int state) {
            // Repeated calls with the same state do nothing, so frequent MOVE events don't rewrite
            // the label.
            if (mCurrentState != state) {
                mCurrentState = state;
                switch (mCurrentState) {
                    case STATE_NORMAL:
                        tvVoice.setText("按住说话");
                        break;
                    case STATE_RECORDING:
                        tvVoice.setText("松开结束");
                        anim.setVisibility(View.VISIBLE);
                        animImage.setVisibility(View.VISIBLE);
                        rlCancel.setVisibility(View.GONE);
                        break;
                    // The cancel state swaps the volume image for the cancel panel but leaves anim
                    // visible.
                    case STATE_WANT_TO_CANCEL:
                        tvVoice.setText("松开取消");
                        animImage.setVisibility(View.GONE);
                        rlCancel.setVisibility(View.VISIBLE);
                        break;
                    default:
                }
            }
        }

        @SuppressLint("SetTextI18n")
        private void showRemainedTime() {
            // The cast truncates toward zero. With the 60 s limit, mTime 50.5 gives 9, which is
            // below the 10 s threshold, so the first such tick vibrates once and shows 9 seconds
            // left; mTime 59.95 gives 0.
            int remainTime = (int) (mMaxRecordTime - mTime);
            if (remainTime < mRemainedTime && remainTime >= 0) {
                if (!isShock) {
                    isShock = true;
                    doShock();
                }
                tvInput.setText("还可以说" + remainTime + "秒  ");
            }
            // When no whole second remains, the animation is hidden and the recorder is stopped
            // without waiting for ACTION_UP.
            if (remainTime <= 0) {
                anim.setVisibility(View.GONE);
                audioRecoderUtils.stopRecord();
            }
        }

        @SuppressLint("MissingPermission")
        private void doShock() {          //震动
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Durations alternate off and on in milliseconds: wait 100, vibrate 400, wait 100,
            // vibrate 400; repeat index -1 plays the pattern once.
            long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
            if (vibrator != null) {
                vibrator.vibrate(pattern, -1);
            }
        }

        /**
         * Ticker body: every 100 ms it adds 0.1 s and posts MSG_VOICE_CHANGE. It ends when the
         * press ends, when a newer press replaces it as ticker, or after mTime passes the limit,
         * in which case it posts MSG_VOICE_STOP.
         */
        private Runnable mGetVoiceLevelRunnable = new Runnable() {
            @Override
            public void run() {
                while (isRecording && ticker == Thread.currentThread()) {
                    try {
                        if (mTime > mMaxRecordTime) {
                            stateHandler.sendEmptyMessage(MSG_VOICE_STOP);
                            return;
                        }
                        Thread.sleep(100);
                        mTime += 0.1f;
                        stateHandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        //更新界面状态
        void updateVoiceLevel(int level) {
            // getVoiceLevel returns 1 to 7, and anything outside 1 to 5 is drawn as level 5; for
            // example, the loudest amplitude gives 7 and shows image 5.
            if (level <= 0 || level >= 6) {
                level = 5;
            }
            boolean isAnimVisible = anim.getVisibility() == View.VISIBLE;
            boolean isImageVisible = animImage.getVisibility() == View.VISIBLE;
            boolean isCancelVisible = rlCancel.getVisibility() == View.VISIBLE;
            Log.v("是否显示", (isAnimVisible ? 1 : 0) + "---------" + (isImageVisible ? 1 : 0) + "--------" + (isCancelVisible ? 1 : 0));
            if (anim.getVisibility() == View.VISIBLE) {
                // The image is looked up by name, so level 3 resolves the mipmap voice_3; nothing
                // changes while anim is hidden, such as after the time limit.
                int voiceResId = context.getResources().getIdentifier("voice_" + level, "mipmap", context.getPackageName());
                animImage.setBackgroundResource(voiceResId);
            }
        }

        /**
         * 获取音量等级
         */
        int getVoiceLevel() {
            // Scales MediaRecorder's maximum amplitude since the previous call (0 to 32767) into 1
            // to 7 with integer math: 0 gives 1, 16384 gives 16384*7/32768+1 = 4, and 32767 gives
            // 7. It returns 1 when there is no recorder or the call throws.
            try {
                if (audioRecoderUtils.getmMediaRecorder() == null) {
                    return 1;
                }
                return audioRecoderUtils.getmMediaRecorder().getMaxAmplitude() * 7 / 32768 + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        }

        //全路径
        private File getAppDir(Context context) {
            // Uses a wxr folder under the external storage root when that storage is mounted and
            // present, and otherwise a record folder under the app's internal files directory. The
            // File object is only built; nothing is created on disk.
            String savePath;
            boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            boolean sdCardRootExist = Environment.getExternalStorageDirectory().exists();
            if (sdCardExist && sdCardRootExist) {
                //有存储卡
                savePath = String.format("%s/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(), "wxr/");
            } else {
                //没有存储卡
                savePath = String.format("%s/%s/", context.getApplicationContext().getFilesDir().getAbsolutePath(), "record/");
            }
            return new File(savePath);
        }

        //录音文件路径
        private File getAppRecordDir(Context context) {
            File appDir = getAppDir(context);
            // Nests wxr/record/ inside the directory chosen by getAppDir.
            return new File(appDir.getAbsolutePath(), "wxr/record/");
        }
    }
}
