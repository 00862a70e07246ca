/*
 * Shows the follow list screen; this activity only sets the layout, so its content comes from that
 * layout.
 */
package com.obrodor.dsx.modules.mine;

import android.os.Bundle;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;

public class DsxFollowListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
    }
}
