/*
 * Keeps the ordered image path list and the 1-based current page for the preview screen, and
 * pushes every change to the view through refreshView. Paths arrive from the launching intent,
 * from the crop screen (which replaces the whole list) and from the photo picker (which appends,
 * capped at three). On finish each file is read into bytes and paired with its file name, and both
 * arrays go to FileParserRequest, whose callbacks show loading, report failure or finish with the
 * parsed text.
 */
package com.obrodor.dsx.modules.ocr.preview;

import android.app.Activity;
import android.content.Intent;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFileParserData;
import com.obrodor.dsx.api.presenter.FileParserRequest;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 简历图片预览页
 */

public class PreviewPresenter {
    private PreviewContract.PreviewView view;
    private BaseActivity activity;
    /**
     * 1-based page; the pager index is always currentPage - 1.
     */
    private int currentPage = 1;
    private ArrayList<String> pickedPaths = new ArrayList<>();//原始添加的paths
    /**
     * getImagePaths hands out this list itself, not a copy.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();//处理后的paths
    private FileParserRequest uploader;

    public PreviewPresenter(PreviewContract.PreviewView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        uploader = new FileParserRequest(activity, new FileParserRequest.FileParserCallback() {
            @Override
            public void showLoading() {
                PreviewPresenter.this.view.showLoading();
            }

            @Override
            public void hideLoading() {
                // Any hideLoading from the uploader is reported to the view as a parse failure.
                PreviewPresenter.this.view.onParseFailed();
            }

            @Override
            public void onFileParsed(DsxFileParserData parsedData) {
                //增加扫描简历的埋点
                for (String path : imagePaths) {
                    // One event is logged per uploaded image, e.g. three images log three events.
                    AnalyticsManager.logEvent("12-3");
                }
                String parsedString = "";
                if (parsedData != null) {
                    parsedString = parsedData.ORIGIN_DATA;
                }
                PreviewPresenter.this.view.finishWithResult(parsedString);
            }
        });
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void loadInitialPaths() {
        if (activity.getIntent() != null) {
            @SuppressWarnings("unchecked")
            ArrayList<String> incomingPaths = (ArrayList<String>) activity.getIntent().getSerializableExtra("crop_path_list");
            // The extra's contents are copied into pickedPaths before the incoming list is
            // cleared.
            pickedPaths.addAll(incomingPaths);
            incomingPaths.clear();
            // With an empty extra nothing is shown and the title keeps its layout text.
            if (pickedPaths.size() > 0) {
                replacePaths(pickedPaths);
                refreshView();
            }
        }
    }

    private void replacePaths(ArrayList<String> paths) {
        imagePaths.clear();
        imagePaths.addAll(paths);
    }

    private void appendPaths(List<String> paths) {
        // Each new path moves the page to the last image and refreshes; adding two paths to a list
        // of one sets the page to 2, then 3.
        for (String path : paths) {
            pickedPaths.add(path);
            imagePaths.add(path);
            currentPage = imagePaths.size();
            refreshView();
        }
    }

    private void removeCurrentPath() {
        // The same index is removed from both lists, so they are expected to line up one to one.
        pickedPaths.remove(currentPage - 1);
        imagePaths.remove(currentPage - 1);
        // Only when the last page was removed does the page step back: deleting page 3 of 3 leaves
        // page 2 of 2, while deleting page 2 of 3 stays on page 2, now showing the former third
        // image.
        if (currentPage > imagePaths.size()) {
            currentPage = currentPage - 1;
        }
        refreshView();
    }

    private void refreshView() {
        // The adapter is updated before the pager is moved so that the target index exists.
        view.showImages(imagePaths);
        view.updateCounts(currentPage, imagePaths.size());
        view.setCurrentPage(currentPage - 1);
    }

    public void selectPage(int position) {
        currentPage = position + 1;
        refreshView();
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled crop or picker results leave the list unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 30105) {
            //获取裁剪intent返回的paths
            if (data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<String> cropedPaths = (ArrayList<String>) data.getSerializableExtra("crop_path_list");
                // The cropped list replaces the displayed paths while currentPage is kept.
                replacePaths(cropedPaths);
                refreshView();
            }
        } else if (requestCode == 30101) {
            //获取newPaths
            List<String> newPaths = Matisse.obtainPathResult(data);
            if (newPaths != null && newPaths.size() > 0) {
                Logger.log("DsxPreviewPresenter", "pathList=" + newPaths.toString());
                appendPaths(newPaths);
            }
        }
    }

    public void onAddClicked() {
        // At most three images are allowed; with one image the picker may add two more.
        if (imagePaths.size() >= 3) {
            view.showToast(R.string.tip_crop_max_num);
            return;
        }
        view.startImagePicker(3 - imagePaths.size());
    }

    public void onDeleteClicked() {
        // The last image cannot be removed; the dialog offers to leave the screen instead.
        if (imagePaths.size() <= 1) {
            view.showDelLastDialog();
        } else {
            removeCurrentPath();
        }
    }

    public void onFinishClicked() {
        AnalyticsManager.logEvent("12-2");
        upload();
    }

    private void upload() {
        // Nothing is sent and no loading is shown for an empty list.
        if (imagePaths == null || imagePaths.size() == 0) {
            return;
        }
        // bytes and fileNames are index-aligned with imagePaths.
        byte[][] bytes = new byte[imagePaths.size()][];
        String[] fileNames = new String[imagePaths.size()];
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            bytes[i] = AndroidUtils.readFileBytes(path);
            // Keeps the text after the last separator, e.g. "/a/b/c.jpg" gives "c.jpg"; a path
            // with no separator gives lastIndexOf -1, so the whole path is kept.
            fileNames[i] = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
            Logger.log("OCR upload filename:" + fileNames[i]);
        }
        if (uploader != null) {
            uploader.parseFile(bytes, fileNames);
        }
    }
}
