/*
 * Keeps decoded bitmaps in memory under string keys and evicts the least recently used once their
 * summed size passes the budget. Sizes are counted in kilobytes, so the 4096 limit is roughly 4
 * MB. putBitmap also keeps a weak-reference set of the bitmaps it has been given.
 */
package com.obrodor.lib.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class BitmapLruCache extends androidx.collection.LruCache<String, Bitmap>{

  static final int cacheSize;

  static {
    cacheSize = 4096;
  }

  private static BitmapLruCache instance;

  @Override
  @SuppressLint("NewApi")
  protected int sizeOf(String key, Bitmap value) {
    return sizeOfBitmap(key, value);
  }

  public static BitmapLruCache getInstance(){
    if (instance == null){
      instance = new BitmapLruCache();
    }
    return instance;
  }


  public BitmapLruCache() {
    super(cacheSize);
  }

  @SuppressLint("NewApi")
  protected int sizeOfBitmap(String key, Bitmap bitmap) {
    // Below API 12 getByteCount is unavailable, so the size is estimated at 4 bytes per pixel.
    // Example: a 100 by 100 ARGB_8888 bitmap gives 40000 / 1024 = 39 KB by either path. Integer
    // division makes a bitmap under 1 KB count as zero.
    if (Build.VERSION.SDK_INT < 12){
      return bitmap.getWidth() * bitmap.getHeight() * 4 / 1024;
    }else{
      return bitmap.getByteCount() / 1024;
    }
  }


  HashSet<WeakReference<Bitmap>> trackedBitmaps = new HashSet<>();


  public Bitmap getBitmap(String key){
    return get(key);
  }

  public void putBitmap(String key, Bitmap bitmap){
    if (isCacheable(bitmap)) {
      put(key, bitmap);
    }
    // Drops references whose bitmap has been collected and any earlier entry for this same bitmap,
    // so the set holds each live bitmap once.
    for (Iterator<WeakReference<Bitmap>> it = trackedBitmaps.iterator(); it.hasNext(); ) {
      Bitmap tracked = it.next().get();
      if (tracked == null || tracked == bitmap) {
        it.remove();
      }
    }
    trackedBitmaps.add(new WeakReference<>(bitmap));
  }

  /**
   * Accepts every bitmap, so putBitmap always stores into the cache.
   */
  static boolean isCacheable(Bitmap bitmap) {
    return true;
  }
}
