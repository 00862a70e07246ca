/*
 * Holds the image paths passed in under the "crop_path_list" extra so that the tip screen can hand
 * them back unchanged.
 */
package com.obrodor.dsx.modules.ocr.tip;

import com.obrodor.dsx.base.BaseActivity;

import java.util.ArrayList;

/**
 * 提示添加图片presenter
 */

public class CropTipPresenter {
    private ArrayList<String> selectedPaths;
    private BaseActivity activity;
    private CropTipContract.CropTipView view;

    public CropTipPresenter(BaseActivity activity, CropTipContract.CropTipView view) {
        this.activity = activity;
        this.view = view;
        selectedPaths = new ArrayList<>();
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Appends on each call, so calling it twice duplicates the paths; the incoming list is cleared
     * after it is copied.
     */
    public void loadInitialPaths() {
        //加载初始paths;
        if (activity.getIntent() != null) {
            @SuppressWarnings("unchecked")
            ArrayList<String> incomingPaths = (ArrayList<String>) activity.getIntent().getSerializableExtra("crop_path_list");
            selectedPaths.addAll(incomingPaths);
            incomingPaths.clear();
        }
    }
}
