/*
 * Shows a full-screen, swipeable gallery of remote images, with a "current/total" counter above
 * the pager. The URL list and the starting index arrive as intent extras. onCreate passes this
 * activity to ImageViewerAdapter as its click listener, so tapping any page reaches onClick and
 * closes the screen. A page-change listener keeps selectedIndex in step with the pager and
 * refreshes the counter.
 */
package com.obrodor.dsx.widget.ImageViewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.listener.ClickListener;

import java.util.ArrayList;

public class DsxImageViewerActivity extends BaseActivity implements ClickListener {

    private int selectedIndex;
    private ViewPager viewPager;
    private TextView topTitle;
    private ArrayList<String> imageUrls;
    private ImageViewerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        topTitle = (TextView) findViewById(R.id.topTitle);
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("dsx_article_image_urls");
        // A missing extra starts the gallery at the first image.
        selectedIndex = intent.getIntExtra("dsx_article_image_selected", 0);
        adapter = new ImageViewerAdapter(DsxImageViewerActivity.this, imageUrls, this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                updateCounterTitle();
            }
        });
        // The pager already starts at page 0 after setAdapter, so only a later index has to be
        // applied.
        if (selectedIndex > 0) {
            viewPager.setCurrentItem(selectedIndex);
        }
        // Shows the starting counter; for example, index 2 with 5 URLs shows "3/5".
        updateCounterTitle();
    }

    /**
     * Builds the one-based position over the list size, and leaves the title untouched when there
     * is no URL list.
     */
    private void updateCounterTitle() {
        if (imageUrls != null){
            StringBuffer stringBufferTopTitle = new StringBuffer();
            stringBufferTopTitle.append((selectedIndex + 1)).append("/").append(imageUrls.size());
            topTitle.setText(stringBufferTopTitle.toString());
        }
    }

    /**
     * Every page tap is forwarded here, so any tap on an image closes the viewer.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
