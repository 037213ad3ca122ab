/*
 * Drops the view down from above with a small bounce, with no sideways movement and no fade.
 */
package com.lansatro.hezuba.animation;

import android.view.View;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.utils.ScreenUtil;
import com.nineoldandroids.animation.ObjectAnimator;

public class BounceInRightAnimator extends BaseAnimator {

    @Override
    public void prepare(View target) {


        int screenWidth = ScreenUtil.getScreenWidth(HezubaApplication.getInstance().getApplicationContext());
        //Y轴方向平移，X轴保持不变
        int distanceY = -screenWidth / 2;

        // With a 1080 px screen, the view starts 540 px above its place, overshoots 20 down, rises
        // to 30 above, then settles at 0.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", new float[]{distanceY, 20, -30, 0}),//掉下回弹效果
                ObjectAnimator.ofFloat(target, "alpha", new float[]{1, 1, 1, 1})//透明度不变
        );
    }
}
