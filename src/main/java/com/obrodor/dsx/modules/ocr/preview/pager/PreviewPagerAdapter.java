/*
 * Pager adapter that shows each path as a full-size ImageView loaded from its file URI. It keeps
 * its own copy of the path list, and every data change rebuilds all pages.
 */
package com.obrodor.dsx.modules.ocr.preview.pager;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * ##desc 图片预览页面viewpager的Adapter
 */
public class PreviewPagerAdapter extends PagerAdapter {
    private ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Copies the paths, so later changes to the caller's list show only after the next setImages
     * call.
     */
    public void setImages(ArrayList<String> paths) {
        imagePaths.clear();
        imagePaths.addAll(paths);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key returned by instantiateItem is the ImageView itself, so a page matches only its
        // own view.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(container.getContext());
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        File file = new File(imagePaths.get(position));
        img.setImageURI(Uri.fromFile(file));
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
        // so crops and deletions redraw instead of showing stale images.
        return POSITION_NONE;
    }
}
