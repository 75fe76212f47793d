/*
 * Draws a circular track with evenly spaced tick dots, a progress arc from 12 o'clock to the
 * selected tick, and a thumb on that tick. A touch is turned into an angle around the view's
 * center and rounded to the nearest tick. The view redraws and the listener is called only when
 * the tick changes. count and tick are the only state, set by setTicks or by dragging, and drawing
 * and touch both get their angles from tickDegrees.
 */
package com.miralio.project.girlchat.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round slider: the thumb is dragged around a circle and snaps to one of `count` ticks spread
 * evenly clockwise from 12 o'clock. The listener gets the thumb's angle in degrees and the tick
 * index (0 to count-1).
 */
public class CircularSlider extends View {

    public interface OnSliderMovedListener {
        void onSliderMoved(double degrees, int ticks);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    /**
     * Number of ticks, at least 1; tick is the selected index in 0 to count-1.
     */
    private int count = 1;
    private int tick;
    private OnSliderMovedListener listener;

    public CircularSlider(Context context) {
        this(context, null);
    }

    public CircularSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are scaled by density so they keep the same physical size on every screen.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setColor(Color.parseColor("#33000000"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#e4509b"));
        thumbPaint.setColor(Color.parseColor("#e4509b"));
        tickPaint.setColor(Color.WHITE);
    }

    /**
     * Same as setTicks; a position outside the range (e.g. -1 for a value not in the list) starts
     * at the first tick.
     */
    public void setup(int count, int position) {
        setTicks(count, position);
    }

    public void setTicks(int count, int position) {
        // A count below 1 becomes 1, which keeps the divisions in tickDegrees and onTouchEvent
        // from dividing by zero.
        this.count = Math.max(1, count);
        this.tick = (position < 0 || position >= this.count) ? 0 : position;
        invalidate();
    }

    public void setOnSliderMovedListener(OnSliderMovedListener listener) {
        this.listener = listener;
    }

    /**
     * Clockwise angle from 12 o'clock for a tick, e.g. with count 12, index 3 gives 90.
     */
    private double tickDegrees(int index) {
        return index * 360.0 / count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With an exact height the view is square at the smaller side; otherwise the height
        // follows the width.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? Math.min(width, height) : width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // An unspecified width, e.g. inside a horizontal scroller, falls back to 200 dp.
            size = (int) (200 * getResources().getDisplayMetrics().density);
        }
        // An exact width is kept, so the circle is centered in a wider view.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float thumbRadius = trackPaint.getStrokeWidth() * 1.5f;
        // The radius leaves room for the thumb, 1.5 times the track width, plus the left padding.
        float radius = Math.min(cx, cy) - thumbRadius - getPaddingLeft();
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, trackPaint);
        float sweep = (float) tickDegrees(tick);
        // Canvas angles start at 3 o'clock, so -90 begins the arc at 12 o'clock, and the sweep
        // runs clockwise to the selected tick.
        canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint);

        for (int i = 0; i < count; i++) {
            // The same -90 shift turns tick angles into canvas angles; e.g. tick angle 90 becomes
            // 0, a dot at 3 o'clock.
            double rad = Math.toRadians(tickDegrees(i) - 90);
            canvas.drawCircle((float) (cx + radius * Math.cos(rad)), (float) (cy + radius * Math.sin(rad)),
                    trackPaint.getStrokeWidth() / 4, tickPaint);
        }

        double rad = Math.toRadians(sweep - 90);
        canvas.drawCircle((float) (cx + radius * Math.cos(rad)), (float) (cy + radius * Math.sin(rad)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The parent may not intercept the drag, so a surrounding scroller does not take
                // it over.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE: {
                // Angle of the touch, clockwise from 12 o'clock, in [0, 360).
                double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                // atan2 returns -180 to 180, so negative angles are shifted up into range.
                if (degrees < 0) degrees += 360;
                // Rounds to the nearest tick and wraps. With count 12, a touch at 355 degrees
                // gives round(11.83) = 12, and 12 % 12 = 0; a touch straight right of center gives
                // 90 degrees, tick 3.
                int newTick = (int) Math.round(degrees / (360.0 / count)) % count;
                // The listener and the redraw fire only when the tick changes, not on every move.
                if (newTick != tick) {
                    tick = newTick;
                    invalidate();
                    if (listener != null) {
                        listener.onSliderMoved(tickDegrees(tick), tick);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                // Lets accessibility services see the gesture as a click.
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Gives interception back to the parent when the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
