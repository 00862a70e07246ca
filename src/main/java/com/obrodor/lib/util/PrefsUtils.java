/*
 * Reads and writes values in the app's default SharedPreferences through the global application
 * context. Serializable objects are stored as ObjectCodec letter strings.
 */
package com.obrodor.lib.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrodor.lib.AppContext;

import java.io.Serializable;

public class PrefsUtils {

    public static void putString(String key, String value) {
        // commit writes to disk synchronously on the calling thread, and its success flag is not
        // passed back to the caller.
        PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .edit().putBoolean(key, value).commit();
    }

    public static void putLong(String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .edit().putLong(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .getLong(key, defValue);
    }

    public static void putObject(String key, Serializable value) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.get()).edit();
            // A null value is stored as an empty string. If serialization fails, the exception is
            // swallowed and nothing is committed.
            editor.putString(key, ObjectCodec.serialize(value));
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static Object getObject(String key) {
        try {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(AppContext.get());
            String hex = p.getString(key, null);
            // A missing key, an empty string and any decoding failure all return null, so callers
            // cannot tell these cases apart and must cast the result themselves.
            return ObjectCodec.deserialize(hex);
        } catch (Exception e) {
            return null;
        }
    }
}
