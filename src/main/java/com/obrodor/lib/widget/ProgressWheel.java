/*
 * Draws an arc of fixed length in a square centred inside the padding, and turns it by asking for
 * a redraw on every animation frame while the view is visible. Each onDraw moves the angle forward
 * by elapsed time multiplied by the speed, so the arc turns at the same rate whatever the frame
 * rate. lastFrameTime of 0 means no previous frame. It is set back to 0 when the view becomes
 * visible again, so time spent hidden does not make the arc jump.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: an arc that turns round while the view is shown.
 */
public class ProgressWheel extends View {

    /** Degrees per second. */
    private static final float SPIN_SPEED = 230f;
    /**
     * Degrees of the circle the arc covers; the other 90 degrees form the gap.
     */
    private static final float ARC_LENGTH = 270f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float angle;
    private long lastFrameTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        // A stroke 3 dp wide, converted to pixels.
        barPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        barPaint.setColor(0xAA000000);
    }

    public void setBarColor(int barColor) {
        barPaint.setColor(barColor);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the arc's path, so the bounds are inset by half the stroke to
        // keep it inside the square. Example: w=100, h=60, no padding, 3 px stroke: size 60, left
        // 20, top 0, bounds (21.5, 1.5, 78.5, 58.5).
        float inset = barPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if (lastFrameTime != 0) {
            // Example: 50 ms since the last frame adds 50 * 230 / 1000 = 11.5 degrees. The modulo
            // keeps the angle in [0, 360).
            angle = (angle + (now - lastFrameTime) * SPIN_SPEED / 1000f) % 360f;
        }
        lastFrameTime = now;
        // drawArc measures angles from three o'clock, so subtracting 90 puts angle 0 at the top.
        canvas.drawArc(arcBounds, angle - 90, ARC_LENGTH, false, barPaint);
        // Once the view is hidden, no next frame is scheduled. onVisibilityChanged starts the
        // drawing again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            lastFrameTime = 0;
            invalidate();
        }
    }
}
