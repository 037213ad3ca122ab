package com.lansatro.hezuba.emoticon;

import android.content.Context;

/**
 * Handles an emoji together with a context.
 */
public interface EmojiconHandler {
    /**
     * Gets the Context together with the emoji it is asked to act on.
     */
    void apply(Context context, Emojicon emojicon);
}
