/*
 * Plain holder for the settings of a rising-number animation: mode, start and end values, speed,
 * offset and scale. Each has a getter and a setter, there is no validation, and unset fields stay
 * 0.
 */
package com.lansatro.hezuba.zmxy.view;

/**
 * 数字增长的一些属性类
 */
public class RiseParams {
    private int mode;
    private float startValue;
    private float endValue;
    private float speed;
    private float offset;
    private float scale;

    public float getStartValue() {
        return startValue;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
