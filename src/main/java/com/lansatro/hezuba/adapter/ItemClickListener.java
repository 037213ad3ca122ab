/*
 * Callback that a RecyclerView adapter invokes on a long press, with the pressed view and its
 * adapter position.
 */
package com.lansatro.hezuba.adapter;

import android.view.View;

/**
 * RecyclerView 设置长按监听器
 */
public interface ItemClickListener {
    void onItemLongClick(View v, int position);
}
