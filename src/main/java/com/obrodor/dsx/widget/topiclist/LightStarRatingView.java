/*
 * Draws a row of five stars, each full, half or empty, and can follow them with a score label.
 * setPoint turns a score into a level counted in half stars, splits it into whole stars plus an
 * optional half star, stores the label text and calls invalidate. onDraw then reads that state.
 * Both constructors call init, which builds the scaled bitmaps and the paints that onDraw needs.
 */
package com.obrodor.dsx.widget.topiclist;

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

public class LightStarRatingView extends View {

    /**
     * Each bitmap is scaled once in init to a starSize square, so onDraw draws them without any
     * scaling.
     */
    private Bitmap fullStarBitmap, halfStarBitmap, emptyStarBitmap;
    private Paint bitmapPaint, textPaint;

    /**
     * Number of whole stars. When halfStar is true, the star at index fullStars is drawn as a half
     * star; every later star is drawn empty.
     */
    private int fullStars;
    private boolean halfStar;
    private int starSize;
    private int starGap, textGap;

    /**
     * Null until setPoint runs. onDraw reads it only when showScoreText is true, and that flag is
     * also set only by setPoint.
     */
    private String scoreText;
    private boolean showScoreText;

    public LightStarRatingView(Context context) {
        super(context);
        init(context);
    }

    public LightStarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        // The dp sizes are converted to pixels once, and these values fix each bitmap's size and
        // every drawing offset.
        starSize = AndroidUtils.dpToPx(context, 12.0F);
        starGap = AndroidUtils.dpToPx(context, 2.0F);
        textGap = AndroidUtils.dpToPx(context, 6.0F);

        //
        // Load full, half and empty star bitmaps
        //
        Bitmap fullStarSource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_full);
        fullStarBitmap = Bitmap.createScaledBitmap(fullStarSource, starSize, starSize, true);
        Bitmap halfStarSource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_half_light);
        halfStarBitmap = Bitmap.createScaledBitmap(halfStarSource, starSize, starSize, true);
        Bitmap emptyStarSource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_empty_light);
        emptyStarBitmap = Bitmap.createScaledBitmap(emptyStarSource, starSize, starSize, true);

        //
        // Paint for the star bitmaps.
        //
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //
        // Paint for the score text.
        //
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AndroidUtils.dpToPx(context, 14.0F));
        textPaint.setTypeface(DsxApp.boldFont);
        textPaint.setColor(ContextCompat.getColor(context, R.color.dsx_gray_555));
    }

    public void setPoint(double point, boolean isShowText){
        //
        // The level counts half stars.
        //
        int level = DsxUtils.toStarLevel(point);

        // Example: level 7 gives 3 full stars and a half star, so the row reads full, full, full,
        // half, empty.
        fullStars = level / 2;
        halfStar = level % 2 != 0;

        // A level of 0 leaves the label empty even when isShowText is true.
        scoreText = level > 0 ? String.valueOf(DsxUtils.formatDecimal(point)) : "";
        showScoreText = isShowText;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the stars vertically, for example a height of 40 px with starSize 36 gives y =
        // 2. A view shorter than starSize gives a negative y, and the tops of the stars are
        // clipped.
        int y = (getHeight() - starSize) / 2;

        //
        // Draw the stars
        //
        int starStartX = 0;
        for (int i = 0; i < 5; i++) {
            // Example: with starSize 36 and starGap 6, star i = 4 starts at x = 168.
            starStartX = i * (starSize + starGap);

            if (fullStars > i) {
                canvas.drawBitmap(fullStarBitmap, starStartX, y, bitmapPaint);
            } else if (fullStars == i) {
                if(halfStar){
                    canvas.drawBitmap(halfStarBitmap, starStartX, y, bitmapPaint);
                }else {
                    canvas.drawBitmap(emptyStarBitmap, starStartX, y, bitmapPaint);
                }
            } else {
                canvas.drawBitmap(emptyStarBitmap, starStartX, y, bitmapPaint);
            }
        }

        if(showScoreText) {
            Rect rect = new Rect();
            textPaint.getTextBounds(scoreText, 0, scoreText.length(), rect);

            // After the loop, starStartX still holds the fifth star's x, so the text starts one
            // star width plus textGap to its right.
            int textStartX = starStartX + starSize + textGap;
            // The bounds are measured from the baseline, so rect.top is negative. Subtracting the
            // middle of the bounds centres the glyphs. Example: height 60, top -30, bottom 0 gives
            // a baseline of 30 + 15 = 45.
            int textStartY = getHeight() / 2 - (rect.top + rect.bottom) / 2;
            canvas.drawText(scoreText, textStartX, textStartY, textPaint);
        }
    }

}
