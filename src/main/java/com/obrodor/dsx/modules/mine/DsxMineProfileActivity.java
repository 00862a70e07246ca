/*
 * Hosts the user's own profile screen: it sets the layout, adds MineProfileFragment into its
 * container and overrides the status bar style.
 */
package com.obrodor.dsx.modules.mine;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;

public class DsxMineProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_profile);
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_mine_profile_layout, new MineProfileFragment()).commit();
        }
    }

    @Override
    protected void applyStatusBarStyle() {
        // On Android M and up the status bar is transparent over the content; on Lollipop up to M
        // it is black; below Lollipop the style is left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(1280);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        }
    }
}
