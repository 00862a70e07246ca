/*
 * Declares the callbacks CropPresenter uses to drive the crop screen; every page index passed is
 * 1-based.
 */
package com.obrodor.dsx.modules.ocr.crop;

import android.net.Uri;

public class CropContract {
    interface CropView{
        void showTitle(int currentIndex, int totalPage);
        void updateButtons(int currentIndex, int total, boolean revertEnable);
        void showImage(Uri uri);
        void setRevertEnabled(boolean revertEnabled);
    }
}
