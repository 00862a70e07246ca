/*
 * Reads the installed package's versionName and gives an empty string instead of null when the
 * name is unset or the package lookup fails. getVersion is an alias.
 */
package com.obrodor.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's versionName from the package manager.
 */
public class AppVersion {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }
}
