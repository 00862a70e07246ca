package com.obrodor.lib.model;

import com.obrodor.lib.util.PrefsUtils;

/**
 * The login token, kept in the default SharedPreferences. An empty token means logged out.
 */
public class TokenStore {

    private static final String KEY_TOKEN = "dsx_token";

    public static String getToken() {
        return PrefsUtils.getString(KEY_TOKEN, "");
    }

    public static void saveToken(String token) {
        PrefsUtils.putString(KEY_TOKEN, token == null ? "" : token);
    }
}
