/*
 * Shows the trial home by placing HomeTrialFragment in the content area and setting a centred,
 * bold 17dp title in the base activity's title bar.
 */
package com.obrodor.dsx.modules.trial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;

public class TrialEntranceActivity extends BaseActivity {

    private HomeTrialFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_result);

        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation; homeFragment stays null on a recreated instance.
        if (savedInstanceState == null) {
            homeFragment = new HomeTrialFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, homeFragment, "HomeTrialFragment").commit();
        }

        TextView titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.dsx_dark_222));
        titleView.setText(R.string.home_entrance_trial);

        // RelativeLayout params centre the title within its parent in both directions.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(lp);
        setTitleContent(titleView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
