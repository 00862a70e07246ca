/*
 * Opens the Matisse media picker for an activity after two permission prompts. launchPicker nests
 * the camera request inside the storage callback, so startPicker runs only after both are granted.
 * A denial at either step ends in the settings dialog from PermissionUtils, and the picker never
 * opens. startPicker fills gaps in the PickerConfig, maps its media type to a MIME set and starts
 * Matisse for a result, which reaches the activity instead of being returned here.
 */
package com.obrodor.dsx.util.picker;

import android.net.Uri;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.util.permission.PermissionUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.List;

public class PhotoPicker {

    private static final String TAG = "b";

    /**
     * Returns immediately, since both permission answers arrive asynchronously; config may be
     * null.
     */
    public static void launchPicker(final BaseActivity activity, final PickerConfig config) {
        PermissionUtils.requestStoragePermission(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionUtils.requestCameraPermission(activity, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startPicker(activity, config);
                    }
                });
            }
        });
    }

    private static void startPicker(final BaseActivity activity, PickerConfig config) {
        // A null config means all defaults; otherwise the caller's own object is changed in place,
        // so it keeps the values normalized below.
        if (config == null) config = new PickerConfig();
        config.mediaType = config.mediaType != null ? config.mediaType : PickerConfig.MediaType.ALL;
        // Non-positive counts fall back to the defaults, e.g. minSelectable 0 becomes 1 and
        // maxSelectable -3 becomes 10.
        config.minSelectable = config.minSelectable > 0 ? config.minSelectable : 1;
        config.maxSelectable = config.maxSelectable > 0 ? config.maxSelectable : 10;

        Matisse matisse = Matisse.from(activity);
        SelectionCreator creator = null;
        // mediaType is non-null after the normalization above, so the switch cannot throw on it;
        // IMAGE allows only JPEG and PNG, VIDEO every video type, both hiding other media, and ALL
        // takes the default branch.
        switch (config.mediaType) {
            case IMAGE:
                creator = matisse.choose(MimeType.of(MimeType.JPEG, MimeType.PNG)).showSingleMediaType(true);
                break;
            case VIDEO:
                creator = matisse.choose(MimeType.ofVideo()).showSingleMediaType(true);
                break;
            default:
                creator = matisse.choose(MimeType.ofAll(), false);
                break;
        }
        creator.theme(R.style.Matisse_Dsx)
                .countable(config.countable)
                .capture(config.enableCapture);
        // The capture strategy is set only when capture is enabled; its authority string is what
        // Matisse hands to FileProvider to get a content Uri for the captured photo file.
        if (config.enableCapture) {
            creator.captureStrategy(new CaptureStrategy(true, "com.obrodor.dsx.fileprovider", "dashixiong"));
        }
        // 30101 is the request code of the picker result
        creator.maxSelectable(config.minSelectable)
                .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideImageEngine())
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(List<Uri> uriList, List<String> pathList) {

                    }
                })
                .originalEnable(true)
                .maxOriginalSize(config.maxSelectable)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(new OnCheckedListener() {
                    @Override
                    public void onCheck(boolean isChecked) {

                    }
                })
                .forResult(30101);
    }
}
