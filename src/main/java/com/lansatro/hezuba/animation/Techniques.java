/*
 * Maps each constant to a BaseAnimator subclass and creates a fresh animator for every call.
 */
package com.lansatro.hezuba.animation;

public enum Techniques {

    DropOut(DropOutAnimator.class),//掉下动画
    BounCeInRight(BounceInRightAnimator.class);//掉下动画

    private Class<?> animatorClass;

    private Techniques(Class<?> clazz) {
        animatorClass = clazz;
    }

    public BaseAnimator createAnimator() {
        try {
            // Needs a public no-argument constructor; any reflection failure is turned into an
            // Error.
            return (BaseAnimator) animatorClass.newInstance();
        } catch (Exception e) {
            throw new Error("Can not init animatorClazz instance");
        }
    }
}
