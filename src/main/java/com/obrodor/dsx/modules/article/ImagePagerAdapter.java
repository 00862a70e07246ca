/*
 * ViewPager adapter that shows one full-size, center-cropped ImageView per URL and loads each
 * image remotely when its page is created. A click on any page is forwarded to the single
 * ClickListener given at construction. A page count of zero results while no list is set.
 * setImageUrls replaces the list and asks the pager to rebuild its pages.
 */
package com.obrodor.dsx.modules.article;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrodor.dsx.listener.ClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private ArrayList<String> imageUrls;
    private ClickListener listener;

    public ImagePagerAdapter(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so later changes to it are seen by getCount and loadImage.
     */
    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(layoutParams);
        loadImage(position, imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // The ImageView itself is the page key, which is why isViewFromObject compares by
        // identity.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page after
        // notifyDataSetChanged, so a new URL list replaces all the images shown.
        return POSITION_NONE;
    }

    /**
     * Skips positions past the end of the list, leaving that ImageView empty.
     */
    private void loadImage(int position, ImageView imageView) {
        if (imageUrls != null && position < imageUrls.size()) {
            ImageLoader.loadRemoteImage(imageUrls.get(position), imageView);
        }
    }
}
