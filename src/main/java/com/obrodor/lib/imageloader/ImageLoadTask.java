/*
 * Base for background jobs that produce one bitmap for a URL and post it to a handler. Subclasses
 * supply decode; run calls it on a pool thread, crops the result to a circle when the URL asks for
 * one, and sends a message with what 1000, the code ImageLoader.handleMessage expects, carrying
 * the URL and the bitmap. state moves from 0 (created) to 1 (running) to 2 (finished), and
 * ImageTaskScheduler reads isFinished to decide whether a URL still has a live load.
 */
package com.obrodor.lib.imageloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;

public abstract class ImageLoadTask implements Runnable {

  public String url;

  protected int width, height;

  private boolean cancelled;

  private int state;

  public boolean isFinished () {
    return state == 2;
  }

  public ImageLoadTask () {
    state = 0;
  }

  public void setUrl (String url) {
    this.url = url;
  }

  public void setHandler (Handler handler) {
    this.handler = handler;
  }

  public ImageLoadTask (Handler handler, String url, int width, int height) {
    state = 0;
    this.url = url;
    this.handler = handler;
    this.width = width;
    this.height = height;
  }

  /**
   * Runs on a pool thread; returning null ends the task with no message.
   */
  protected abstract Bitmap decode (String url);

  private Handler handler;

  private Bitmap applyCircleIfNeeded (Bitmap bitmap) {

    if (bitmap == null) {
      return bitmap;
    }
    Uri uri = Uri.parse(this.url);
    String isCircle = uri.getQueryParameter("circle");

    // Example: a URL ending in ?circle=true is cropped. The uncropped bitmap is recycled because
    // only the circular copy is kept.
    if ("true".equals(isCircle)) {
      Logger.debug("demo", "circle bitmap");
      Bitmap circleBitmap = CircleBitmaps.toCircle(AppContext.getContext(), bitmap);
      bitmap.recycle();
      bitmap = circleBitmap;
    }

    return bitmap;
  }

  @Override
  public void run () {
    if (cancelled) {
      state = 2;
      return;
    }
    state = 1;
    Bitmap bitmap = null;
    try {
      bitmap = decode(url);
      bitmap = applyCircleIfNeeded(bitmap);
    } catch (OutOfMemoryError error) {
      Logger.error("ImageLoadTask", error.toString());
      System.gc();
    }
    // A cancelled task sends nothing, so its bitmap would have no owner and is recycled here.
    if (bitmap == null || cancelled) {
      if (bitmap != null) {
        bitmap.recycle();
      }
      state = 2;
      return;
    }

    Message msg = new Message();
    Bundle data = new Bundle();
    data.putString("url", this.url);
    msg.setData(data);
    msg.obj = bitmap;
    msg.what = 1000;
    // handler must have been set, through the constructor or setHandler, before run.
    handler.sendMessage(msg);
    state = 2;
  }
}
