package com.obrodor.dsx.session;

import com.obrodor.dsx.api.presenter.FilterChoicesPresenter;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFilterItem;

import java.util.ArrayList;

/**
 * The company nature filter options (tool/getNatureList),
 * loaded once by the home screen and read by the list screens.
 * Singleton pattern.
 */
public class NatureFilterManager extends FilterManager implements FilterChoicesPresenter.FilterChoicesView {

    private NatureFilterManager() {
    }

    public static NatureFilterManager getInstance() {
        return Holder.instance;
    }

    public ArrayList<DsxFilterItem> getNatureFilters() {
        return getFilters();
    }

    public void load(BaseActivity activity) {
        new FilterChoicesPresenter(activity, this).loadFilters();
    }

    private static class Holder {
        private static NatureFilterManager instance = new NatureFilterManager();
    }
}
