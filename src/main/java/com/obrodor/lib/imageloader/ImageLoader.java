/*
 * Coordinates loading bitmaps into lazy-loading image views. It serves a bitmap from the memory
 * cache when it can; otherwise it registers the view under its URL and hands the URL to the
 * scheduler. Tasks post their results to the handler made in the constructor, and onBitmapLoaded
 * gives each bitmap to every still-live view registered for that URL, caching it if any view took
 * it. Views are held by weak reference so pending loads do not keep them alive.
 */
package com.obrodor.lib.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.obrodor.lib.imageloader.widget.BaseLazyLoadImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ImageLoader implements Handler.Callback{

  Handler handler;

  ImageTaskScheduler scheduler;


  private BitmapLruCache memoryCache;

  private HashMap<String, HashSet<WeakReference<BaseLazyLoadImageView>>> viewsByUrl;

  private static ImageLoader instance;

  private boolean mobileLoadAllowed = false;

  private HashSet<String> allowedUrls = new HashSet<>();


  public synchronized static ImageLoader getInstance(){
    if (instance == null) {
      instance = new ImageLoader();
    }
    return instance;
  }

  private ImageLoader(){
    memoryCache = BitmapLruCache.getInstance();
    viewsByUrl = new HashMap<>();
    // Handler(this) binds to the Looper of the thread that first calls getInstance, so results are
    // delivered on that thread.
    handler = new Handler(this);
    scheduler = new ImageTaskScheduler(this.handler);

    init();
  }

  public void registerView(BaseLazyLoadImageView imageView, String url){
    synchronized (viewsByUrl){

      // Dead references met before a match are dropped. An existing live entry for the same view
      // is not added again, so a view gets one delivery per load.
      if (viewsByUrl.containsKey(url)) {

        HashSet<WeakReference<BaseLazyLoadImageView>> views = viewsByUrl.get(url);
        Iterator<WeakReference<BaseLazyLoadImageView>> it = views.iterator();
        boolean found = false;

        while(it.hasNext()) {
          WeakReference<BaseLazyLoadImageView> ref = it.next();
          BaseLazyLoadImageView view = ref.get();
          if (view == null) {
            it.remove();
          } else if (imageView == view) {
            found = true;
            break;
          }
        }
        if (!found) {
          views.add(new WeakReference<>(imageView));
        }
      } else {
        HashSet<WeakReference<BaseLazyLoadImageView>> views = new HashSet<>();
        views.add(new WeakReference<>(imageView));
        viewsByUrl.put(url, views);
      }
    }
  }


  public void load(BaseLazyLoadImageView imageView, String url){
    // A cache hit draws at once and skips registration and scheduling entirely.
    if (showCachedBitmap(imageView, url)) {
      return;
    }

    registerView(imageView, url);
    imageView.onLoadStart();
    ViewGroup.LayoutParams params = imageView.getLayoutParams();
    // MATCH_PARENT and WRAP_CONTENT are negative and become 0, meaning no requested size.
    int width = params == null || params.width < 0 ? 0 : params.width;
    int height = params == null || params.height < 0 ? 0 : params.height;
    // If the URL is already loading, the scheduler starts nothing. This view then receives the
    // running task's result through its registration.
    scheduler.submit(url, width, height);
  }


  private boolean showCachedBitmap(BaseLazyLoadImageView imageView, String url) {
    Bitmap bitmap = memoryCache.getBitmap(url);
    if (bitmap == null) {
      return false;
    }
    imageView.setImageBitmap(bitmap, url);
    return true;
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == 1000) {
      onBitmapLoaded(msg);
      return true;
    }
    return false;
  }

  private void onBitmapLoaded(Message msg){

    Bitmap bitmap = (Bitmap) msg.obj;
    if (bitmap == null || bitmap.isRecycled()) {
      return;
    }

    String url = msg.getData().getString("url");
    int loadCount = 0;
    synchronized (viewsByUrl) {
      if (viewsByUrl.containsKey(url)) {
        Iterator<WeakReference<BaseLazyLoadImageView>> it = viewsByUrl.get(url).iterator();
        while (it.hasNext()) {
          WeakReference<BaseLazyLoadImageView> ref = it.next();
          BaseLazyLoadImageView imageView = ref.get();
          if (imageView != null && imageView.applyLoadedBitmap(bitmap, url)) {
            loadCount++;
          }
          // Every entry is removed, live or not, so registrations are one-shot.
          it.remove();
        }
      }
    }
    // A bitmap no view accepted is recycled rather than cached. One that was shown is cached, so
    // the next load for the URL is served from memory.
    if (loadCount == 0) {
      bitmap.recycle();
    } else {
      memoryCache.putBitmap(url, bitmap);
    }
  }

  private void init(){
  }

  /**
   * Returns the live set, so callers add or remove URLs directly; ImageTaskScheduler reads it when
   * choosing network loads.
   */
  public HashSet<String> getAllowedUrls() {
    return allowedUrls;
  }


  /**
   * Starts false and nothing in this class changes it.
   */
  public boolean isMobileLoadAllowed() {
    return mobileLoadAllowed;
  }
}
