/*
 * Crops a bitmap to an oval the size of its bounds and returns a new ARGB_8888 bitmap with
 * transparent corners, leaving the input untouched. toCircle draws an opaque oval mask from
 * createCircleMask, then paints the source over it with SRC_IN so only pixels inside the mask
 * survive.
 */
package com.obrodor.lib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class CircleBitmaps {

  static Paint paint = new Paint();

  static {
    paint.setFilterBitmap(false);
  }

  public static Bitmap toCircle(Context context, Bitmap bitmap) {

    // Null or recycled input yields null, which callers must handle.
    if (bitmap == null || bitmap.isRecycled()) {
      return null;
    }
    Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

    Bitmap circleBitmap = createCircleMask(bitmap.getWidth(), bitmap.getHeight());
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setFilterBitmap(false);
    // The mask's oval spans 0 to width-2, and drawing it at offset 1,1 centres it. For a 100 by
    // 100 image the oval covers 1 to 99 on each axis, leaving a one-pixel transparent border.
    canvas.drawBitmap(circleBitmap, 1, 1, paint);
    // SRC_IN keeps the source only where the mask has alpha, so only the mask's opacity matters,
    // not its colour.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, 0, 0, paint);
    paint.setXfermode(null);
    // The mask is a temporary full-size bitmap, so it is recycled at once to free its memory.
    circleBitmap.recycle();

    return result;
  }

  static Bitmap createCircleMask (int width, int height) {
    Bitmap circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(circleBitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xFFFFCC44);
    RectF rectF = new RectF(0, 0, width - 2, height - 2);
    canvas.drawOval(rectF, paint);
    return circleBitmap;
  }
}
