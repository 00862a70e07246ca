/*
 * Shows a hybrid page whose address is the launching intent's "url" extra, and removes all padding
 * from the title bar view when the layout has one.
 */
package com.obrodor.dsx.modules.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrodor.dsx.R;
import com.obrodor.dsx.modules.hybrid.DsxHybridActivity;

public class DsxRankActivity extends DsxHybridActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View headView = this.findViewById(R.id.real_title_layout);
        if (headView != null) {
            headView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected String getHybridUrl(Intent intent) {
        // getStringExtra returns null when the extra is absent.
        return intent.getStringExtra("url");
    }
}
