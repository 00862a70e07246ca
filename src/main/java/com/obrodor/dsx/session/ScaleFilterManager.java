package com.obrodor.dsx.session;

import com.obrodor.dsx.api.presenter.FilterRangePresenter;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFilterItem;

import java.util.ArrayList;

/**
 * The company scale filter options (tool/getScaleList),
 * loaded once by the home screen and read by the list screens.
 * Singleton pattern.
 */
public class ScaleFilterManager extends FilterManager implements FilterRangePresenter.FilterRangeView {

    private ScaleFilterManager() {
    }

    public static ScaleFilterManager getInstance() {
        return Holder.instance;
    }

    public ArrayList<DsxFilterItem> getScaleFilters() {
        return getFilters();
    }

    public void load(BaseActivity activity) {
        new FilterRangePresenter(activity, this).loadFilters();
    }

    private static class Holder {
        private static ScaleFilterManager instance = new ScaleFilterManager();
    }
}
