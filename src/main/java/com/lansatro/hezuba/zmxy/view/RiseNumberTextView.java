/*
 * Animates the text from a start value to a target number, either as integers or as floats with
 * two decimals. A caller first sets the target with onRiseInt or onRiseProgress, which also pick
 * the animation type and work out a start value. It may then set the duration and the end
 * listener, and finally calls onRiseStart. The state field blocks a second start while an
 * animation runs, and the update listener returns it to idle and notifies the listener once the
 * animated fraction reaches 1.
 */
package com.lansatro.hezuba.zmxy.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字增长动画
 */
public class RiseNumberTextView extends TextView implements RiseNumberView {

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    /**
     * Largest value having 1, 2, … 10 digits; the last entry is Integer.MAX_VALUE, so the
     * countDigits loop stops inside the array for every int.
     */
    static final int[] THRESHOLDS = new int[]{9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE};

    private int state = STATE_IDLE;
    private float startValue;
    private float endValue;

    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    private long duration = 1500;//default to 1500 ms
    /**
     * 1 selects the integer animation and any other value the float one; the default of 2 means
     * float.
     */
    private int animationType = 2;
    private OnAnimationEndListener listener = null;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    //smooth to  endValue
    private void runFloatAnimation() {
        // Each start builds a new animator from the current start and end values, so values
        // changed afterwards do not affect a running animation.
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a Float formatted by "##0.00", for example 3.5 becomes
                // "3.50".
                RiseNumberTextView.this.setText(decimalFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
                // Finishing is detected from the last update frame; state stays RUNNING until that
                // frame arrives.
                if (animation.getAnimatedFraction() >= 1) {
                    state = STATE_IDLE;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }
            }
        });
        animator.start();
    }

    private void runIntAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt((int) startValue, (int) endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RiseNumberTextView.this.setText(animation.getAnimatedValue().toString());
                if (animation.getAnimatedFraction() >= 1) {
                    state = STATE_IDLE;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }
            }
        });
        animator.start();
    }

    // 返回数字的位数
    static int countDigits(int n) {
        int i = 0;
        while (n > THRESHOLDS[i]) {
            i++;
        }
        return i + 1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        decimalFormat = new DecimalFormat("##0.00");
    }

    @Override
    public void onRiseStart() {
        // A call during a run is ignored, since only the update listener puts state back to idle.
        if (!isRunning()) {
            state = STATE_RUNNING;
            if (animationType == 1) {
                runIntAnimation();
            } else {
                runFloatAnimation();
            }
        }
    }

    @Override
    public void onRiseProgress(float number) {
        endValue = number;
        animationType = 2;
        // Large targets start one power of ten below the value: 4321.5 has 4 digits, so it starts
        // at 4321.5 − 1000 = 3321.5. Targets of 1000 or less start at half, so 600 starts at 300.
        if (number > 1000.0) {
            int exp = countDigits((int) number);
            startValue = number - (float) Math.pow(10.0, exp - 1);
        } else {
            startValue = number / 2;
        }
    }

    @Override
    public void onRiseInt(int number) {
        endValue = number;
        animationType = 1;
        // The drop here is one power of ten smaller: 4321 starts at 4321 − 100 = 4221. The half
        // for small targets uses integer division, so 7 starts at 3.
        if (number > 1000) {
            int exp = countDigits((int) number);
            startValue = (float) number - (float) Math.pow(10.0, exp - 2);
        } else {
            startValue = number / 2;
        }
    }

    @Override
    public void onRiseDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void onRiseEnd(OnAnimationEndListener l) {
        listener = l;
    }

    public interface OnAnimationEndListener{
        void onAnimationEnd();
    }
}
