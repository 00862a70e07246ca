package com.obrodor.lib.imageloader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes download progress of image URLs to the listeners, on the main thread.
 */
public class ProgressNotifier {

  public interface ProgressListener {
    void onProgress(String url, float fraction);
  }

  private static ProgressNotifier instance;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private final CopyOnWriteArrayList<ProgressListener> listeners = new CopyOnWriteArrayList<>();

  public synchronized static ProgressNotifier getInstance() {
    if (instance == null) {
      instance = new ProgressNotifier();
    }
    return instance;
  }

  public void addListener(ProgressListener listener) {
    listeners.addIfAbsent(listener);
  }

  /**
   * fraction is the part of the body read so far, 0 to 1.
   */
  public void updateProgress(final String url, final float fraction) {
    if (listeners.isEmpty()) {
      return;
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (ProgressListener listener : listeners) {
          listener.onProgress(url, fraction);
        }
      }
    });
  }
}
