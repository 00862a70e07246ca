package com.obrodor.lib.gaussian;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a text as a blurred picture, rendered by TextGaussianLoader. The key tells which text the
 * view shows now, so a bitmap for a text it no longer shows is skipped.
 */
public class TextGaussianView extends AppCompatImageView {

  private String key = "";

  public TextGaussianView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setBlurText(String text, TextPaint textPaint, int width, int height) {
    TextGaussianLoader loader = TextGaussianLoader.getInstance();
    key = loader.createKey(text, width, height);
    setImageDrawable(null);
    loader.load(text, this, textPaint, width, height);
  }

  public String getKey() {
    return key;
  }
}
