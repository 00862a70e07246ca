/*
 * Static helpers that turn an image path or resource id plus an ImageView into a Glide request
 * built through GlideRequestFactory and aimed at that view. Each helper returns without loading
 * when its view is null, and most also return when the path fails the isEmptyOrNull check, leaving
 * whatever the view already shows. The Remote variants prepend ApiUrls.hostUrl to a relative path
 * and then delegate to the matching plain variant, so both share one request setup. The variants
 * differ in disk caching, fade animation, center crop, rounded corners and placeholder handling.
 */
package com.obrodor.dsx.util.glide;

import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.lib.util.AndroidUtils;

/**
 * 根据 GlideRequestFactory 封装的图片加载工具
 */
public class ImageLoader {

    public static void loadImage(String path, ImageView imageView) {
        if (AndroidUtils.isEmptyOrNull(path) || imageView == null) {
            return;
        }
        // The request is tied to the view's context, and DiskCacheStrategy.ALL keeps both the
        // fetched data and the decoded result on disk, so repeating the same path can skip the
        // network.
        GlideRequestFactory.with(imageView.getContext())
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }


    /**
     * The view check is left to loadImage; the empty url has to be rejected here, before hostUrl
     * is prepended, because the joined string would no longer be empty.
     */
    public static void loadRemoteImage(String url, ImageView imageView) {
        if (AndroidUtils.isEmptyOrNull(url)) {
            return;
        }
        loadImage(ApiUrls.hostUrl + url, imageView);
    }

    /**
     * Same as loadImage, but dontAnimate() shows the result at once instead of cross-fading over
     * the current content.
     */
    public static void loadImageNoAnimate(String path, ImageView imageView) {
        if (AndroidUtils.isEmptyOrNull(path) || imageView == null) {
            return;
        }
        GlideRequestFactory.with(imageView.getContext())
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
    }

    public static void loadRemoteImageNoAnimate(String url, ImageView imageView) {
        if (AndroidUtils.isEmptyOrNull(url) || imageView == null) {
            return;
        }
        loadImageNoAnimate(ApiUrls.hostUrl + url, imageView);
    }

    /**
     * An empty path loads the placeholder resource itself, center-cropped, as the final image. A
     * non-empty path is always joined to hostUrl, so it must be relative, and the placeholder
     * shows only while that load runs.
     */
    public static void loadImageWithPlaceholder(String imagePath, int placeholderResource, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (AndroidUtils.isEmptyOrNull(imagePath)) {
            GlideRequestFactory.with(imageView.getContext())
                    .load(placeholderResource)
                    .centerCrop()
                    .into(imageView);
        } else {
            String url = ApiUrls.hostUrl + imagePath;
            GlideRequestFactory.with(imageView.getContext())
                    .load(url)
                    .placeholder(placeholderResource)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imageView);
        }

    }


    /**
     * DiskCacheStrategy.NONE together with skipMemoryCache(true) makes every call fetch and decode
     * again, for images whose content changes under the same path.
     */
    public static void loadImageSkipCache(String path, ImageView imageView) {
        if (AndroidUtils.isEmptyOrNull(path) || imageView == null) {
            return;
        }
        GlideRequestFactory.with(imageView.getContext())
                .load(path)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    public static void loadImageCenterCrop(String path, ImageView imageView) {
        if (AndroidUtils.isEmptyOrNull(path) || imageView == null) {
            return;
        }
        GlideRequestFactory.with(imageView.getContext())
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView);
    }

    public static void loadRemoteImageCenterCrop(String path, ImageView imageView) {
        if (AndroidUtils.isEmptyOrNull(path) || imageView == null) {
            return;
        }
        loadImageCenterCrop(ApiUrls.hostUrl + path, imageView);
    }

    /**
     * bitmapTransform builds options whose transformation is RoundedCorners with the radius in
     * pixels, and apply merges them into this request.
     */
    public static void loadRoundedImage(String url, ImageView imageView, int radius) {
        if (AndroidUtils.isEmptyOrNull(url) || imageView == null) {
            return;
        }
        GlideRequestFactory.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .into(imageView);
    }

    /**
     * Branches like loadImageWithPlaceholder, but the path is used as given, not joined to
     * hostUrl. The empty-path branch rounds the placeholder resource itself, while the other
     * branch rounds only the loaded image, and Glide shows the placeholder unrounded until then.
     */
    public static void loadRoundedImageWithPlaceholder(String path, ImageView imageView, int radius, int placeholder) {
        if (imageView == null) {
            return;
        }
        if (AndroidUtils.isEmptyOrNull(path)) {
            GlideRequestFactory.with(imageView.getContext())
                    .load(placeholder)
                    .dontAnimate()
                    .transform(new RoundedCorners(radius))
                    .into(imageView);
        } else {
            GlideRequestFactory.with(imageView.getContext())
                    .load(path)
                    .placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                    .into(imageView);
        }
    }

    /**
     * Resource id 0 is rejected because Android never assigns it to a resource.
     */
    public static void loadResourceRoundedImage(int res, ImageView imageView, int radius) {
        if (res == 0 || imageView == null) {
            return;
        }
        GlideRequestFactory.with(imageView.getContext())
                .load(res)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .into(imageView);
    }

    public static void loadRemoteRoundedImage(String path, ImageView imageView, int radius) {
        if (AndroidUtils.isEmptyOrNull(path) || imageView == null) {
            return;
        }
        loadRoundedImage(ApiUrls.hostUrl + path, imageView, radius);
    }

    /**
     * The empty-path branch is repeated here rather than delegated, since delegating would join
     * hostUrl to the empty path, pass the emptiness check and take the loading branch instead.
     */
    public static void loadRemoteRoundedImageWithPlaceholder(String path, ImageView imageView, int radius, int placeholder) {
        if (imageView == null) {
            return;
        }
        if (AndroidUtils.isEmptyOrNull(path)) {
            GlideRequestFactory.with(imageView.getContext())
                    .load(placeholder)
                    .dontAnimate()
                    .transform(new RoundedCorners(radius))
                    .into(imageView);
        } else {
            loadRoundedImageWithPlaceholder(ApiUrls.hostUrl + path, imageView, radius, placeholder);
        }
    }

    /**
     * CenterCrop runs before RoundedCorners, so the corners are cut on the cropped frame the view
     * shows; in the reverse order, the crop could cut away the rounded corners.
     */
    public static void loadCroppedRoundedImage(String url, ImageView imageView, int radius) {
        if (AndroidUtils.isEmptyOrNull(url) || imageView == null) {
            return;
        }
        GlideRequestFactory.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(radius)})
                .into(imageView);
    }

    public static void loadRemoteCroppedRoundedImage(String url, ImageView imageView, int radius) {
        if (AndroidUtils.isEmptyOrNull(url) || imageView == null) {
            return;
        }

        loadCroppedRoundedImage(ApiUrls.hostUrl + url, imageView, radius);
    }

}
