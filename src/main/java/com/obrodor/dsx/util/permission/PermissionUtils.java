/*
 * Asks the user for one runtime permission at a time through RxPermissions and turns the answer
 * into either a callback or an explanatory dialog. Each request method builds a fresh
 * RxPermissions for the activity and subscribes to a single-permission request. In onNext, true
 * runs the caller's callback, and false hands the activity and a message resource to
 * showPermissionSettingsDialog. That dialog uses createAppSettingsIntent to decide whether it can
 * offer a jump to the system's app details screen. Subscribe, error and completion events are only
 * logged, so after an error the callback never runs and no dialog appears.
 */
package com.obrodor.dsx.util.permission;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;

public class PermissionUtils {

    private static final String TAG = "a";

    /**
     * Single-method hook run once the requested permission is granted; there is no matching denial
     * callback, because a denial is answered here with a dialog.
     */
    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE and returns at once, since the answer arrives later through
     * the observer; callback may be null, in which case a grant is only logged, and a denial shows
     * the gallery tip string.
     */
    public static void requestStoragePermission(final BaseActivity activity, final PermissionCallback callback) {
        com.tbruyelle.rxpermissions2.RxPermissions permissions = new com.tbruyelle.rxpermissions2.RxPermissions(AndroidUtils.getActivity(activity));
        permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        Logger.log(TAG, "getWritePermission onSubscribe");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Logger.log(TAG, "getWritePermission onNext aBoolean:" + aBoolean);
                        // With a single permission in the request, the emitted Boolean is true
                        // only when that permission was granted.
                        if (aBoolean) {
                            if (callback != null) callback.onGranted();
                        } else {
                            Logger.log(TAG, "getWritePermission denied");
                            showPermissionSettingsDialog(activity, R.string.tip_permission_gallery);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.log(TAG, "getWritePermission onError Throwable:" + throwable.toString());
                    }

                    @Override
                    public void onComplete() {
                        Logger.log(TAG, "getWritePermission onComplete");
                    }
                });
    }

    /**
     * Same flow as requestStoragePermission but for CAMERA, showing the camera tip string on
     * denial.
     */
    public static void requestCameraPermission(final BaseActivity activity, final PermissionCallback callback) {
        com.tbruyelle.rxpermissions2.RxPermissions permissions = new com.tbruyelle.rxpermissions2.RxPermissions(AndroidUtils.getActivity(activity));
        permissions.request(new String[]{Manifest.permission.CAMERA})
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        Logger.log(TAG, "getCameraPermission onSubscribe");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Logger.log(TAG, "getCameraPermission onNext aBoolean:" + aBoolean);
                        if (aBoolean) {
                            if (callback != null) callback.onGranted();
                        } else {
                            Logger.log(TAG, "getCameraPermission denied");
                            showPermissionSettingsDialog(activity, R.string.tip_permission_camera);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.log(TAG, "getCameraPermission onError Throwable:" + throwable.toString());
                    }

                    @Override
                    public void onComplete() {
                        Logger.log(TAG, "getCameraPermission onComplete");
                    }
                });
    }

    /**
     * msgId is a string resource id resolved against the activity; which dialog appears depends on
     * whether any installed activity can handle the app-settings intent.
     */
    public static void showPermissionSettingsDialog(final Activity activity, int msgId) {
        final Intent appIntent = createAppSettingsIntent(activity);
        // resolveActivity returns null when nothing can handle the intent, so checking first
        // avoids starting an intent with no target.
        if (appIntent.resolveActivity(activity.getPackageManager()) != null) {
            DialogUtils.showPermissionDialog(activity, activity.getString(msgId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(appIntent);
                }
            });
        } else {
            // Fallback when no settings screen can be opened: the message is still shown, but the
            // button's listener does nothing.
            DialogUtils.showConfirmDialog(activity, activity.getString(msgId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
    }

    /**
     * Builds, without starting it, an intent for the system app-details page of the calling app:
     * Uri.fromParts turns a package name p into the opaque URI package:p, and
     * FLAG_ACTIVITY_NEW_TASK opens that screen in its own task.
     */
    public static Intent createAppSettingsIntent(Activity activity) {
        Intent appIntent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.fromParts("package", activity.getPackageName(), null));
        return appIntent;
    }
}
