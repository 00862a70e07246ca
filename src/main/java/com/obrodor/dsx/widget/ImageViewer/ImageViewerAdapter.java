/*
 * Supplies the image pager's pages. Each position becomes a zoomable PhotoView that fills the
 * pager and loads the URL at that index through ImageLoader. Taps on any page go to the given
 * ClickListener. The page object returned to the pager is the view itself, which is why
 * isViewFromObject compares by identity and destroyItem removes that same view from the container.
 */
package com.obrodor.dsx.widget.ImageViewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.obrodor.dsx.listener.ClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;

import java.util.ArrayList;

public class ImageViewerAdapter extends PagerAdapter {

    private ClickListener listener;
    public ArrayList<String> imageUrls;
    private Context context;

    public ImageViewerAdapter(Context context, ArrayList<String> imageUrls, ClickListener listener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of an exception.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is created for every instantiation, and the pager hands it back through
        // destroyItem when it drops the page.
        final PhotoView imageView = new PhotoView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(v);
                }
            }
        });
        // MATCH_PARENT in both directions makes each page fill the pager, and FIT_CENTER keeps the
        // whole image visible inside it.
        ViewPager.LayoutParams imageParams = new ViewPager.LayoutParams();
        imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        imageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(imageParams);
        loadImage(position,imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void loadImage(int currentItem, final PhotoView imageView) {
        // A position outside the list leaves the page blank instead of throwing.
        if (imageUrls != null && currentItem < imageUrls.size()) {
            ImageLoader.loadRemoteImage(imageUrls.get(currentItem), imageView);
        }
    }

}
