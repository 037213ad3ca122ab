/*
 * Callback reporting a tap on a RecyclerView row with its position.
 */
package com.lansatro.hezuba.adapter;

import android.view.View;

/**
 * RecyclerView 设置单击监听器
 *
 */
public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
