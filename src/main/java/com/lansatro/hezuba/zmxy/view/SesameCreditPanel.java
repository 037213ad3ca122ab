/*
 * Draws a semicircular score gauge on a custom View. It shows an outer track arc with a progress
 * arc over it, a thicker inner arc with ticks and range labels taken from the model's items, and
 * the summary and level text in the middle. setData stores the model and a score listener. Once
 * the view has a size, onSizeChanged works out the geometry, takes the target sweep from
 * calculateProgressAngle, and builds a 3 second ValueAnimator of RiseParams that starts 200 ms
 * later. Each frame sets progressAngle and the shown score, reports the score to the listener and
 * redraws. Nothing is sized or drawn until the model has a non-empty item list.
 */
package com.lansatro.hezuba.zmxy.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.DensityUtil;

import java.util.ArrayList;

public class SesameCreditPanel extends View {

    public static final String TAG = SesameCreditPanel.class.getSimpleName();

    private String displayText;
    private int strokeWidth = 4;
    /**
     * angleStep divides the sweep in integer arithmetic: 220 / 31 is 7, plus 0.34 gives 7.34
     * degrees between neighbouring ticks.
     */
    private int tickDivisions = 31;
    private int innerStrokeWidth = 26;
    /**
     * Ticks per item; each item covers 6 × 7.34 = 44.04 degrees of the arc.
     */
    private int tickCount = 6;
    /**
     * Canvas angles run clockwise from three o'clock, so an arc from 160 degrees sweeping 220 ends
     * at 380, that is 20 degrees, and is centred on the top at 270.
     */
    private int viewWidth, viewHeight, radius, startAngle = 160, sweepAngle = 220, textY;
    private Paint trackPaint, tickPaint, textPaint, labelPaint, indicatorPaint;
    private RectF outerRect, innerRect;
    private SesameModel model;
    private PointF center = new PointF();
    private ArrayList<Region> touchRegions;
    /**
     * Called on every animation frame with no null check, so setData must supply it before the
     * animator starts.
     */
    private ZmxyActivity.ScoreListener callback;
    /**
     * progressAngle is the sweep currently drawn; it starts at 1 degree and is animated toward
     * initialSweep, the target computed from the score.
     */
    private float progressAngle = 1.0f, angleStep = sweepAngle / tickDivisions + 0.34f, initialSweep;
    private Paint progressPaint;
    private ValueAnimator animator;
    private int startColor = Color.parseColor("#f17f9a");
    private int endColor = Color.parseColor("#428aec");

    public SesameCreditPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public SesameCreditPanel(Context context) {
        this(context, null);
    }

