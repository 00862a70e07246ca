package com.obrodor.lib.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.obrodor.lib.AppContext;

/**
 * Screen and view sizes, read from the Application's display metrics.
 */
public class ScreenUtil {

    private static int screenWidth;
    private static int screenHeight;

    /** Reads the screen size again (e.g. after a rotation). */
    public static void init() {
        DisplayMetrics metrics = AppContext.get().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            init();
        }
        return screenWidth;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            init();
        }
        return screenHeight;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    /** The width a view wants, measured without constraints (works before layout). */
    public static int getViewWidth(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }

    /** The width in pixels of text drawn at textSize (pixels). */
    public static int measureTextWidth(String text, float textSize) {
        if (text == null) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return (int) Math.ceil(paint.measureText(text));
    }
}
