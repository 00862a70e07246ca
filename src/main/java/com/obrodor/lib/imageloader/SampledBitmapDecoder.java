/*
 * Decodes image files scaled down by a whole-number sample factor so that large images take less
 * memory. decodeSampledBitmap reads only the bounds first, computes the factor with
 * calculateInSampleSize, then decodes the pixels.
 */
package com.obrodor.lib.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrodor.lib.Logger;

public class SampledBitmapDecoder {

  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    int scaleRatio = 1;

    // No requested size keeps full resolution.
    if (reqWidth <= 0 || reqHeight <= 0) {
      return scaleRatio;
    }
    final int height = options.outHeight;
    final int width = options.outWidth;

    // Images at least 200 by 150 are sampled toward the requested size. Narrower or shorter ones
    // are sampled toward 600 by 450 only if one side exceeds that; otherwise they are left whole.
    // Example: 1000 by 100 gives round(100/450)=0 and round(1000/600)=2, so the factor is 2.
    if (width >= 200 && height >= 150) {
      //do nothing
    } else if (width > 600 || height > 450) {
      reqWidth = 600;
      reqHeight = 450;
    } else {
      return scaleRatio;
    }

    // The larger rounded ratio wins. Example: 1600 by 1200 requested at 400 by 300 gives 4 and 4,
    // so the factor is 4.
    if (height > reqHeight || width > reqWidth) {
      final int heightRatio = Math.round((float) height / reqHeight);
      final int widthRatio = Math.round((float) width / reqWidth);
      scaleRatio = heightRatio > widthRatio ? heightRatio : widthRatio;
    }

    return scaleRatio;
  }

  public static Bitmap decodeSampledBitmap(String path, int reqWidth,
                                           int reqHeight) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // The bounds-only pass fills outWidth and outHeight without allocating pixels. The flag must
    // be reset before the second decode, or no bitmap is returned.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
    Logger.debug("inSampleSize: " + options.inSampleSize);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, options);
  }

}
