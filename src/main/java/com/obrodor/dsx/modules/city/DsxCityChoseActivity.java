/*
 * Shows the city picker sliding up from the bottom and seeds the embedded fragment with the
 * caller's current city. When the fragment reports a pick, this screen returns it to the caller as
 * the "city" extra with RESULT_OK. The close button finishes without setting a result.
 */
package com.obrodor.dsx.modules.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxCity;
import com.obrodor.dsx.util.ThrottledClickListener;

public class DsxCityChoseActivity extends BaseActivity implements DsxCityChoseFragment.CityChoseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_open_bottom_to_top_in,
                R.anim.activity_open_bottom_to_top_out);
        setContentView(R.layout.activity_city_chose);
        DsxCityChoseFragment fragment = (DsxCityChoseFragment) getSupportFragmentManager().findFragmentById(R.id.city_chose_fragment);
        String oldCityId = getIntent().getStringExtra("city_id");
        // A missing or empty "city_id" extra falls back to "-1", which the fragment treats as the
        // all-country choice.
        fragment.selectCity(TextUtils.isEmpty(oldCityId) ? "-1" : oldCityId);
        fragment.setListener(this);

        findViewById(R.id.dsx_close).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void doClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCityChosen(DsxCity city) {
        Intent callBackIntent = new Intent();
        callBackIntent.putExtra("city", city);
        setResult(RESULT_OK, callBackIntent);
        finish();

    }
}