    public SesameCreditPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        // paint track
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        trackPaint.setColor(Color.argb(125, 255, 255, 255));
        trackPaint.setStyle(Paint.Style.STROKE);
        // paint ticks
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.WHITE);
        // paint title
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(40);
        textPaint.setColor(Color.WHITE);
        // paint score text
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        labelPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setColor(Color.WHITE);
        // paint progress
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(strokeWidth);
        // touch area init
        touchRegions = new ArrayList<Region>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry and the animator are built only here. setData calls this again when the view
        // is already sized, so the model may be set before or after the first layout.
        if (model != null && model.getItems() != null && model.getItems().size() != 0) {
            this.viewWidth = w;
            this.viewHeight = h;
            // The radius and the centre's y position are fixed in dp; only the centre's x depends
            // on the width.
            this.radius = DensityUtil.dip2px(getContext(), 128.5f);
            // Integer arithmetic: for w = 1080 this gives 540 × 3 / 10 = 162 px.
            this.textY = w / 2 * 3 / 10;
            center.set(viewWidth / 2, DensityUtil.dip2px(getContext(), 172.5f));
            this.displayText = String.valueOf(model.getDisplayScore());
            this.initialSweep = calculateProgressAngle();

            // startRise holds the first sweep (1) and displayScore as speed, and endRise holds
            // initialSweep and score as offset; ScoreEvaluator reads exactly these four values, so
            // the arc and the counted number move together.
            RiseParams startRise = new RiseParams();
            startRise.setStartValue(1.0f);
            startRise.setSpeed(model.getDisplayScore());
            RiseParams endRise = new RiseParams();
            endRise.setEndValue(initialSweep);
            endRise.setOffset(model.getScore());
            this.animator = ValueAnimator.ofObject(new ScoreEvaluator(), startRise, endRise);
            animator.setDuration(3000L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RiseParams params = (RiseParams) animation.getAnimatedValue();
                    progressAngle = params.getScale();
                    int score = params.getMode();
                    displayText = String.valueOf(score);
                    // The score listener is called on every frame, not only at the end.
                    callback.onScoreChanged(score);
                    invalidateView();
                }
            });
            // The start is posted through the view's message queue, so it runs 200 ms later on the
            // UI thread.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator.start();
                }
            }, 200);
        }
    }

    /**
     * Interpolates both pairs linearly. At fraction 0.5, going from sweep 1 to 132.12, the scale
     * is 1 + 131.12 × 0.5 = 66.56. Going from speed 350 to offset 700, the mode is (int) 525.
     */
    private class ScoreEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            RiseParams param = new RiseParams();
            RiseParams start = (RiseParams) startValue;
            RiseParams end = (RiseParams) endValue;
            float startV = start.getStartValue();
            float endV = end.getEndValue();
            param.setScale(startV + (endV - startV) * fraction);
            float speed = start.getSpeed();
            float offset = end.getOffset();
            param.setMode((int) (speed + (offset - speed) * fraction));
            return param;
        }
    }

    /**
     * Sums 44.04 degrees for each item whose min lies below the score, then adds a share of the
     * first item that the score has not passed and stops. Example with items {max 350, min 550}
     * and {max 550, min 700} and score 600: the first item is passed, adding 44.04. For the second
     * item, part = 150 / 6 = 25 by integer division and diff = 50, giving 50 / 25 × 7.34 = 14.68.
     * The result is 58.72. If the score is above every min, the result is the full item count ×
     * 44.04.
     */
    private float calculateProgressAngle() {
        ArrayList<SesameItemModel> items = model.getItems();
        int score = model.getScore();
        float angleProgress = 0;
        float subAngle = 0;
        for (int i = 0; i < items.size(); i++) {
            if (score > items.get(i).getMin()) {
                subAngle = tickCount * angleStep;
            } else {
                float diff = score - items.get(i).getMax();
                float part = (items.get(i).getMin() - items.get(i).getMax()) / tickCount;
                subAngle = diff / part * angleStep;
                // When diff is not a whole multiple of part, subValue is diff minus (diff / part ×
                // part) cast to int, and its angle is cut to whole degrees before being added.
                if (diff % part != 0) {
                    int subValue = (int) (diff - diff / part * part);
                    subAngle += (int) (subValue / part * angleStep);
                }
                angleProgress += subAngle;
                break;
            }
            angleProgress += subAngle;
        }
        return angleProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same guard as in onSizeChanged: without items no geometry exists, so nothing is drawn.
        if (model == null || model.getItems() == null || model.getItems().size() == 0)
            return;
        drawGauge(canvas);
    }

    /**
     * Centres two bitmaps at a quarter and at three quarters of the width, at 85% of the height,
     * and records each one's bounds as a Region. Index 0 is the left icon and index 1 the right
     * one, which is how onTouchEvent tells them apart. Passing 0, 0 as the requested size decodes
     * them at full size.
     */
    private void drawTouchIcons(Canvas canvas) {
        // The regions are rebuilt on each call, so they follow the current size.
        touchRegions.clear();
        float x = viewWidth / 4;
        float y = viewHeight * 8.5f / 10;
        Bitmap phone = decodeSampledBitmap(getResources(), R.mipmap.ic_launcher, 0, 0);

        float phoneLeft = x - phone.getWidth() / 2;
        float phoneTop = y - phone.getHeight() / 2;
        canvas.drawBitmap(phone, phoneLeft, phoneTop, null);
        Region phoneRegion = new Region((int) phoneLeft, (int) phoneTop,
                (int) (phoneLeft + phone.getWidth()), (int) (phoneTop + phone.getHeight()));
        touchRegions.add(phoneRegion);

        Bitmap refreshIcon = decodeSampledBitmap(getResources(), R.mipmap.ic_launcher, 0, 0);
        float refreshLeft = (x * 3) - refreshIcon.getWidth() / 2;
        float refreshTop = y - refreshIcon.getHeight() / 2;
        canvas.drawBitmap(refreshIcon, refreshLeft, refreshTop, null);

        Region refreshRegion = new Region((int) refreshLeft, (int) refreshTop,
                (int) (refreshLeft + refreshIcon.getWidth()),
                (int) (refreshTop + refreshIcon.getHeight()));
        touchRegions.add(refreshRegion);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN it shows a toast with the index of each region holding the touch point.
        // Returning true for every event makes this view take the whole gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (touchRegions.size() != 0) {
                    for (int i = 0; i < touchRegions.size(); i++) {
                        if (touchRegions.get(i).contains((int) event.getX(), (int) event.getY())) {
                            Toast.makeText(getContext(), String.valueOf(i), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Centres the title at textY and draws a short line on each side of it. Each line is a quarter
     * of the title's width long, starts 20 px from the text and sits a third of the text height
     * above the baseline.
     */
    private void drawTitle(Canvas canvas) {
        Rect rect = new Rect();
        textPaint.getTextBounds(model.getTitle(), 0, model.getTitle().length(), rect);
        canvas.drawText(model.getTitle(), center.x - rect.width() / 2, textY, textPaint);
        /** draw lines around title **/
        Path path = new Path();
        Paint p = new Paint(textPaint);
        p.setStrokeWidth(2);
        // left
        path.moveTo(center.x - rect.width() / 2 - 20,
                textY - rect.height() / 3);
        path.lineTo(center.x - rect.width() / 2 - 20 - rect.width() / 4,
                textY - rect.height() / 3);
        // right
        path.moveTo(center.x + rect.width() / 2 + 20,
                textY - rect.height() / 3);
        path.lineTo(center.x + rect.width() / 2 + 20 + rect.width() / 4,
                textY - rect.height() / 3);
        canvas.drawPath(path, p);
    }

    private void drawBackground(Canvas canvas) {
        // Blends startColor toward endColor by progressAngle / initialSweep, so the colour reaches
        // endColor when the arc reaches its target.
        canvas.drawColor(interpolateColor(startColor, endColor, progressAngle, initialSweep));
    }

    /**
     * draw gauge
     */
    private void drawGauge(Canvas canvas) {
        // trackPaint's stroke width is set anew before each arc, because the inner arc uses the
        // same paint with a wider stroke.
        trackPaint.setStrokeWidth(strokeWidth);
        outerRect = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        canvas.drawArc(outerRect, startAngle, sweepAngle, false, trackPaint);
        // The progress arc shares the outer rectangle and start angle, so it grows clockwise over
        // the track.
        canvas.drawArc(outerRect, startAngle, progressAngle, false, progressPaint);
        /**  paint inner circle **/
        trackPaint.setStrokeWidth(innerStrokeWidth);
        // Integer arithmetic: a radius of 386 px gives 3474 / 10 = 347 px.
        int innerRadius = radius * 9 / 10;
        innerRect = new RectF(center.x - innerRadius, center.y - innerRadius, center.x + innerRadius,
                center.y + innerRadius);
        canvas.drawArc(innerRect, startAngle, sweepAngle, false, trackPaint);
        /** draw ticks around circle **/
        canvas.save();
        // drawTicks draws every tick straight up from the centre, at 270 degrees. Rotating by −110
        // moves the first one to 160, the start of the arc. Each later angleStep rotation moves
        // the next tick clockwise; with five items the 30 steps span 220.2 degrees.
        canvas.rotate(-110, center.x, center.y);
        drawTicks(canvas);
        canvas.restore();
        /** draw Sesame Credits **/
        drawScoreText(canvas);
    }

    /**
     * draw score text
     */
    private void drawScoreText(Canvas canvas) {

        // Uses innerRect, which drawGauge sets, so this must run after the arcs are drawn.
        float interval = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19f,
                getResources().getDisplayMetrics());
        Rect rect = new Rect();
        /** Summary text scale as circle **/
        String level = model.getSummary();
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setFakeBoldText(false);
        labelPaint.getTextBounds(level, 0, level.length(), rect);
        // The summary sits 0.45 of the inner radius above the centre, plus 40 px, and is centred
        // horizontally from its measured bounds.
        float labelY = center.y - innerRect.height() / 2 * 0.45f + 40;
        canvas.drawText(level, center.x - rect.width() / 2, labelY, labelPaint);
        /** Score text scaled as circle **/
        String score = model.getLevel();
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 27,
                getResources().getDisplayMetrics()));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setFakeBoldText(false);
        labelPaint.getTextBounds(score, 0, score.length(), rect);
        // The getLevel text goes below that, by twice its own text height plus three 19 dp
        // intervals.
        float scoreY = labelY + rect.height() * 2 + interval * 3;
        canvas.drawText(score, center.x - rect.width() / 2, scoreY, labelPaint);
    }

    /**
     * draw gauge ticks
     */
    private void drawTicks(Canvas canvas) {
        // The canvas rotation builds up across both loops and is never undone here; drawGauge's
        // save and restore remove it afterwards.
        ArrayList<SesameItemModel> items = model.getItems();
        for (int k = 0; k < items.size(); k++) {
            SesameItemModel item = items.get(k);
            for (int i = 0; i < tickCount; i++) {
                // The first tick of each item reaches 3/4 of the inner stroke below the arc top
                // instead of 1/2, marking the boundary where the item's max is written.
                if (i == 0) {
                    tickPaint.setColor(Color.parseColor("#ffffff"));
                    canvas.drawLine(center.x, innerRect.top - innerStrokeWidth / 2,
                            center.x, innerRect.top + 3 * innerStrokeWidth / 4, tickPaint);
                } else {
                    tickPaint.setColor(Color.parseColor("#e5e5e5"));
                    canvas.drawLine(center.x, innerRect.top - innerStrokeWidth / 2,
                            center.x, innerRect.top + innerStrokeWidth / 2, tickPaint);
                }
                String max = String.valueOf(item.getMax());
                String min = String.valueOf(item.getMin());
                String level = item.getLabel();

                Rect rect = new Rect();
                if (i == 0) {
                    tickPaint.setTextSize(30);
                    tickPaint.getTextBounds(max, 0, max.length(), rect);
                    canvas.drawText(max, center.x - rect.width() / 2, innerRect.top + innerStrokeWidth
                            + 25, tickPaint);
                }
                // The fourth tick of each item, near its middle, carries the item's label.
                if (i == 3) {
                    tickPaint.setTextSize(30);
                    tickPaint.getTextBounds(level, 0, level.length(), rect);
                    canvas.drawText(level, center.x - rect.width() / 2, innerRect.top + innerStrokeWidth
                            + 25, tickPaint);
                }
                canvas.rotate(angleStep, center.x, center.y);
                // After the last rotation of the last item, a long tick with that item's min
                // closes the scale; i == 5 is the final tick only while tickCount is 6.
                if (k == items.size() - 1 && i == 5) {
                    tickPaint.setColor(Color.parseColor("#ffffff"));
                    canvas.drawLine(center.x, innerRect.top - innerStrokeWidth / 2,
                            center.x, innerRect.top + 3 * innerStrokeWidth / 4, tickPaint);
                    tickPaint.setTextSize(30);
                    tickPaint.getTextBounds(min, 0, min.length(), rect);
                    canvas.drawText(min, center.x - rect.width() / 2, innerRect.top + innerStrokeWidth
                            + 25, tickPaint);
                }
            }
        }
    }

    /**
     * The first decode, with inJustDecodeBounds set, only fills outWidth and outHeight.
     * calculateInSampleSize uses those, and the second decode loads pixels at the chosen sample
     * size.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Doubles the factor while both halved sides, divided by it, still exceed the request. For a
     * 400×400 image and a 100×100 request the halves are 200: 200 / 1 > 100 gives 2, and 200 / 2 =
     * 100 stops the loop, so the result is 2 (200×200). A zero or negative request keeps 1, full
     * size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (reqWidth > 0 && reqHeight > 0) {
            final int width = options.outWidth;
            final int height = options.outHeight;

            if (width > reqWidth || height > reqHeight) {
                int halfWidth = width / 2;
                int halfHeight = height / 2;

                while ((halfWidth / inSampleSize) > reqWidth
                        && (halfHeight / inSampleSize) > reqHeight) {
                    inSampleSize *= 2;
                }
            }
        }

        return inSampleSize;
    }

    /**
     * invalidate must be called on the UI thread; from other threads postInvalidate queues the
     * redraw there.
     */
    private void invalidateView() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Each channel moves linearly: the start colour at progress 0, the end colour when progress
     * equals initialSweep, truncated to int.
     */
    private int interpolateColor(int start, int end, float progress, float initialSweep) {

        float ratio = Color.red(start) + (Color.red(end) - Color.red(start)) * progress / initialSweep;
        int red = (int) ratio;
        ratio = Color.green(start) + (Color.green(end) - Color.green(start)) * progress / initialSweep;
        int green = (int) ratio;
        ratio = Color.blue(start) + (Color.blue(end) - Color.blue(start)) * progress / initialSweep;
        int blue = (int) ratio;
        return Color.rgb(red, green, blue);
    }

    public void setData(SesameModel model, ZmxyActivity.ScoreListener callback) {
        this.model = model;
        this.callback = callback;
        // The framework calls onSizeChanged only when the size changes, so a view that is already
        // laid out is rebuilt here directly.
        if (getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidateView();
    }
}
