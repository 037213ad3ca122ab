/*
 * Drives a captcha resend control with a CountDownTimer. Once started, each tick rewrites the
 * given TextView with the seconds left and keeps it disabled. When time runs out, the view is
 * re-enabled and shows the get-captcha label. The TextView doubles as the button, and the optional
 * ProgressBar shows while counting and is hidden on finish or stop. Either view may be null.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;

public class CaptchaCountDownTimer extends CountDownTimer {
    private static final String TAG = CaptchaCountDownTimer.class.getSimpleName();

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Resolved once from the application when the timer is constructed, so strings can be loaded
     * without an Activity.
     */
    private Context context = HezubaApplication.getInstance().getContext();

    public CaptchaCountDownTimer(TextView textView, ProgressBar progressBar, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.progressBar = progressBar;
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates the remaining time, for example 59,400 ms left shows 59.
        int time = (int) (millisUntilFinished / 1000);
        if (textView != null) {
            textView.setText(context.getString(R.string.tips_try_again_second, time));
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        setButtonEnabled(false);
    }

    @Override
    public void onFinish() {
        setButtonEnabled(true);
        if (textView != null) {
            textView.setText(context.getString(R.string.common_get_captch));
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setButtonEnabled(boolean isEnabled) {
        if (textView != null) {
            textView.setEnabled(isEnabled);
        }
    }

    public void startCountDown() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            start();
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, "startCountDown", e);
        }
    }

    public void stopCountDown() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // cancel does not run onFinish, so the label and disabled state from the last tick
            // stay as they were; only the progress bar is hidden here.
            cancel();
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, "stopSMSCountDown", e);
        }
    }
}
