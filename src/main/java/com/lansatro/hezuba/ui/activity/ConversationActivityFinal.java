/*
 * Chat screen built on ConversationActivityNew2. Each send, photo, camera, location and
 * voice-gesture hook it overrides only shows a debug toast naming the action, with the typed text
 * or finger coordinates where the hook receives them; initData does nothing.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;

import com.lansatro.hezuba.utils.ToastUtil;

/**
 * 详细聊天页面
 */
public class ConversationActivityFinal extends ConversationActivityNew2 {

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * The text only goes into the toast; nothing is handed to the chat service from this override.
     */
    @Override
    protected void sendMessage(String text) {
        ToastUtil.showDebug("点击发送按钮，内容为：" + text);
    }

    @Override
    protected void onPhotoClickEvent() {
        ToastUtil.showDebug("点击发送照片按钮");
    }

    @Override
    protected void onPictureClickEvent() {
        ToastUtil.showDebug("点击拍照发送照片按钮");
    }

    @Override
    protected void onPositionClickEvent() {
        ToastUtil.showDebug("点击发送位置按钮");
    }

    @Override
    protected void onVoiceUpEvent() {
        ToastUtil.showDebug("手指抬起动作");
    }

    @Override
    protected void onVoiceDownEvent() {
        ToastUtil.showDebug("手指按下动作");
    }

    @Override
    protected void onVoiceFingerMoveEvent(float x, float y) {
        ToastUtil.showDebug("手指移动了，x:" + x + ",y:" + y);
    }
}
