package com.obrodor.lib.imageloader.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.obrodor.lib.imageloader.HttpBitmapDownloader;
import com.obrodor.lib.imageloader.ImageLoadTask;

/**
 * Downloads an http(s) image; the downloader also stores it in the file cache.
 */
public class NetworkBitmapTask extends ImageLoadTask {

  public NetworkBitmapTask() {
    super();
  }

  public NetworkBitmapTask(Handler handler, String url, int width, int height) {
    super(handler, url, width, height);
  }

  @Override
  protected Bitmap decode(String url) {
    return HttpBitmapDownloader.download(url, width, height);
  }
}
