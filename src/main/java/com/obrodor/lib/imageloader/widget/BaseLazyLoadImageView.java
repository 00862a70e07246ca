package com.obrodor.lib.imageloader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obrodor.lib.imageloader.ImageLoader;

/**
 * ImageView that takes its bitmap from ImageLoader. It remembers the URL it asked for last, so a
 * late bitmap for an older URL (a recycled list row) is refused.
 */
public class BaseLazyLoadImageView extends AppCompatImageView {

  private String url;

  public BaseLazyLoadImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImageUrl(String url) {
    this.url = url;
    ImageLoader.getInstance().load(this, url);
  }

  /**
   * The bitmap is not there yet: the old one is cleared so a reused view shows no stale image.
   */
  public void onLoadStart() {
    setImageDrawable(null);
  }

  public void setImageBitmap(Bitmap bitmap, String url) {
    this.url = url;
    setImageBitmap(bitmap);
  }

  /**
   * Returns whether the bitmap was taken, that is whether it is for the URL this view wants now.
   */
  public boolean applyLoadedBitmap(Bitmap bitmap, String url) {
    if (url == null || !url.equals(this.url)) {
      return false;
    }
    setImageBitmap(bitmap);
    return true;
  }
}
