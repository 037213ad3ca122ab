/*
 * Drops the view from above into its laid-out place, with bounce easing on the fall.
 */
package com.lansatro.hezuba.animation;

import android.view.View;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.ObjectAnimator;

public class DropOutAnimator extends BaseAnimator {
    @Override
    protected void prepare(View target) {
        // With top 300 and height 100, it starts 400 px higher, fully above its parent's top edge.
        int distance = target.getTop() + target.getHeight();//定义移动距离，按照View顶部至控件底部的距离，确保View在窗口之外移动
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", new float[]{1, 1}),//透明度
                Glider.glide(Skill.BounceEaseOut, getDuration(), ObjectAnimator.ofFloat(target, "translationY", new float[]{-distance, 0}))
        );
    }


}
