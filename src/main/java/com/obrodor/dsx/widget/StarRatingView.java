/*
 * Draws the same five-star row as the small rating view at a larger scale: 12dp stars, 2dp
 * spacing, a 6dp text margin and 14dp text in a color taken from resources. setPoint derives the
 * full-star count, the half-star flag and the text from a score, then invalidates, and onDraw
 * paints the stars left to right, centered vertically, with the score text after them. The bitmaps
 * are decoded and scaled once in init.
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

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.lib.util.AndroidUtils;

/**
 * 较大尺寸的五角星评分视图
 */

public class StarRatingView extends View {

    private Bitmap fullStarBitmap, halfStarBitmap, emptyStarBitmap;

    private int starSize;
    private int starSpacing;

    private Paint starPaint, textPaint;


    private int textMargin;

    private int fullStars;
    private boolean halfStar;
    private boolean showText;
    private String text;

    public StarRatingView(Context context) {
        super(context);
        init(context);
    }

    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        starSize = AndroidUtils.dpToPx(context, 12);
        starSpacing = AndroidUtils.dpToPx(context, 2);
        textMargin = AndroidUtils.dpToPx(context, 6);

        fullStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_full);
        fullStarBitmap = Bitmap.createScaledBitmap(fullStarBitmap, starSize, starSize, true);

        halfStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_half);
        halfStarBitmap = Bitmap.createScaledBitmap(halfStarBitmap, starSize, starSize, true);

        emptyStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_empty);
        emptyStarBitmap = Bitmap.createScaledBitmap(emptyStarBitmap, starSize, starSize, true);

        starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(AndroidUtils.dpToPx(context, 14));
        textPaint.setTypeface(DsxApp.boldFont);

        textPaint.setColor(ContextCompat.getColor(context, R.color.dsx_gray_555));
    }

    /**
     * 设置评分等级
     */
    public void setPoint(double score, boolean showTexts) {
        // Level 4 gives two full stars and no half star, so stars 2 to 4 are drawn empty; level 5
        // would make star 2 half.
        int level = DsxUtils.toStarLevel(score);
        this.fullStars = level / 2;
        this.halfStar = (level % 2) != 0;

        // The text is empty for level 0. It changes together with showText, so it is set whenever
        // showText is true.
        this.text = (level > 0) ? String.valueOf(DsxUtils.formatDecimal(score)) : "";
        this.showText = showTexts;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int h = getHeight();

        int pos;
        int x, y, size;

        size = starSize;
        // y centers the row vertically: with h at 40 pixels and 24-pixel stars, it is 8.
        y = (h - size) / 2;

        for (int index = 0; index < 5; index++) {
            // The stars start at index * (12dp + 2dp), that is at 0, 14, 28, 42 and 56 dp.
            pos = index * (size + starSpacing);

            if (fullStars > index) {
                canvas.drawBitmap(fullStarBitmap, pos, y, starPaint);
            } else if (fullStars == index) {
                if (halfStar) {
                    canvas.drawBitmap(halfStarBitmap, pos, y, starPaint);
                } else {
                    canvas.drawBitmap(emptyStarBitmap, pos, y, starPaint);
                }
            } else {
                canvas.drawBitmap(emptyStarBitmap, pos, y, starPaint);
            }
        }

        if (showText) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            // 5*12 + 4*2 + 6 = 74dp, the end of the fifth star plus the margin.
            x = starSize * 5 + starSpacing * 4 + textMargin;

            // Centers the glyph bounds on the view's middle; bounds.top is negative above the
            // baseline, so the subtraction moves the baseline down.
            int baseline = h / 2 - (bounds.top + bounds.bottom) / 2;
            canvas.drawText(text, x, baseline, textPaint);
        }
    }
}
