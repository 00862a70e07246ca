/*
 * Covers an activity's content with a full-screen white layer that shows an animated loading GIF
 * from the app's raw resources, and removes the layer again. The layer and its image are built
 * once in the constructor, and show() attaches them each time, so one instance can be shown and
 * hidden repeatedly.
 */
package com.obrodor.dsx.widget;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrodor.dsx.util.picker.GlideImageEngine;
import com.obrodor.lib.util.AndroidUtils;

/**
 * 界面的loading页面, 在界面上覆盖一层, 处理完再消失
 *
 */
public class LoadingOverlay {

    private Activity activity;
    private RelativeLayout loadingLayout;

    public LoadingOverlay(Activity activity) {
        this.activity = activity;

        loadingLayout = new RelativeLayout(activity);
        loadingLayout.setBackgroundColor(Color.WHITE);
        loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The image is a 150dp square in the centre of the layer.
        int loadImageDiameter = AndroidUtils.dpToPx(activity, 150);
        ImageView loadingImage = new ImageView(activity);
        RelativeLayout.LayoutParams loadingImageParams = new RelativeLayout.LayoutParams(loadImageDiameter, loadImageDiameter);
        loadingImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingImageParams.bottomMargin = AndroidUtils.dpToPx(activity, 100);
        loadingLayout.addView(loadingImage, loadingImageParams);
        // An android.resource URI points at the raw GIF so GlideImageEngine can load it as an
        // animated image at the image's size.
        Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/file_parser_loading");
        new GlideImageEngine()
                .loadGifImage(activity, loadImageDiameter, loadImageDiameter, loadingImage, uri);
    }

    public void show() {
        // Detaching first avoids the IllegalStateException Android throws when a view that already
        // has a parent is added, so calling show() twice does not fail.
        if (loadingLayout != null && loadingLayout.getParent() != null) {
            ((ViewGroup) loadingLayout.getParent()).removeView(loadingLayout);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(loadingLayout);
    }

    public void hide() {
        // Does nothing when the layer is not attached.
        if (loadingLayout != null && loadingLayout.getParent() != null) {
            ((ViewGroup) loadingLayout.getParent()).removeView(loadingLayout);
        }
    }

}
