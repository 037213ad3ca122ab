/*
 * Shows an emoji image from a drawable resource inside text, as a replacement span. getDrawable
 * loads the image on first use and caches it. It scales the image to emojiSize height, keeps its
 * aspect ratio, and sets bounds shifted by offsetY. draw then uses offsetY to place the image
 * vertically in the line box.
 */
package com.lansatro.hezuba.emoticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

/**
 * 将表情图标显示到文本上
 */
class EmojiconSpan extends DynamicDrawableSpan {

    private final Context context;
    private final int resourceId;
    private final int emojiSize;
    private int scaledWidth;
    private int scaledHeight;
    private final int lineHeight;
    private Drawable drawable;
    private int offsetY;

    /**
     * Uses ALIGN_BASELINE, which draw treats as centering between top and bottom. The scaled size
     * is an emojiSize square until the drawable loads.
     */
    public EmojiconSpan(final Context context, final int resourceId, final int emojiSize,
                        final int lineHeight) {
        super(ALIGN_BASELINE);
        this.context = context;
        this.resourceId = resourceId;
        this.emojiSize = emojiSize;
        this.scaledWidth = emojiSize;
        scaledHeight = emojiSize;
        this.lineHeight = lineHeight;
    }

    public EmojiconSpan(final Context context, final int resourceId, final int emojiSize,
                        final int verticalAlignment, final int lineHeight) {
        super(verticalAlignment);
        this.context = context;
        this.resourceId = resourceId;
        this.emojiSize = emojiSize;
        scaledWidth = emojiSize;
        scaledHeight = emojiSize;
        this.lineHeight = lineHeight;
    }

    @Override
    public Drawable getDrawable() {
        // For example, a 64x48 intrinsic image with emojiSize 24 gets width 64*24/48 = 32, and
        // lineHeight 30 gives offsetY (30-24)/2 = 3.
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(resourceId);
                scaledHeight = emojiSize;
                scaledWidth = drawable.getIntrinsicWidth() * scaledHeight
                        / drawable.getIntrinsicHeight();
                offsetY = (lineHeight - scaledHeight) / 2;
                drawable.setBounds(0, offsetY, scaledWidth, offsetY + scaledHeight);
            } catch (Exception e) {
            }
        }
        return drawable;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
                     final float x, final int top, final int y, final int bottom, final Paint paint) {
        Drawable b = loadDrawable();

        canvas.save();

        final int transY;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // Subtracting offsetY cancels the bounds offset, so the image is centered between top
            // and bottom. For example, top 0, bottom 40, height 20 and offsetY 5 give transY 5, so
            // the image is drawn from 10 to 30.
            transY = top + (bottom - top) / 2
                    - (b.getBounds().bottom - b.getBounds().top) / 2 - offsetY;
        } else {
            // Any other alignment puts the drawable's bottom bound on the line bottom.
            transY = bottom - b.getBounds().bottom;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

    }

    /**
     * Calls getDrawable again whenever the weak reference is unset or cleared.
     */
    private Drawable loadDrawable() {
        if (drawableRef == null || drawableRef.get() == null) {
            drawableRef = new WeakReference<Drawable>(getDrawable());
        }
        return drawableRef.get();
    }

    private WeakReference<Drawable> drawableRef;

}
