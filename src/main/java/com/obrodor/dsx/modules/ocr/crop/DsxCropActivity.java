/*
 * Lets the user crop a series of images one at a time, moving between them with previous and next
 * and undoing a page's crop with revert. A finish button returns the current paths as the result.
 * CropPresenter holds the paths and the page, and this activity renders through CropView and feeds
 * crop results back. Each image loads asynchronously; when it completes, the crop rectangle is
 * reset to the whole image and the listeners are attached. The first move of the crop window then
 * starts an asynchronous crop. That crop's result is shown, saved through the presenter and marks
 * the page as cropped. Two counters drop results of crops that were started on an earlier image.
 */
package com.obrodor.dsx.modules.ocr.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.lib.Logger;
import com.theartofdev.edmodo.cropper.CropImageView;

public class DsxCropActivity extends BaseActivity implements View.OnClickListener, CropContract.CropView {

    private TextView titleView;
    private TextView preButton;
    private TextView nextButton;
    private TextView revertButton;
    private CropImageView cropImageView;
    private CropPresenter presenter;
    // Counts images shown, so a crop result can be matched to the image it was started on.
    private int imageShownCount;
    /**
     * The value imageShownCount had when the most recent crop was started.
     */
    private int cropStartedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsx_crop);
        // The presenter is built before initViews but init runs after it, because init calls
        // showImage and updateButtons, which need the views.
        presenter = new CropPresenter(this, this);
        initViews();
        presenter.init();
    }

    private void initViews(){
        // Back and finish use the throttled listener, while the bottom buttons go through this
        // activity's onClick.
        findViewById(R.id.rl_crop_top_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_crop_next).setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tv_top_crop_title);
        preButton = (TextView) findViewById(R.id.tv_bottom_pre);
        preButton.setOnClickListener(this);
        revertButton = (TextView) findViewById(R.id.tv_bottom_revert);
        revertButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.tv_bottom_next);
        nextButton.setOnClickListener(this);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        cropImageView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
                Logger.log("onSetImageUriComplete [uri=]" + uri + "[error=]" + error);
                // detach while resetting the rect so the reset does not trigger a crop
                cropImageView.setOnCropWindowChangedListener(null);
                // The rectangle is reset to the whole newly loaded image.
                resetCropRect();
                cropImageView.setOnCropWindowChangedListener(cropWindowListener);
                cropImageView.setOnCropImageCompleteListener(cropCompleteListener);
            }
        });
    }

    // crops as soon as the user moves the crop window, once per image
    private CropImageView.OnCropWindowChangedListener cropWindowListener = new CropImageView.OnCropWindowChangedListener() {
        @Override
        public void onCropWindowChanged() {
            Logger.log("onCropWindowChanged");
            // Ties this crop to the image currently shown.
            cropStartedCount = imageShownCount;
            cropImageView.getCroppedImageAsync();
            // Detached so that further drags start no more crops until the result re-attaches it.
            cropImageView.setOnCropWindowChangedListener(null);
        }
    };

    private CropImageView.OnCropImageCompleteListener cropCompleteListener = new CropImageView.OnCropImageCompleteListener() {
        @Override
        public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
            Logger.log("onCropImageComplete");
            // A result for an image that is no longer shown belongs to another page; the listener
            // for the new image is attached again in onSetImageUriComplete.
            if (cropStartedCount != imageShownCount) {
                return;
            }
            // The cropped bitmap replaces the shown image, the rectangle is reset to its full
            // bounds, and the listener is re-attached, so a later drag crops the crop.
            cropImageView.setImageBitmap(result.getBitmap());
            presenter.saveCropped(result.getBitmap());
            resetCropRect();
            cropImageView. setOnCropWindowChangedListener(cropWindowListener);
            // Marks the page as cropped, which enables revert.
            presenter.setCurrentChecked(true);
        }
    };

    private void resetCropRect(){
        cropImageView.setCropRect(cropImageView.getWholeImageRect());
    }

    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.rl_crop_top_back:
                    finish();
                    break;
                case R.id.tv_crop_next:
                    Intent intent = new Intent();
                    // The current paths go back under the same extra key the input list came in
                    // with.
                    intent.putExtra("crop_path_list", presenter.getCroppedPaths());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void showTitle(int currentIndex, int totalPage) {
        if (titleView != null){
            titleView.setText(getString(R.string.crop_top_title, currentIndex, totalPage));
        }
    }

    @Override
    public void updateButtons(int currentIndex, int total, boolean revertEnable) {
        // Previous is disabled on page 1 and next on the last page. On page 3 of 3, previous is
        // enabled and next is disabled.
        setButtonEnabled(preButton, currentIndex !=1);
        setButtonEnabled(nextButton, currentIndex !=total);
        setButtonEnabled(revertButton, revertEnable);
    }

    private void setButtonEnabled(TextView btn, boolean isEnabled) {
        if (btn != null){
            btn.setEnabled(isEnabled);
            // Enabled buttons are bold and disabled ones are normal weight.
            btn.setTypeface(Typeface.defaultFromStyle(isEnabled ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    @Override
    public void showImage(Uri uri) {
        // Incremented before the load starts. A crop started at count 4 that finishes after the
        // user has paged on (count 5) is ignored.
        imageShownCount++;
        if (cropImageView != null) {
            cropImageView.setImageUriAsync(uri);
        }
    }

    @Override
    public void setRevertEnabled(boolean revertEnabled) {
        if (revertButton != null) {
            // Changes only the enabled state; unlike setButtonEnabled, it leaves the typeface as
            // it is.
            revertButton.setEnabled(revertEnabled);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottom_next:
                presenter.nextPage();
                break;
            case R.id.tv_bottom_revert:
                presenter.revert();
                break;
            case R.id.tv_bottom_pre:
                // The last case falls out of the switch, so it needs no break.
                presenter.previousPage();
        }
    }
}
