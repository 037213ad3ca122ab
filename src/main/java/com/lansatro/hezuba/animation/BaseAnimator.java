package com.lansatro.hezuba.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.a.d;
import com.nineoldandroids.b.a_2;

public abstract class BaseAnimator {

    /**
     * Milliseconds.
     */
    public static final long DEFAULT_DURATION = 1000;

    private d mAnimatorSet;
    private long duration = DEFAULT_DURATION;

    /**
     * One set per animator instance. prepare() adds this animator's animations to it.
     */
    public BaseAnimator() {
        mAnimatorSet = new d();
    }

    /**
     * Order matters. reset() clears earlier transforms before prepare() builds new animations, and
     * start() runs them.
     */
    public void animate(View target) {
        reset(target);
        prepare(target);
        start();
    }

    /**
     * Restores fixed defaults: opaque, unscaled, unrotated, untranslated. It does not restore
     * whatever values the view had before.
     */
    public void reset(View target) {
        a_2.a(target, 1);//透明度
        a_2.g(target, 1);//X轴的缩放
        a_2.h(target, 1);//Y轴的缩放
        a_2.i(target, 0);//绕X轴的翻转
        a_2.j(target, 0);//绕Y轴的翻转
        a_2.d(target, 0);//绕Z轴的翻转
        a_2.f(target, 0);
        a_2.e(target, 0);

        //控制动画效果的中心位置
        a_2.b(target, target.getMeasuredWidth() / 2f);//X轴方向
        a_2.c(target, target.getMeasuredHeight() / 2f);//Y轴方向
    }

    protected abstract void prepare(View target);

    public void start() {
        // The duration is passed to the set only here, so setDuration may be called any time
        // before start(). The start delay, by contrast, goes to the set at once.
        mAnimatorSet.c(duration);
        mAnimatorSet.a();
    }

    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseAnimator setStartDelay(long startDelay) {
        getAnimatorSet().a(startDelay);
        return this;
    }

    public long getDuration() {
        return duration;
    }


    public d getAnimatorSet() {
        return mAnimatorSet;
    }


    public long getTotalDuration() {
        return mAnimatorSet.d();
    }

    public BaseAnimator addListener(com.nineoldandroids.a.a.a_2 listener) {
        mAnimatorSet.a(listener);
        return this;
    }

    /**
     * Stop the animation currently running.
     */
    public void cancel() {
        mAnimatorSet.b();
    }

    /**
     * Check if the animation is running.
     *
     * @return True if the animation is running, and false otherwise.
     */
    public boolean isRunning() {
        return mAnimatorSet.f();
    }

    /**
     * Check if the animation is started.
     *
     * @return True if the animation is started, false otherwise.
     */
    public boolean isStarted() {
        return mAnimatorSet.g();
    }

    public void removeListener(com.nineoldandroids.a.a.a_2 listener) {
        mAnimatorSet.b(listener);
    }

    public void end() {
        mAnimatorSet.i();
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        mAnimatorSet.a(interpolator);
        return this;
    }
}
