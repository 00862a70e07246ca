/*
 * Draws a row of page dots for a banner pager, with the current page drawn as a wider rounded bar.
 * setTotal and setCurrentPosition store the state and invalidate the view, and onDraw centres the
 * row both horizontally and vertically. PageListener attaches this view to a LoopingViewPager. On
 * each page change it moves the highlight and logs an analytics event.
 */
package com.obrodor.dsx.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.lib.util.AndroidUtils;

public class HomeBannerIndicator extends View {

    private Paint dotPaint;
    private Paint activePaint;
    private int total;
    private int position;
    private float dotSize, activeWidth, dotGap, strokeMargin;

    public HomeBannerIndicator(Context context) {
        super(context);
        initView(context);
    }

    public HomeBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The sizes are converted from dp once, at construction.
        dotSize = AndroidUtils.dpToPx(context, 5.0F);
        activeWidth = AndroidUtils.dpToPx(context, 16.0F);
        dotGap = AndroidUtils.dpToPx(context, 5.0F);
        strokeMargin = AndroidUtils.dpToPx(context, 8.0F);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xB2FFFFFF);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The bar's stroke width equals dotSize, so the active bar is exactly as tall as a dot's
        // diameter.
        activePaint.setStrokeWidth(dotSize);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(ContextCompat.getColor(context,R.color.dsx_white_fff));
    }

    public void setTotal(int total) {
        this.total = total;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        // A position at or past total is clamped to the last index. With total 0 it becomes -1,
        // and a negative position matches no index, so every dot is drawn as inactive.
        if (position >= total) {
            this.position = total - 1;
        } else {
            this.position = position;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero or one page, nothing is drawn.
        if(total < 2){
            return;
        }
        // The row's width is one active bar plus the remaining dots, with one gap between each
        // neighbour. For example, total 4 with dotSize 5dp, dotGap 5dp and activeWidth 16dp gives
        // 16 + 10 × 3 = 46dp.
        float width = activeWidth + (dotSize + dotGap) * (total - 1);
        float left = (getWidth() - width) / 2;
        float centerY = getHeight() / 2;
        for(int i = 0; i < total; i++){
            if(i == position){
                // Each end is inset by half the stroke width because the round caps extend that
                // far beyond the line, so the drawn bar spans exactly activeWidth.
                canvas.drawLine(left + dotSize/2,centerY,left + activeWidth - dotSize/2,centerY,activePaint);
                left += (activeWidth + dotGap);
            }else{
                // The circle's centre sits half a dot in from left, so the dot fills exactly
                // dotSize horizontally.
                canvas.drawCircle(left + dotSize/2,centerY,dotSize/2,dotPaint);
                left += (dotSize + dotGap);
            }
        }
    }

    public static class PageListener implements LoopingViewPager.IndicatorPageChangeListener{

        private HomeBannerIndicator indicator;

        public PageListener(HomeBannerIndicator indicator){
            this.indicator = indicator;
        }

        @Override
        public void onIndicatorProgress(int position, float positionOffset) {

        }

        @Override
        public void onIndicatorPageChange(int position) {
            indicator.setCurrentPosition(position);
            // The event name uses the 1-based page number.
            AnalyticsManager.logEvent("26-1-" + (position + 1));
        }
    }


}
