/*
 * Draws a row of five 10dp stars, each full, half or empty, optionally followed by the score as
 * text, all centered vertically in the view. setPoint turns a score into a count of full stars, a
 * half-star flag and the text, then invalidates, and onDraw paints from those fields. The three
 * star bitmaps are decoded and scaled to starSize once in init, so drawing does no scaling.
 */
package com.obrodor.dsx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.lib.util.AndroidUtils;

/**
 * 小尺寸的五角星评分视图
 */

public class SmallStarRatingView extends View {

    private Bitmap fullStarBitmap;
    private Bitmap halfStarBitmap;
    private Bitmap emptyStarBitmap;

    private int starSize;
    private int starSpacing;

    private Paint starPaint;
    private Paint textPaint;

    private int textMargin;
    private int fullStars;
    private boolean halfStar;
    private boolean showText;
    private String text;

    public SmallStarRatingView(Context context) {
        super(context);
        init(context);
    }

    public SmallStarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        starSize = AndroidUtils.dpToPx(context, 10);
        starSpacing = AndroidUtils.dpToPx(context, 1);
        textMargin = AndroidUtils.dpToPx(context, 4);

        fullStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_full);
        fullStarBitmap = Bitmap.createScaledBitmap(fullStarBitmap, starSize, starSize, true);

        halfStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_half);
        halfStarBitmap = Bitmap.createScaledBitmap(halfStarBitmap, starSize, starSize, true);

        emptyStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_empty);
        emptyStarBitmap = Bitmap.createScaledBitmap(emptyStarBitmap, starSize, starSize, true);

        starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(AndroidUtils.dpToPx(context, 12));
        textPaint.setTypeface(DsxApp.boldFont);

        textPaint.setColor(0x7FFFFFFF);
    }

    /**
     * 设置评分等级
     *
     * @param score     评分
     * @param showTexts 是否在星星后显示分数文字
     */
    public void setPoint(double score, boolean showTexts) {
        // The level counts half stars: level 7 gives fullStars 3 and halfStar true, so stars 0 to
        // 2 are full, star 3 is half and star 4 is empty.
        int level = DsxUtils.toStarLevel(score);
        fullStars = level / 2;
        halfStar = (level % 2) != 0;

        // A level of 0 leaves the text empty, so nothing readable is drawn even with showTexts
        // true. The text and showText fields are set together, so the text is non-null whenever
        // showText is true.
        text = level > 0 ? DsxUtils.formatDecimal(score) : "";
        showText = showTexts;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int viewHeight = getHeight();

        int pos;

        // top centers each star vertically. x advances by starSize + starSpacing, so the stars
        // start at 0, 11, 22, 33 and 44 dp.
        int top = (viewHeight - starSize) / 2;
        for (int index = 0; index < 5; index++) {
            pos = index * (starSize + starSpacing);
            if (fullStars > index) {
                canvas.drawBitmap(fullStarBitmap, pos, top, starPaint);
            } else if (fullStars == index) {
                if (halfStar) {
                    canvas.drawBitmap(halfStarBitmap, pos, top, starPaint);
                } else {
                    canvas.drawBitmap(emptyStarBitmap, pos, top, starPaint);
                }
            } else {
                canvas.drawBitmap(emptyStarBitmap, pos, top, starPaint);
            }
        }

        if (showText) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            // The text starts after five stars and four gaps plus the margin: 5*10 + 4*1 + 4 =
            // 58dp.
            int left = starSize * 5 + starSpacing * 4 + textMargin;
            // bounds.top is negative above the baseline, so subtracting the middle of the bounds
            // centers the glyphs: with height 40, top -20 and bottom 4, the baseline is 20 + 8 =
            // 28 and the text spans 8 to 32.
            int baseline = viewHeight / 2 - (bounds.top + bounds.bottom) / 2;
            canvas.drawText(text, left, baseline, textPaint);
        }
    }
}
