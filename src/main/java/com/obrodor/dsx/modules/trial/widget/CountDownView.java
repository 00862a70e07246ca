/*
 * Draws an HH:MM:SS countdown as three rounded boxes holding two-digit numbers, separated by
 * colons, laid out left to right from x = 0 and centred vertically. setTime stores the values and
 * invalidates the view. onDraw then paints each box followed by its digits, placing every piece at
 * its index times one box width plus gap. All sizes are fixed in dp when the view is constructed.
 */
package com.obrodor.dsx.modules.trial.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.lib.util.AndroidUtils;

/**
 * Custom view to show the count down.
 *
 */
public class CountDownView extends View {

    /**
     * Drawn as given: a single digit gets a leading zero, and any value above 9 is printed in
     * full.
     */
    private int hours, minutes, seconds;

    private int digitWidth;

    private int digitHeight;

    private int digitTextSize;

    private int labelTextSize;

    private int cornerRadius;

    /**
     * Horizontal space between boxes; each colon is centred in one.
     */
    private int gap;

    private Paint bgPaint;

    private Paint digitPaint;

    private Paint colonPaint;

    public CountDownView(Context context) {
        super(context);
        init(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setTime(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        // invalidate schedules onDraw to repaint with the new values.
        invalidate();
    }

    private void init(Context context) {
        digitWidth = AndroidUtils.dpToPx(context, 16);
        digitHeight = AndroidUtils.dpToPx(context, 17);
        digitTextSize = AndroidUtils.dpToPx(context, 10);
        labelTextSize = AndroidUtils.dpToPx(context, 13);
        cornerRadius = AndroidUtils.dpToPx(context, 2);
        gap = AndroidUtils.dpToPx(context, 10);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0xff130a59);

        digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        digitPaint.setColor(0xffffffff);
        digitPaint.setTextSize(digitTextSize);
        digitPaint.setTypeface(Typeface.DEFAULT_BOLD);

        colonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colonPaint.setColor(ContextCompat.getColor(context, R.color.dsx_gray_666));
        colonPaint.setTextSize(labelTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw hour digit box.
        drawBox(0, canvas);
        // Draw hours
        drawHours(canvas);

        // Draw colon sign.
        drawColon(0, canvas);

        // Draw minute digit box.
        drawBox(1, canvas);
        // Draw minutes.
        drawMinutes(canvas);

        // Draw colon sign.
        drawColon(1, canvas);

        // Draw second digit box.
        drawBox(2, canvas);
        // Draw seconds.
        drawSeconds(canvas);
    }

    private void drawBox(int index, Canvas canvas) {
        // Box i starts at i * (digitWidth + gap). With 16 dp boxes and 10 dp gaps, the boxes start
        // at 0, 26 and 52 dp.
        int left = index * (digitWidth + gap);
        int top = (getHeight() - digitHeight) / 2;
        RectF rectF = new RectF(left, top, left + digitWidth, top + digitHeight);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, bgPaint);
    }

    private void drawColon(int index, Canvas canvas) {
        // Centred in the gap after box index. For index 0 that is 16 + 5 = 21 dp.
        int x = (digitWidth + gap) * index + digitWidth + gap / 2;
        int y = getHeight() / 2;
        drawCenteredText(":", new Point(x, y), canvas, colonPaint);
    }

    private void drawHours(Canvas canvas) {
        // Values from 0 to 9 get a leading zero, so 7 becomes "07".
        String hoursStr = hours > 9 ? String.valueOf(hours) : "0" + hours;
        int x = digitWidth / 2;
        int y = getHeight() / 2;
        drawCenteredText(hoursStr, new Point(x, y), canvas, digitPaint);
    }

    private void drawMinutes(Canvas canvas) {
        String minutesStr = minutes > 9 ? String.valueOf(minutes) : "0" + minutes;
        int x = digitWidth + gap + digitWidth / 2;
        int y = getHeight() / 2;
        drawCenteredText(minutesStr, new Point(x, y), canvas, digitPaint);
    }

    private void drawSeconds(Canvas canvas) {
        String secondsStr = seconds > 9 ? String.valueOf(seconds) : "0" + seconds;
        int x = (digitWidth + gap) * 2 + digitWidth / 2;
        int y = getHeight() / 2;
        drawCenteredText(secondsStr, new Point(x, y), canvas, digitPaint);
    }

    private void drawCenteredText(String text, Point origin, Canvas canvas, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Text bounds are measured from the drawing origin, with top negative above the baseline.
        // Subtracting their centres puts the glyphs' visual centre on origin, instead of the start
        // of the baseline.
        int align = (bounds.left + bounds.right) / 2;
        int offset = (bounds.top + bounds.bottom) / 2;
        canvas.drawText(text, origin.x - align, origin.y - offset, paint);
    }

}
