/*
 * Requests runtime permissions that are not yet granted, at most once per five-day window shared
 * by all permissions, and logs the results the activity passes back. The time of the last request
 * is kept in preferences through PrefsUtils, and only calls that actually send a request update
 * it.
 */
package com.obrodor.lib.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.obrodor.lib.Logger;

import java.util.ArrayList;

/**
 * 运行时权限工具类
 * 适用于API 23(Marshmallow 6.0)及以上
 * 需要调用{@link Activity#onRequestPermissionsResult(int, String[], int[])}传到onRequestPermissionsResult()
 */
public class PermissionUtils {
    //上次请求时间
    private static final String MIN_REQUEST_DELAY_KEY = "permission_last_request";
    //5天
    private static final long MIN_REQUEST_DELAY = 1000 * 60 * 60 * 24 * 5;


    /**
     * 请求尚未授予的权限，距上次请求不足最小时间间隔时不请求。
     *
     * @return 是否发起了请求
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> requestList = new ArrayList<>();
        ArrayList<String> settingsList = new ArrayList<>();
        for (String permission : permissions) {
            // On Android 6.0 and later, WRITE_SETTINGS is checked with Settings.System.canWrite
            // and never added to the request list. Below 6.0 it falls through to the normal check.
            if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(activity)) {//有权限
                        Logger.debug(permission + " : PERMISSION ALREADY GRANTED");
                    } else {//无权限
                        settingsList.add(permission);
                    }
                    continue;
                }
            }
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permission);
            } else {
                Logger.debug(permission + " : PERMISSION ALREADY GRANTED");
            }
        }
        // This returns false before the timestamp is read, so calls where everything is already
        // granted do not restart the five-day window.
        if (requestList.isEmpty()) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // A missing timestamp defaults to 0, so the first request always passes the delay check. A
        // stored time later than now gives a negative difference, which also blocks the request.
        long lastRequestPermissionsTime = PrefsUtils.getLong(MIN_REQUEST_DELAY_KEY, 0);
        long diff = currentTimeMillis - lastRequestPermissionsTime;
        //小于最小时间间隔
        if (diff < MIN_REQUEST_DELAY) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, requestList.toArray(new String[requestList.size()]), requestCode);
        for (String permission : settingsList) {
            // WRITE_SETTINGS 暂不处理
        }
        //记录下时间
        PrefsUtils.putLong(MIN_REQUEST_DELAY_KEY, currentTimeMillis);

        return true;
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            // This assumes permissions has at least as many entries as grantResults. Each entry is
            // logged as true when granted.
            Logger.debug(permissions[i] + " : "
                            + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
    }
}
