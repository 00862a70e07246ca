/*
 * Holds the state of a multi-image crop flow: the original paths from the intent, a parallel list
 * of current paths that may point at cropped files, a 1-based current page, and a per-page flag
 * saying whether that page was cropped. init must run before any other call because it fills the
 * lists and allocates the flags. Paging and revert push the title, button state and image to the
 * view. saveCropped writes the bitmap to a file and swaps that file's path in for the current
 * page.
 */
package com.obrodor.dsx.modules.ocr.crop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class CropPresenter {
    private CropContract.CropView view;
    private BaseActivity activity;
    /**
     * 1-based; every list and flag lookup uses currentPage - 1.
     */
    private int currentPage = 1;
    private ArrayList<String> originalPaths = new ArrayList<>();
    /**
     * Starts as a copy of the originals and always keeps the same size and order.
     */
    private ArrayList<String> croppedPaths = new ArrayList<>();

    /**
     * Stays null until init finds at least one path.
     */
    private boolean[] checked;

    public ArrayList<String> getCroppedPaths() {
        return croppedPaths;
    }

    public void setCurrentChecked(boolean currentChecked) {
        checked[currentPage - 1] = currentChecked;
        view.setRevertEnabled(currentChecked);
    }

    /**
     * Clears the flag, which disables revert, then updateView(true) puts the original path back
     * and shows it. The title and the previous/next buttons are left as they are.
     */
    public void revert(){
        setCurrentChecked(false);
        updateView(true);
    }

    /**
     * No bounds check is made here. Callers must stay within 1 to the path count, which the view's
     * enabled buttons provide.
     */
    public void previousPage(){
        currentPage--;
        updateView(false);
    }

    public void nextPage(){
        currentPage ++;
        updateView(false);
    }

    public void saveCropped(Bitmap cropped){
        // The file name includes the page number, so each page writes its own file and a repeated
        // crop of the same page reuses that name.
        String path = BitmapUtils.saveBitmapToFile(activity, cropped, "dashixiong_crop_image" + currentPage + ".jpeg");
        Logger.log("saveCroppedBitmapToFile path:" + path);

        // The current path is replaced only when the save returned a non-empty path.
        if (currentPage > 0 && !TextUtils.isEmpty(path)) {
            replacePath(currentPage, path);
        }
    }

    public void init(){
        if (activity.getIntent() != null){
            ArrayList<String> path = (ArrayList<String>) activity.getIntent().getSerializableExtra("crop_path_list");
            originalPaths.addAll(path);
            path.clear();
            // The start page comes from "crop_page" and defaults to 1.
            currentPage = activity.getIntent().getIntExtra("crop_page", 1);


            if (originalPaths.size() > 0){
                checked = new boolean[originalPaths.size()];
                croppedPaths.addAll(originalPaths);
                updateView(false);
            } else {
                Logger.logWarning("mOriginalPathList size == 0");
            }
        }
    }

    public CropPresenter(CropContract.CropView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    // force restores the original image of the current page
    private void updateView(boolean force){
        if (force) {
            // After replacePath, the image shown below is the original one.
            replacePath(currentPage, originalPaths.get(currentPage - 1));
        } else {
            view.showTitle(currentPage, croppedPaths.size());
            view.updateButtons(currentPage, croppedPaths.size(), checked[currentPage - 1]);
        }
        view.showImage(Uri.fromFile(new File(croppedPaths.get(currentPage - 1))));
    }

    // index is 1-based
    private void replacePath(int index, String path){
        // Removing and then inserting at the same index keeps the size and order. Index 2 replaces
        // the element at position 1.
        croppedPaths.remove(index -1);
        croppedPaths.add(index - 1, path);
    }


}
