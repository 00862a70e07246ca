/*
 * Maps image keys to files on disk for the loader's file cache. Absolute paths pass through
 * unchanged and other keys are resolved by the util ImageFiles helper. A URL therefore maps to the
 * file the downloader saves into and the scheduler checks for.
 */
package com.obrodor.lib.imageloader;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class ImageFiles {

  public static File getFile(String key) {

    // Absolute paths are used as they are. Any other key, including a URL, maps through
    // ImageFiles.imageFile (lib.util).
    if (key.startsWith("/")) {
      return new File(key);
    }
    return com.obrodor.lib.util.ImageFiles.imageFile(key);
  }

  public static File newCacheFile() {
    // A random UUID key gives each download its own temporary file, so concurrent downloads do not
    // share a file.
    String key = UUID.randomUUID().toString();
    return getFile(key);
  }

  public static boolean isStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  public static boolean cacheFileExists(String key) {
    return getFile(key).exists();
  }


  /**
   * path may be an absolute path or a URL key. A missing file yields null rather than a decode
   * attempt.
   */
  public static Bitmap loadSampledBitmap(String path, int reqWidth, int reqHeight) {
    File file = getFile(path);
    if (!file.exists()) {
      return null;
    }
    return SampledBitmapDecoder.decodeSampledBitmap(file.getAbsolutePath(),
        reqWidth, reqHeight);
  }
}
