/*
 * Records voice clips from the microphone into AMR-NB files named by the current millisecond and
 * reports each finished file to a single listener. startRecord creates and starts the recorder.
 * stopRecord or cancelRecord then stops and releases it: the first hands the path on, and the
 * second deletes the file. Because release nulls the recorder, a stop or cancel without a running
 * recording returns at once. The recording methods never touch the static player, animation and
 * abandonAudioFocus.
 */
package com.valvotix.lianxin.common.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.valvotix.lianxin.ContextUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具: 按住说话时录音到指定目录, 录完把文件交给监听者;
 * 另持有各语音单元共用的播放器和播放动画
 */
public class AudioRecoderUtils {

    private static final String TAG = AudioRecoderUtils.class.getSimpleName();

    /**
     * 语音单元共用的播放器, 同一时间只播放一条语音
     */
    public static MediaPlayer player;
    /**
     * 正在播放的语音单元的动画
     */
    public static AnimationDrawable animationDrawable;

    private String folderPath;
    private String filePath;
    private MediaRecorder mMediaRecorder;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    public interface OnAudioStatusUpdateListener {
        /**
         * 录音结束
         *
         * @param filePath 录音文件的完整路径
         */
        void onStop(String filePath);
    }

    /**
     * @param folderPath 录音文件所在目录, 以 "/" 结尾
     */
    public AudioRecoderUtils(String folderPath) {
        this.folderPath = folderPath;
        File path = new File(folderPath);
        // A failed mkdirs is only logged, so a later startRecord can still fail when it opens the
        // output file.
        if (!path.exists() && !path.mkdirs()) {
            Log.v(TAG, "创建目录失败");
        }
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // The recorder exists only between a startRecord and the next stop, cancel or failure,
        // because release nulls it each time.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            // MediaRecorder requires this order: audio source, then output format, then encoder,
            // then output file, then prepare, then start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // folderPath is joined by plain concatenation, so it needs its trailing "/". For
            // example, folder "rec/" at time 12345 gives "rec/12345.wav".
            filePath = folderPath + System.currentTimeMillis() + ".wav";
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "录音失败 " + e.getMessage());
            release();
            filePath = null;
        }
    }

    /**
     * 结束录音, 把录音文件交给监听者; 未在录音时什么也不做
     */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        String path = stopRecorder();
        if (audioStatusUpdateListener != null && path != null) {
            audioStatusUpdateListener.onStop(path);
        }
    }

    /**
     * 取消录音, 删除录音文件
     */
    public void cancelRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        String path = stopRecorder();
        if (path != null) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                Log.v(TAG, "删除录音失败");
            }
        }
    }

    public MediaRecorder getmMediaRecorder() {
        return mMediaRecorder;
    }

    /**
     * 停止并释放录音机, 返回录音文件的路径
     */
    private String stopRecorder() {
        try {
            // stop throws a RuntimeException when no audio was captured, for example right after
            // start. It is caught so the recorder is still released and the path still returned.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "停止录音失败 " + e.getMessage());
        }
        release();
        String path = filePath;
        // Clearing filePath means each recording's path is handed out at most once.
        filePath = null;
        return path;
    }

    private void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            // A null field is what marks "not recording" for stopRecord and cancelRecord, and it
            // makes the next startRecord build a fresh MediaRecorder.
            mMediaRecorder = null;
        }
    }

    /**
     * 放弃音频焦点, 让其他应用恢复播放
     */
    public static void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) ContextUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Skipped when the system returns no AudioManager.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }
}
