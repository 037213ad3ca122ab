/*
 * A TextView subclass with only the layout-inflation constructor, so it draws text exactly as
 * TextView does.
 */
package com.lansatro.hezuba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示带emoji表情的文字（评论的昵称和内容）
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
