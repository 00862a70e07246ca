/*
 * Gives the hybrid base activity its page URL from the intent's "url" extra, or "" when that extra
 * is missing or empty.
 */
package com.obrodor.dsx.modules.web;

import android.content.Intent;
import android.text.TextUtils;

import com.obrodor.dsx.modules.hybrid.DsxHybridActivity;

public class DsxWebViewActivity extends DsxHybridActivity {

    @Override
    protected String getHybridUrl(Intent intent) {
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (!url.startsWith("http") && !url.startsWith("https")) {
            return "https://" + url;
        }
        return url;
    }

}
