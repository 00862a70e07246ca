package com.obrodor.lib.gaussian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws the text into a bitmap of the given size and blurs it (three box-blur passes, close to a
 * Gaussian blur), then hands it to TextGaussianLoader under the text's key.
 */
public class BlurTextTask extends AsyncTask<Void, Void, Bitmap> {

  private final TextPaint textPaint;
  private final String text;
  private final int width;
  private final int height;
  private final String key;

  public BlurTextTask(TextPaint textPaint, String text, int width, int height) {
    key = TextGaussianLoader.getInstance().createKey(text, width, height);
    // A copy, so the caller may change its paint while the task runs.
    this.textPaint = new TextPaint(textPaint);
    this.text = text == null ? "" : text;
    this.width = Math.max(1, width);
    this.height = Math.max(1, height);
  }

  @Override
  protected Bitmap doInBackground(Void... params) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    StaticLayout layout = new StaticLayout(text, textPaint, width,
        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
    layout.draw(canvas);

    int radius = Math.max(1, (int) (textPaint.getTextSize() / 4));
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    int[] buffer = new int[pixels.length];
    for (int pass = 0; pass < 3; pass++) {
      boxBlur(pixels, buffer, width, height, radius, true);
      boxBlur(buffer, pixels, width, height, radius, false);
    }
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {
    TextGaussianLoader.getInstance().postBitmap(key, bitmap);
  }

  /**
   * One box-blur pass along rows (horizontal) or columns, each channel averaged over 2r+1 pixels.
   */
  private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
    int lines = horizontal ? h : w;
    int length = horizontal ? w : h;
    int window = 2 * r + 1;
    for (int line = 0; line < lines; line++) {
      long a = 0, red = 0, green = 0, blue = 0;
      for (int i = -r; i <= r; i++) {
        int c = in[index(line, clamp(i, length), w, horizontal)];
        a += c >>> 24; red += (c >> 16) & 0xFF; green += (c >> 8) & 0xFF; blue += c & 0xFF;
      }
      for (int i = 0; i < length; i++) {
        out[index(line, i, w, horizontal)] = (int) (a / window) << 24 | (int) (red / window) << 16
            | (int) (green / window) << 8 | (int) (blue / window);
        int add = in[index(line, clamp(i + r + 1, length), w, horizontal)];
        int drop = in[index(line, clamp(i - r, length), w, horizontal)];
        a += (add >>> 24) - (drop >>> 24);
        red += ((add >> 16) & 0xFF) - ((drop >> 16) & 0xFF);
        green += ((add >> 8) & 0xFF) - ((drop >> 8) & 0xFF);
        blue += (add & 0xFF) - (drop & 0xFF);
      }
    }
  }

  private static int clamp(int i, int length) {
    return i < 0 ? 0 : (i >= length ? length - 1 : i);
  }

  private static int index(int line, int i, int w, boolean horizontal) {
    return horizontal ? line * w + i : i * w + line;
  }
}
