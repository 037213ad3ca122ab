/*
 * Shows a full-screen overlay over an anchor view while voice is recorded, with a 60-second
 * countdown, a volume level icon and a cancel zone. The caller runs startRecording to show the
 * window and start the timer, passes touch coordinates to updateCancelState and levels to
 * updateVolume, then calls stopRecording to dismiss and cancel the timer. Moving into or out of
 * the panel area switches the visuals and notifies the listener. When the countdown runs out, the
 * timer marks the recording finished and dismisses the window itself.
 */
package com.lansatro.hezuba.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansatro.hezuba.R;

import java.io.File;

public class VoiceRecordPopup {

    private static final String TAG = "VoiceWindowNew";

    private static Handler handler = new Handler();

    public interface VoiceRecordListener {
        void onCancelZoneEntered();

        void onCancelZoneLeft();

        void onRecordFinished(int recordTime, File file);
    }

    private VoiceRecordListener listener = null;

    private PopupWindow popupWindow = null;
    private View contentView = null;
    private View panelView = null;  //透明面板
    private View anchorView = null;
    private ImageView statusIcon = null;
    private TextView tipText = null;
    private TextView timeText = null;
    private boolean inCancelZone = false;
    private RecordCountdownTimer countDownTimer;
    private String filePath = null;
    private Context context = null;
    private View volumeLayout;
    private ImageView volumeIcon;

    /**
     * Reset to false by startRecording and set to true only by the timer's onFinish.
     */
    boolean finished = false;

    public VoiceRecordPopup(Context context, View anchorView, VoiceRecordListener listener) {
        this.context = context;
        this.listener = listener;
        if (contentView == null) {
            contentView = LayoutInflater.from(this.context).inflate(R.layout.layout_record, null);
        }
        this.anchorView = anchorView;

        panelView = contentView.findViewById(R.id.layout_popupwindow_panel);
        statusIcon = (ImageView) contentView.findViewById(R.id.layout_popupwindow_image);
        volumeLayout = contentView.findViewById(R.id.layout_mic_volume);
        volumeIcon = (ImageView) contentView.findViewById(R.id.iv_mic_volume);
        tipText = (TextView) contentView.findViewById(R.id.layout_popupwindow_tip);
        timeText = (TextView) contentView.findViewById(R.id.layout_popupwindow_time);

        if (popupWindow == null) {
            // Created with focusable false and match-parent size, so the overlay covers the
            // screen.
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, false);

        }
    }

    /**
     * Levels map in bands: 45 falls in 30–60 and shows voice_volume_1, 75 shows voice_volume_2; a
     * negative value fails both checks and also shows voice_volume_2.
     */
    public void updateVolume(double volume) {
        //设置录制效果音量
        if(volume >= 0 && volume < 30){
            volumeIcon.setImageResource(R.drawable.voice_volume_0);
        } else if(volume >= 30 && volume < 60){
            volumeIcon.setImageResource(R.drawable.voice_volume_1);
        } else {
            volumeIcon.setImageResource(R.drawable.voice_volume_2);
        }
    }

    public void startRecording() {
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // A fresh timer per recording: 60000 ms in 1000 ms ticks, with each tick updating
        // timeText.
        countDownTimer = new RecordCountdownTimer(60000, 1000);
        countDownTimer.start();
        finished = false;
        tipText.setText(R.string.voice_recording);
    }

    /**
     * Both checks allow this call after the timer has already dismissed the window, or before
     * startRecording ever created a timer.
     */
    public void stopRecording() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (countDownTimer != null) {
            // Cancelling stops any further onTick and onFinish calls.
            countDownTimer.cancel();
        }

        if (!finished) {
        }
    }


    /**
     * Coordinates are compared with getLocationOnScreen, so they must be raw screen positions.
     * Example: a panel at (100, 400) of size 200×300 counts x from 100 to 300 inclusive and y from
     * 400 up to but not including 700.
     */
    public void updateCancelState(float motionX, float motionY) {
        final int[] windowpos = new int[2];
        panelView.getLocationOnScreen(windowpos);

        boolean inPanel = motionX >= windowpos[0]
                && motionX <= (windowpos[0] + panelView.getWidth()) && motionY >= windowpos[1]
                && motionY < (windowpos[1] + panelView.getHeight());

        // Acting only on changes gives the listener one callback per entry or exit, not one per
        // move event.
        if (inCancelZone != inPanel) {
            inCancelZone = inPanel;
            setCancelMode(inCancelZone);
        }
    }


    private void setCancelMode(boolean mode) {
        if (mode) {
            timeText.setVisibility(View.INVISIBLE);
            tipText.setText(R.string.voice_recode_cancel);
            tipText.setBackgroundColor(context.getResources().getColor(R.color.color_red));
            statusIcon.setImageResource(R.drawable.sound_cancel);
            volumeIcon.setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onCancelZoneEntered();
            }
        } else {
            timeText.setVisibility(View.VISIBLE);
            tipText.setText(R.string.voice_recording);
            tipText.setBackgroundDrawable(null);
            statusIcon.setImageResource(R.drawable.voice_mic_big_icon);
            volumeIcon.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onCancelZoneLeft();
            }
        }
    }

    class RecordCountdownTimer extends CountDownTimer {

        public RecordCountdownTimer(long millisInFuture,
                                    long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59500 ms left gives 59 and displays "59'".
            int second = (int) (millisUntilFinished / 1000);
            timeText.setText(second + "'");
        }

        @Override
        public void onFinish() {
            // Set before dismissing, so by the time stopRecording runs it can see that the limit
            // ended the recording.
            finished = true;
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

}
