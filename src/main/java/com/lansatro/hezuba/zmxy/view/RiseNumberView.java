package com.lansatro.hezuba.zmxy.view;

/**
 * 增长数字控件接口
 */
public interface RiseNumberView {
    /**
     * 设置数字动画时长
     */
    void onRiseDuration(long duration);

    /**
     * 设置控件显示的数字（int类型）
     */
    void onRiseInt(int target);

    /**
     * 设置控件显示的数字（float类型）
     */
    void onRiseProgress(float v);

    /**
     * 动画结束时的回调
     */
    void onRiseEnd(RiseNumberTextView.OnAnimationEndListener listener);

    /**
     * 启动动画
     */
    void onRiseStart();
}
