/*
 * Hosts the other-person profile screen: it inflates the page layout, adds an OtherPersonFragment
 * on first creation only, and restyles the status bar so the profile can draw beneath it.
 */
package com.obrodor.dsx.modules.otherPerson;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;

public class OtherPersonActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_person_page);
		// Skipped after recreation because the fragment manager restores the earlier fragment, and
		// adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_other_profile_layout, new OtherPersonFragment()).commit();
		}
	}

	@Override
	protected void applyStatusBarStyle() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// API 23 and up get a transparent bar with content laid out under it; 21 and 22 get
			// black, and older versions keep the default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				window.setStatusBarColor(Color.TRANSPARENT);
			} else {
				window.setStatusBarColor(Color.BLACK);
			}
		}
	}
}
