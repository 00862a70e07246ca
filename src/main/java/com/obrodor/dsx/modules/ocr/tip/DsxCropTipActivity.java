/*
 * Tip screen shown before cropping: it loads the incoming paths through its presenter and stores
 * the checkbox state as a preference. Close finishes with no result, while the main button returns
 * the same paths as an OK result under the key they arrived with.
 */
package com.obrodor.dsx.modules.ocr.tip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.lib.util.PrefsUtils;

/**
 * 开始裁剪页
 */

public class DsxCropTipActivity extends BaseActivity implements CropTipContract.CropTipView {

    private CropTipPresenter presenter;
    private CheckBox rememberCheckBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_tip);
        presenter = new CropTipPresenter(this,this);
        initViews();
        presenter.loadInitialPaths();
    }

    private void initViews() {
        findViewById(R.id.rl_crop_tip_top_close).setOnClickListener(clickHandler);
        findViewById(R.id.tv_crop_tip_btn).setOnClickListener(clickHandler);
        rememberCheckBox = (CheckBox) findViewById(R.id.cb_crop_tip);
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is rewritten on every toggle and is true while the box is
                // checked.
                PrefsUtils.putBoolean("dsx_crop_jd_tip", isChecked);
            }
        });


    }

    private ThrottledClickListener clickHandler = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.rl_crop_tip_top_close:
                    // Finishing without setResult gives the caller the default RESULT_CANCELED.
                    finish();
                    break;
                case R.id.tv_crop_tip_btn:
                    Intent next = new Intent();
                    // Returns the presenter's path list under the same key it was received with,
                    // so the caller reads it the same way.
                    next.putExtra("crop_path_list", presenter.getSelectedPaths());
                    setResult(Activity.RESULT_OK, next);
                    finish();
                    break;
            }
        }
    };
}
