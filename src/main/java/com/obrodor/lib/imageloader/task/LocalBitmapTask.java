package com.obrodor.lib.imageloader.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.obrodor.lib.imageloader.ImageFiles;
import com.obrodor.lib.imageloader.ImageLoadTask;

/**
 * Decodes a file on this device: a plain path, or the cache file of an http URL that was
 * downloaded before.
 */
public class LocalBitmapTask extends ImageLoadTask {

  public LocalBitmapTask() {
    super();
  }

  public LocalBitmapTask(Handler handler, String url, int width, int height) {
    super(handler, url, width, height);
  }

  @Override
  protected Bitmap decode(String url) {
    return ImageFiles.loadSampledBitmap(url, width, height);
  }
}
