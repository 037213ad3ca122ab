package com.lansatro.hezuba.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator.AnimatorListener;

import java.util.ArrayList;
import java.util.List;

public class AnimationPlayer {
    private static final long NO_DELAY = 0;
    /**
     * Milliseconds. This is a separate constant from BaseAnimator.DEFAULT_DURATION, with the same
     * value.
     */
    private static final long DEFAULT_DURATION = 1000;

    private Techniques technique;
    private long duration;
    private long startDelay;
    private Interpolator interpolator;
    private List<AnimatorListener> listeners;
    private View target;

    private AnimationPlayer(PlayBuilder builder) {
        this.technique = builder.technique;
        this.duration = builder.duration;
        this.startDelay = builder.startDelay;
        this.interpolator = builder.interpolator;
        // The player uses the builder's own list, not a copy.
        this.listeners = builder.listeners;
        this.target = builder.target;
    }

    public static PlayBuilder with(Techniques technique) {
        return new PlayBuilder(technique);
    }

    /**
     * Duration, interpolator, delay and listeners are applied before animate(), so
     * DropOutAnimator's easing sees the chosen duration. Listeners are also attached before the
     * run starts.
     */
    private BaseAnimator buildAndStart() {
        BaseAnimator animator = technique.createAnimator();
        // The interpolator stays null unless set on the builder.
        animator.setDuration(duration).setInterpolator(interpolator).setStartDelay(startDelay);

        if (listeners.size() > 0) {
            for (AnimatorListener listener : listeners) {
                animator.addListener(listener);
            }
        }

        animator.animate(target);
        return animator;
    }

    /**
     * This is a controller of animation，you can stop any time and restore view's state.
     */
    public static final class PlaybackHandle {
        private BaseAnimator animator;
        private View target;

        private PlaybackHandle(BaseAnimator animator, View target) {
            this.target = target;
            this.animator = animator;
        }

        /**
         * Test the animation whether is started.
         *
         * @return True if the animation is started and false otherwise.
         */
        public boolean isStarted() {
            return animator.isStarted();
        }

        /**
         * Test the animation whether is running.
         *
         * @return True if the animation is running and false otherwise.
         */
        public boolean isRunning() {
            return animator.isRunning();
        }

        /**
         * Stop the animation and if you specify restore to true, than you can restore
         * the view's state which before the animation as  running.
         *
         * @param restore True if want to restore the view's state.
         */
        public void stop(boolean restore) {
            animator.cancel();
            if (restore) {
                animator.reset(target);
            }
        }
    }

    public static final class PlayBuilder {
        private Techniques technique;
        private long duration = DEFAULT_DURATION;
        private long startDelay = NO_DELAY;
        private Interpolator interpolator;
        /**
         * Adding the same listener twice registers it twice.
         */
        private List<AnimatorListener> listeners = new ArrayList<AnimatorListener>();
        private View target;

        private PlayBuilder(Techniques technique) {
            this.technique = technique;
        }

        public PlayBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public PlayBuilder setStartDelay(long startDelay) {
            this.startDelay = startDelay;
            return this;
        }

        public PlayBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public PlayBuilder addListener(AnimatorListener listener) {
            listeners.add(listener);
            return this;
        }

        /**
         * Each call builds and starts a new animator. The builder can be reused, and its target is
         * overwritten.
         */
        public PlaybackHandle playOn(View target) {
            this.target = target;
            return new PlaybackHandle(new AnimationPlayer(this).buildAndStart(), this.target);
        }
    }


}
