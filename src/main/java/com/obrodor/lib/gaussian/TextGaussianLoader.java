/*
 * Renders blurred text bitmaps off the UI thread and hands each result to every view waiting on
 * the same text and size. load builds a key from the text and dimensions, records the view by weak
 * reference under that key, and starts a BlurTextTask only when no task for that key is pending,
 * so views asking for identical text share one render. postBitmap carries the result back as a
 * message to the handler made in the constructor. deliverBitmap then clears the pending key and
 * sets the bitmap on each still-live view whose own key still matches.
 */
package com.obrodor.lib.gaussian;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;

import com.obrodor.lib.collection.MapFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TextGaussianLoader implements Handler.Callback {

  private static TextGaussianLoader instance;

  private HashMap<String, HashSet<WeakReference<TextGaussianView>>> viewsByKey
      = MapFactory.create();
  private HashSet<String> pendingKeys = new HashSet<>();

  public static TextGaussianLoader getInstance() {
    if (instance == null) {
      synchronized (TextGaussianLoader.class) {
        if (instance == null) {
          instance = new TextGaussianLoader();
        }
      }
    }
    return instance;
  }

  private TextGaussianLoader() {
    // Handler(this) binds to the Looper of the thread that first calls getInstance, so
    // handleMessage and deliverBitmap run on that thread; that first call must come from a thread
    // with a Looper, such as the main thread.
    handler = new Handler(this);
  }

  public void load(String text, TextGaussianView imageView, TextPaint textPaint, int width,
      int height) {
    // Example: text "Hi" at 100 by 40 gives key "Hi_100X40". The view is registered even when a
    // render for the key is already pending, so it still receives that result.
    String key = createKey(text, width, height);
    registerView(key, imageView);

    if (pendingKeys.contains(key)) {
      return;
    }
    pendingKeys.add(key);
    new BlurTextTask(textPaint, text, width, height).execute(new Void[0]);
  }

  public void postBitmap(String key, Bitmap bitmap) {
    // What 0 is the only code handleMessage accepts. The key travels in the Bundle and the bitmap
    // in obj, and sendToTarget queues the message for the handler's thread, so a worker thread may
    // call this.
    Message message = handler.obtainMessage(0);
    Bundle data = new Bundle();
    data.putString("key", key);
    message.setData(data);
    message.obj = bitmap;
    message.sendToTarget();
  }

  private void registerView(String key, TextGaussianView imageView) {

    synchronized (viewsByKey) {
      if (viewsByKey.containsKey(key)) {
        HashSet<WeakReference<TextGaussianView>> views = viewsByKey.get(key);
        Iterator<WeakReference<TextGaussianView>> it = views.iterator();
        boolean found = false;
        while (it.hasNext()) {
          WeakReference<TextGaussianView> ref = it.next();
          TextGaussianView view = ref.get();
          // Cleared references met before the view is found are pruned. The loop stops at a match,
          // so dead entries after it stay until a later pass.
          if (view == null) {
            ref.clear();
            it.remove();
          } else if (view == imageView) {
            found = true;
            break;
          }
        }
        if (!found) {
          views.add(new WeakReference<>(imageView));
        }
      } else {
        HashSet<WeakReference<TextGaussianView>> views = new HashSet<>();
        views.add(new WeakReference<>(imageView));
        viewsByKey.put(key, views);
      }
    }
  }

  public String createKey(String text, int width, int height) {
    return text + "_" + width + "X" + height;
  }

  private Handler handler;


  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == 0) {
      deliverBitmap(msg);
      return true;
    }
    return false;
  }

  private void deliverBitmap(Message msg) {
    synchronized (viewsByKey) {
      String key = msg.getData().getString("key");
      pendingKeys.remove(key);
      Bitmap bitmap = (Bitmap) msg.obj;
      HashSet<WeakReference<TextGaussianView>> views = viewsByKey.get(key);
      if (views != null) {
        Iterator<WeakReference<TextGaussianView>> it = views.iterator();
        while (it.hasNext()) {
          WeakReference<TextGaussianView> ref = it.next();
          TextGaussianView imageView = ref.get();

          // A view reused for other text since it registered reports a different key and is
          // skipped, so it does not show a stale blur.
          if (imageView != null && imageView.getKey().equals(key)) {
            imageView.setImageBitmap(bitmap);
          }
          // Every reference is removed after one visit, so each registration gets at most one
          // bitmap and must call load again for the next.
          it.remove();
        }
      }
    }
  }
}
