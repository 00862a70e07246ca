/*
 * Adapts Matisse's image-loading hooks to Glide, so the picker grid and preview screens draw media
 * through Glide requests. Each method builds RequestOptions from the sizes Matisse passes and
 * loads the Uri straight into the given ImageView.
 */
package com.obrodor.dsx.util.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideImageEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        // Grid thumbnails are forced square, resizeX by resizeX, and center-cropped so each cell
        // is filled; the placeholder shows until the bitmap arrives.
        RequestOptions requestOptions = new RequestOptions()
                .override(resizeX, resizeX)
                .placeholder(placeholder)
                .centerCrop();
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
                .override(resizeX, resizeX)
                .placeholder(placeholder)
                .centerCrop();
        // asBitmap makes a GIF thumbnail decode to a still bitmap instead of animating in the
        // grid.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Full-size loads fit the whole image inside resizeX by resizeY with fitCenter and ask for
        // high priority over queued thumbnail loads.
        RequestOptions requestOptions = new RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH)
                .fitCenter();
        // With neither asBitmap nor asGif, Glide picks the resource type from the loaded data.
        Glide.with(context)
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH)
                .fitCenter();
        // asGif decodes the Uri as an animated GIF so the preview plays it.
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }
}
