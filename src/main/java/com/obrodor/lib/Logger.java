package com.obrodor.lib;

import android.util.Log;

import java.util.Arrays;

/**
 * Static logging facade over android.util.Log. Nothing is written unless {@link AppConfig#debug}
 * is on.
 */
public class Logger {

    private static final String TAG = "dsx";

    private static String text(Object msg) {
        if (msg instanceof Object[]) {
            return Arrays.toString((Object[]) msg);
        }
        return String.valueOf(msg);
    }

    public static void log(Object msg) {
        if (AppConfig.debug) {
            Log.d(TAG, text(msg));
        }
    }

    public static void log(String tag, Object msg) {
        if (AppConfig.debug) {
            Log.d(tag, text(msg));
        }
    }

    public static void debug(Object msg) {
        log(msg);
    }

    public static void debug(String tag, Object msg) {
        log(tag, msg);
    }

    public static void d(Object msg) {
        log(msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    /** Verbose. */
    public static void verbose(String msg) {
        verbose(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (AppConfig.debug) {
            Log.v(tag, text(msg));
        }
    }

    /** Warning. */
    public static void warn(String tag, String msg) {
        if (AppConfig.debug) {
            Log.w(tag, text(msg));
        }
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (AppConfig.debug) {
            Log.e(tag, text(msg));
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (AppConfig.debug) {
            Log.i(tag, text(msg));
        }
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logWarning(String msg) {
        warn(TAG, msg);
    }
}
