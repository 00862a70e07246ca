/*
 * Callbacks that PreviewPresenter uses to drive the preview screen, implemented by
 * DsxPreviewActivity; the nested interface is package-private.
 */
package com.obrodor.dsx.modules.ocr.preview;

import java.util.ArrayList;

/**
 * 简历图片预览页
 */

public class PreviewContract {
     interface PreviewView{
        void showImages(ArrayList<String> list);

        /**
         * currentPage is 1-based and maxPage is the total image count.
         */
        void updateCounts(int currentPage, int maxPage);

        void startImagePicker(int remainCount);

        void showToast(int msg);

        /**
         * position is the 0-based pager index.
         */
        void setCurrentPage(int position);

        void showDelLastDialog();

        void showLoading();

        void onParseFailed();

        void finishWithResult(String parsedString);
    }

}
