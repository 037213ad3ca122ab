/*
 * Base for one-shot view animations, each built on a single AnimatorSet. animate resets the view's
 * transform, lets the subclass fill the set in prepare, then starts it. Start delay, interpolator
 * and listeners go straight to the set. Duration is only kept in a field until start, so set it
 * before animate if prepare reads getDuration.
 */
package com.lansatro.hezuba.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseAnimator {

    public static final long DEFAULT_DURATION = 1000;

    private AnimatorSet mAnimatorSet;
    private long duration = DEFAULT_DURATION;

    public BaseAnimator() {
        mAnimatorSet = new AnimatorSet();
    }

    public void animate(View target) {
        // Resetting first means every subclass builds its values from a neutral view, whatever an
        // earlier animation left behind.
        reset(target);
        prepare(target);
        start();
    }

    public void reset(View target) {
        ViewHelper.setAlpha(target, 1);//透明度
        ViewHelper.setScaleX(target, 1);//X轴的缩放
        ViewHelper.setScaleY(target, 1);//Y轴的缩放
        ViewHelper.setTranslationX(target, 0);//X轴的平移
        ViewHelper.setTranslationY(target, 0);//Y轴的平移
        ViewHelper.setRotation(target, 0);//绕Z轴的翻转
        ViewHelper.setRotationY(target, 0);
        ViewHelper.setRotationX(target, 0);

        //控制动画效果的中心位置
        ViewHelper.setPivotX(target, target.getMeasuredWidth() / 2f);//X轴方向
        // Pivot is the centre of the measured size, e.g. 200x100 gives (100, 50); an unmeasured
        // view gets pivot (0, 0).
        ViewHelper.setPivotY(target, target.getMeasuredHeight() / 2f);//Y轴方向
    }

    protected abstract void prepare(View target);

    public void start() {
        // Applied only here, after prepare, so this one duration overrides the children's
        // durations.
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.start();
    }

    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseAnimator setStartDelay(long startDelay) {
        getAnimatorSet().setStartDelay(startDelay);
        return this;
    }

    public long getDuration() {
        return duration;
    }


    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }


    /**
     * Reads the set's own duration, which matches getDuration only after start has pushed the
     * value in.
     */
    public long getTotalDuration() {
        return mAnimatorSet.getDuration();
    }

    public BaseAnimator addListener(com.nineoldandroids.animation.Animator.AnimatorListener listener) {
        mAnimatorSet.addListener(listener);
        return this;
    }

    /**
     * Stop the animation currently running.
     */
    public void cancel() {
        // Leaves the view where the animation stopped; call reset to restore it.
        mAnimatorSet.cancel();
    }

    /**
     * Check if the animation is running.
     *
     * @return True if the animation is running, and false otherwise.
     */
    public boolean isRunning() {
        return mAnimatorSet.isRunning();
    }

    /**
     * Check if the animation is started.
     *
     * @return True if the animation is started, false otherwise.
     */
    public boolean isStarted() {
        return mAnimatorSet.isStarted();
    }

    public void removeListener(com.nineoldandroids.animation.Animator.AnimatorListener listener) {
        mAnimatorSet.removeListener(listener);
    }

    public void end() {
        mAnimatorSet.end();
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        mAnimatorSet.setInterpolator(interpolator);
        return this;
    }
}
