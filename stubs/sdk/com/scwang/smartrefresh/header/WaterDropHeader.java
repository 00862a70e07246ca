// Part of the stand-in for the 1.x pull-to-refresh header pack (com.scwang.smartrefresh.header),
// which no served registry has: a drop that stretches while pulled and turns into a spinning
// ring while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class WaterDropHeader extends View implements RefreshHeader {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF ring = new RectF();
    private final float density;
    private int offset;
    private boolean refreshing;

    /**
     * Only a Context constructor exists here. The library's WaterDropHeader also has the
     * AttributeSet constructors that XML inflation needs.
     */
    public WaterDropHeader(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (60 * density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        this.offset = offset;
        invalidate();
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        refreshing = newState == RefreshState.Refreshing;
        invalidate();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        refreshing = false;
        invalidate();
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float top = getHeight() - Math.min(offset, getHeight());
        float radius = 12 * density;
        if (refreshing) {
            float cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(ring, start, 270, false, paint);
            postInvalidateOnAnimation();
            return;
        }
        if (offset <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // The drop sits in the middle of the part pulled into view; it grows until the pull
        // reaches the header's height, then its tail stretches towards the content.
        float visible = Math.min(offset, getHeight());
        float headRadius = radius * visible / getHeight();
        float headY = top + visible / 2f;
        float tailRadius = headRadius * Math.max(0.3f, 1f - (float) offset / (3f * getHeight()));
        float tailY = Math.min(getHeight() - tailRadius, headY + Math.max(0, offset - getHeight()) / 2f);
        canvas.drawCircle(cx, headY, headRadius, paint);
        canvas.drawCircle(cx, tailY, tailRadius, paint);
        path.reset();
        path.moveTo(cx - headRadius, headY);
        path.lineTo(cx + headRadius, headY);
        path.lineTo(cx + tailRadius, tailY);
        path.lineTo(cx - tailRadius, tailY);
        path.close();
        canvas.drawPath(path, paint);
    }
}
