/*
 * Gives Glide's RequestManager a subclass whose requests are GlideRequest objects and whose stored
 * options are GlideOptions. The override of as() is where RequestManager creates its request
 * builders, so the asBitmapRequest, load and download wrappers can cast what RequestManager
 * returns to GlideRequest. setRequestOptions wraps any plain RequestOptions before storing it, so
 * the defaults kept through that path have the subclass type. The remaining methods narrow or
 * rename RequestManager calls so that callers get GlideRequests or GlideRequest back for chaining.
 */
package com.obrodor.dsx.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * 继承 RequestManager 实现自己的 GlideRequests，
 * 返回自定义的 GlideRequest，并使用自定义的 GlideOptions
 */
public class GlideRequests extends RequestManager {

    /**
     * RequestManager creates the requests behind asBitmap, asDrawable, load and the rest by
     * calling as(), so building GlideRequest here is what makes the casts below hold; glide and
     * context are fields kept by RequestManager.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * 应用默认的 RequestOptions
     */
    public synchronized GlideRequests applyOptions(RequestOptions options) {
        // Merges the given options into the current defaults rather than replacing them; the cast
        // holds because RequestManager returns this same instance.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // A plain RequestOptions is copied into a fresh GlideOptions through apply(), so the
        // stored defaults keep the subclass type, while a GlideOptions instance is stored as
        // given.
        if (toSet instanceof GlideOptions) {
            // 已经是 GlideOptions，直接使用
            super.setRequestOptions(toSet);
        } else {
            // 其它 RequestOptions 先包装成 GlideOptions
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    /**
     * 设置默认的 RequestOptions
     */
    public synchronized GlideRequests setOptions(RequestOptions toSet) {
        // Replaces the defaults outright, unlike applyOptions, which merges; the new value still
        // passes through the setRequestOptions override above.
        return (GlideRequests) super.setDefaultRequestOptions(toSet);
    }

    /**
     * 在任何的请求发生时，添加 RequestListener 监听
     */
    public GlideRequests addListener(RequestListener<Object> requestListener) {
        // The listener is registered on the manager rather than on one request, so it receives
        // events from the requests this manager starts.
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    /**
     * 作用：返回固定的 GlideRequest<Bitmap> 类型
     */
    public GlideRequest<Bitmap> asBitmapRequest() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    public GlideRequest<GifDrawable> asGifRequest() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    public GlideRequest<Drawable> asDrawableRequest() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @Override
    public GlideRequest<Drawable> load(Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }
    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }
    @Override
    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }
    @Override
    public GlideRequest<Drawable> load(File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }
    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * Routes to RequestManager's load(URL) overload under a separate name and keeps it marked
     * deprecated.
     */
    @Deprecated
    public GlideRequest<Drawable> loadUrl(URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }
    @Override
    public GlideRequest<Drawable> load(byte[] bytes) {
        return (GlideRequest<Drawable>) super.load(bytes);
    }
    @Override
    public GlideRequest<Drawable> load(Object o) {
        return (GlideRequest<Drawable>) super.load(o);
    }


    /**
     * download(o) is downloadOnly() with o already loaded; both produce File requests, and asFile
     * only switches the resource type to File.
     */
    public GlideRequest<File> downloadOnlyRequest() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    public GlideRequest<File> downloadRequest(Object o) {
        return (GlideRequest<File>) super.download(o);
    }

    public GlideRequest<File> asFileRequest() {
        return (GlideRequest<File>) super.asFile();
    }
}
