/*
 * Drops a view vertically into place, moving translationY through -270, 20, -30 and 0 while alpha
 * stays at 1.
 */
package com.lansatro.hezuba.ui.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class BounceInRightAnimator extends BaseViewAnimator
{
  @Override
  public void prepare(View target)
  {
    getAnimatorAgent().playTogether(
        ObjectAnimator.ofFloat(target, "translationY", new float[]{-270.0F, 20.0F, -30.0F, 0.0F}),
        ObjectAnimator.ofFloat(target, "alpha", new float[]{1, 1, 1, 1}));
  }
}
