package com.obrodor.dsx.beans;

import android.graphics.Bitmap;

/**
 * A link share: title, text, url and a thumbnail.
 */
public class ShareInfo {
    public String title;
    public String text;
    public String url;
    public Bitmap imageData;
}
