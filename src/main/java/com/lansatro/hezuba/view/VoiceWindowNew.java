/*
 * Shows a full-screen recording overlay with a 60-second countdown, a three-step volume icon and a
 * cancel mode. The caller calls startRecord to show the popup and start the timer, feeds
 * onVolumeViewChange and fingerMove during the press, and calls stopRecord to hide it. fingerMove
 * switches cancel mode when the touch point enters or leaves the panel. changeView then restyles
 * the overlay and tells the RecordListener. When the countdown runs out, RecordTime dismisses the
 * popup itself and sets autoClose.
 */
package com.lansatro.hezuba.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansatro.hezuba.R;

import java.io.File;

public class VoiceWindowNew {
    private static final String TAG = "VoiceWindowNew";
    private String mVoicePath = null;
    private RecordListener mRecordListener = null;
    private PopupWindow mPopupWindow = null;
    private View mRecordView = null;
    private View mPanel = null;
    private View mParnt = null;
    private ImageView mRecordingImageView = null;
    private TextView mRecordText = null;
    private TextView mRecordTime = null;
    private boolean mIsCancel = false;
    private Context mContext = null;
    private static Handler mHandler = new Handler();
    /**
     * Set true only by the timer's onFinish and reset by startRecord, so it tells whether the last
     * session ended by timeout.
     */
    boolean autoClose = false;

    public VoiceWindowNew(Context context, View parent, RecordListener l) {
        this.mContext = context;
        this.mRecordListener = l;
        if (mRecordView == null) {
            mRecordView = LayoutInflater.from(mContext).inflate(R.layout.layout_record, null);
        }
        this.mParnt = parent;
        // This panel's on-screen box is the cancel zone that fingerMove tests against.
        mPanel = mRecordView.findViewById(R.id.layout_popupwindow_panel);
        mRecordingImageView = (ImageView) mRecordView.findViewById(R.id.layout_popupwindow_image);
        micVolumeLayout = mRecordView.findViewById(R.id.layout_mic_volume);
        ivVolume = (ImageView) mRecordView.findViewById(R.id.iv_mic_volume);

        mRecordText = (TextView) mRecordView
                .findViewById(R.id.layout_popupwindow_tip);
        mRecordTime = (TextView) mRecordView
                .findViewById(R.id.layout_popupwindow_time);
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(mRecordView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    false);
        }
    }


    /**
     * 录音监听回调<br>
     *
     **/
    public interface RecordListener {

        /**
         * 停止录音<br>
         */
        public void onStop(int voiceTime, File voicePath);

        /**
         * 取消录音<br>
         */
        public void onCancelRecord();

        /**
         * 正常录音<br>
         */
        public void onNormalRecord();

    }

    private View micVolumeLayout;
    private ImageView ivVolume;

    /**
     * Values in [0,30) show level 0 and values in [30,60) show level 1. Everything else, including
     * 60 and above and any negative value, shows level 2. For example, 45 picks voice_volume_1.
     */
    public void onVolumeViewChange(double volume) {
        if (volume >= 0 && volume < 30) {
            ivVolume.setImageResource(R.drawable.voice_volume_0);
        } else if (volume >= 30 && volume < 60) {
            ivVolume.setImageResource(R.drawable.voice_volume_1);
        } else {
            ivVolume.setImageResource(R.drawable.voice_volume_2);
        }
    }

    public void startRecord() {
        mPopupWindow.showAtLocation(mParnt, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs 60000 ms in total with a tick every 1000 ms; each start creates a new timer.
        recordTimeTask = new RecordTime(60000, 1000);
        recordTimeTask.start();
        autoClose = false;
    }

    public void stopRecord() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // Cancelling the timer keeps its onFinish from running after a manual stop.
        if (recordTimeTask != null) {
            recordTimeTask.cancel();
        }
        if (!autoClose) {

        }
    }

    /**
     * x and y are screen coordinates compared with the panel's on-screen box: left and right edges
     * inclusive, top inclusive, bottom exclusive. For example, a 300x400 panel at (100,200) treats
     * (250,599) as cancel and (250,600) as normal.
     */
    public void fingerMove(float x, float y) {
        int[] location = new int[2];
        mPanel.getLocationOnScreen(location);
        boolean isCancel = false;
        if (x >= location[0] && x <= (location[0] + mPanel.getWidth()) && y >= location[1]
                && y < (location[1] + mPanel.getHeight())) {
            isCancel = true;
        }
        // Only a change of state restyles the view and calls the listener, so moving around inside
        // one zone gives a single callback.
        if (mIsCancel != isCancel) {
            mIsCancel = isCancel;
            changeView(mIsCancel);
        }
    }

    private void changeView(boolean isCancel) {
        if (isCancel) {
            // Cancel mode hides the countdown and the volume icon, swaps the tip for a red cancel
            // message and the microphone for the cancel image.
            mRecordTime.setVisibility(View.INVISIBLE);
            mRecordText.setText(R.string.voice_recode_cancel);
            mRecordText.setBackgroundColor(mContext.getResources().getColor(
                    R.color.color_red));
            mRecordingImageView.setImageResource(R.drawable.sound_cancel);
            ivVolume.setVisibility(View.INVISIBLE);
            if (mRecordListener != null) {
                mRecordListener.onCancelRecord();
            }
        } else {
            // Normal mode restores the countdown, the volume icon, the recording tip without a
            // background, and the microphone image.
            mRecordTime.setVisibility(View.VISIBLE);
            mRecordText.setText(R.string.voice_recording);
            mRecordText.setBackgroundDrawable(null);
            mRecordingImageView.setImageResource(R.drawable.voice_mic_big_icon);
            ivVolume.setVisibility(View.VISIBLE);
            if (mRecordListener != null) {
                mRecordListener.onNormalRecord();
            }
        }
    }

    private RecordTime recordTimeTask;


    class RecordTime extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public RecordTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down by integer division; for example, 59500 ms shows
            // 59'.
            int interval = (int) (millisUntilFinished / 1000);
            mRecordTime.setText("" + (interval) + "\'");
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            // On the timeout path only the flag and the dismiss happen; no RecordListener method
            // is called here.
            autoClose = true;
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }


}
