/*
 * Screen that previews a list of image paths in a swipeable pager and lets the user add, crop or
 * delete images, then submit them for parsing. The list and current page live in PreviewPresenter,
 * which calls back into the view methods here to refresh the pager, the title counters, dialogs
 * and the loading overlay. On create it loads paths from the launching intent and at once opens
 * the crop screen with them. Crop and picker results come back through onActivityResult to the
 * presenter, and a successful parse returns the text to the caller as a result extra.
 */
package com.obrodor.dsx.modules.ocr.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.modules.ocr.preview.pager.PreviewPagerAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.picker.PhotoPicker;
import com.obrodor.dsx.util.picker.PickerConfig;
import com.obrodor.dsx.widget.LoadingOverlay;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.ToastUtils;

import java.util.ArrayList;

/**
 * 简历编辑页（图片预览）
 */

public class DsxPreviewActivity extends BaseActivity implements View.OnClickListener,
        PreviewContract.PreviewView {
    private PreviewPresenter presenter;
    private TextView finishButton, titleView;
    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;
    private LinearLayout addButton, cropButton, deleteButton;
    private LoadingOverlay loadingDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsx_preview);
        // The activity serves as both the view and the activity for the presenter.
        presenter = new PreviewPresenter(this, this);
        initViews();
        // Must run after initViews: loading paths triggers refreshView, and the view methods
        // silently do nothing while adapter and viewPager are still null.
        presenter.loadInitialPaths();
        // The crop screen opens straight away with the freshly loaded list and the 1-based current
        // page, which is 1 here.
        AppNavigator.openCropActivity(this, presenter.getImagePaths(), presenter.getCurrentPage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; the presenter ignores results that are not RESULT_OK and
        // picks the handling by request code.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        loadingDialog2 = new LoadingOverlay(this);
        // Close and finish go through the throttled handler below, while the three toolbar buttons
        // use this activity's onClick.
        findViewById(R.id.rl_preview_top_close).setOnClickListener(clickHandler);
        finishButton = (TextView) findViewById(R.id.tv_preview_finish);
        finishButton.setOnClickListener(clickHandler);
        titleView = (TextView) findViewById(R.id.tv_top_preview_title);
        viewPager = (ViewPager) findViewById(R.id.viewPager_preview);
        adapter = new PreviewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager reports a 0-based position; the presenter stores it as a 1-based page
                // and refreshes the whole view.
                presenter.selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        addButton = (LinearLayout) findViewById(R.id.ll_preview_add);
        cropButton = (LinearLayout) findViewById(R.id.ll_preview_crop);
        deleteButton = (LinearLayout) findViewById(R.id.ll_preview_del);
        addButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void showImages(ArrayList<String> paths) {
        if (adapter != null) {
            adapter.setImages(paths);
        }
    }

    @Override
    public void updateCounts(int currentPage, int maxPage) {
        if (titleView != null) {
            // The title gets the 1-based page and the total, e.g. 2 and 3 for the second of three
            // images.
            titleView.setText(getString(R.string.preview_top_title, currentPage, maxPage));
        }
        if (finishButton != null) {
            // The finish button shows the total number of images that will be uploaded.
            finishButton.setText(getString(R.string.finish_with_count, maxPage));
        }
    }

    @Override
    public void startImagePicker(int remainNum) {
        // remainNum comes from the presenter as 3 minus the current count, so the picker cannot
        // take the list past three images.
        PhotoPicker.launchPicker(this, new PickerConfig(PickerConfig.MediaType.IMAGE, true, true, remainNum));
    }

    @Override
    public void showToast(int strRes) {
        ToastUtils.makeToast(strRes);
    }

    @Override
    public void setCurrentPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void showDelLastDialog() {
        Logger.log("showDelLastDialog");
        // Shown when the only remaining image is deleted; confirming leaves the screen without
        // setting a result.
        DialogUtils.showDeleteConfirmDialog(this, getString(R.string.tip_crop_del), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void showLoading() {
        // The overlay stays up until onParseFailed hides it or a successful parse finishes the
        // activity.
        loadingDialog2.show();
    }

    @Override
    public void onParseFailed() {
        // The presenter routes the uploader's hideLoading callback here, so hiding the overlay
        // always comes with the parse error toast.
        loadingDialog2.hide();
        ToastUtils.makeToast(R.string.trial_parser_err);
    }

    @Override
    public void finishWithResult(String parsedString) {
        Intent result = new Intent();
        // The caller reads the parsed text under this key; it is an empty string when the parser
        // returned no data.
        result.putExtra("crop_ocr_jd_result", parsedString);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_preview_del:
                presenter.onDeleteClicked();
                break;
            case R.id.ll_preview_crop:
                // Reopens cropping for the whole current list, positioned at the 1-based current
                // page.
                AppNavigator.openCropActivity(this, presenter.getImagePaths(), presenter.getCurrentPage());
                break;
            case R.id.ll_preview_add:
                presenter.onAddClicked();
                break;
        }
    }

    private ThrottledClickListener clickHandler = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.rl_preview_top_close:
                    DialogUtils.showExitConfirmDialog(DsxPreviewActivity.this, getString(R.string.tip_crop_exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    break;
                // Finishing starts the upload; an empty list uploads nothing.
                case R.id.tv_preview_finish:
                    //开始上传
                    presenter.onFinishClicked();
                    break;
            }
        }
    };

}
