package com.obrodor.dsx.widget.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;

/**
 * 概述：三个点加载自定义view
 */
public class LoadingDotView extends View {

    private int currentDot = 0; // the current active dot

    //default dot radius is eque to half of the view height
    private int dotRadius;
    private int startOffset; //the empty gap between dots

    private Paint dotPaint; // not active
    private Paint activeDotPaint; // the active dot

    public LoadingDotView(Context context) {
        this(context,null);
    }

    public LoadingDotView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LoadingDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints(){
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.dsx_gray_b0));

        activeDotPaint = new Paint();
        activeDotPaint.setAntiAlias(true);
        activeDotPaint.setStyle(Paint.Style.FILL);
        activeDotPaint.setColor(ContextCompat.getColor(getContext(), R.color.dsx_gray_999));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Three dots of equal radius sit on one row. For example, height 20 and width 100 give
        // radius 10 and a gap of (100 - 60) / 2 = 20, so the centres are at 10, 50 and 90.
        dotRadius = getHeight() / 2;
        startOffset = (getWidth() - dotRadius * 2 * 3) / 2;

        //draw eque radius dot
        for (int i = 0; i < 3; i ++){
            // The active dot is painted over whichever grey dot sits at currentDot.
            canvas.drawCircle(i * (startOffset + dotRadius * 2) + dotRadius, dotRadius, dotRadius, dotPaint);
        }

        //draw active dot
        canvas.drawCircle(currentDot * (startOffset + dotRadius * 2) + dotRadius, dotRadius, dotRadius, activeDotPaint);

        // A draw schedules the next step 300 ms later unless one is already pending. The handler invalidates, which draws
        // again, so the cycle continues while the view keeps being drawn.
        if (!animHandler.hasMessages(0)) {
            animHandler.sendEmptyMessageDelayed(0, 300);
        }
    }

    private Handler animHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Cycles through 0, 1, 2, then back to 0.
            currentDot ++;
            if (currentDot >= 3){
                currentDot = 0;
            }
            postInvalidate();
        }
    };

}
