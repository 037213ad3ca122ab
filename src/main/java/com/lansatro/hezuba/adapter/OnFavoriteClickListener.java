/*
 * Callback reporting a tap on a row's favorite view with its position.
 */
package com.lansatro.hezuba.adapter;

import android.view.View;

/**
 * 设置收藏按钮监听器
 *
 */
public interface OnFavoriteClickListener {
    void onFavoriteClick(View v, int position);
}
