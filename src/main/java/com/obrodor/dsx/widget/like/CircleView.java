package com.obrodor.dsx.widget.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Ring of the like animation: it grows from the centre, then its hole widens until it is gone,
 * and then the dots burst.
 */
public class CircleView extends View {

    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startColor;
    private int endColor;
    private int width;
    private int height;
    private DotsView dotsView;

    /** Outer and inner radius, as parts of the largest radius (0 to 1). */
    private float outerProgress;
    private float innerProgress;

    public CircleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        requestLayout();
    }

    /**
     * The dots started when the ring is gone.
     */
    public void setDv(DotsView dotsView) {
        this.dotsView = dotsView;
    }

    public void play() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                outerProgress = Math.min(1f, t / 0.6f);
                innerProgress = Math.max(0f, (t - 0.3f) / 0.7f);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                outerProgress = 0;
                innerProgress = 0;
                invalidate();
                if (dotsView != null) {
                    dotsView.play();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (width > 0 && height > 0) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (outerProgress <= innerProgress) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float outer = maxRadius * outerProgress;
        float inner = maxRadius * innerProgress;
        paint.setColor((Integer) ARGB.evaluate(outerProgress, startColor, endColor));
        paint.setStrokeWidth(outer - inner);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (outer + inner) / 2f, paint);
    }
}
