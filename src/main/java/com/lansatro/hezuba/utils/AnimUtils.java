/*
 * Drives simple view animations: an endless rotation about the view's center, alpha fades that
 * start after a delay, and a shake loaded from an animation resource. The fades all post through
 * one shared Handler. Each fade therefore starts on that handler's thread when its delay ends, and
 * an ObjectAnimator then drives the view's alpha.
 */
package com.lansatro.hezuba.utils;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lansatro.hezuba.R;

public class AnimUtils {

    static final int ANIM_DURATION = 1200;
    /**
     * One LinearInterpolator is shared by every rotation built here, so the spin runs at a
     * constant speed with no easing at either end of a cycle.
     */
    static Interpolator interpolator = new LinearInterpolator();
    /**
     * Created when the class first loads, so it posts to the looper of the thread that first
     * touches AnimUtils.
     */
    private static Handler handler = new Handler();

    public static Animation createRotateAnimation() {
        // The pivot sits at half the view's own width and height, which is its center. 720 degrees
        // in 1200 ms is two full turns per cycle, and RESTART jumps back to 0 at the start of each
        // cycle.
        Animation an = new RotateAnimation(0, 720f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        an.setInterpolator(interpolator);
        an.setDuration(ANIM_DURATION);
        an.setRepeatCount(Animation.INFINITE);
        an.setRepeatMode(Animation.RESTART);
        return an;
    }

    public static void fadeOut(final View view, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only alpha changes: a faded-out view keeps its visibility flag and its layout
                // space, and only its alpha reaches 0.
                ObjectAnimator
                        .ofFloat(view, "alpha", 1, 0)
                        .setDuration(fadeDuration)
                        .start();
            }
        }, delay);
    }

    public static void fadeIn(final View view, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator
                        .ofFloat(view, "alpha", 0, 1)
                        .setDuration(fadeDuration)
                        .start();
            }
        }, delay);
    }

    /**
     * Default fade length in milliseconds. It is read when each posted fade runs, not when the
     * fade is scheduled.
     */
    private static long fadeDuration = 500L;
    private static long defaultDelay = 500L;

    public static void fadeOutWithDuration(final View view, final long duration, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator
                        .ofFloat(view, "alpha", 1, 0)
                        .setDuration(duration == 0 ? fadeDuration : duration)
                        .start();
            }
        }, delay);
    }

    /**
     * 控件晃动
     * @param view
     */
    public static void shakeAnimal(View view){
        // A null view is ignored rather than causing a crash.
        if(view != null){
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.shake);
            view.startAnimation(animation);
        }
    }
}
