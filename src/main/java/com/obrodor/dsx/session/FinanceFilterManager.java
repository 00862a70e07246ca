package com.obrodor.dsx.session;

import com.obrodor.dsx.api.presenter.FilterOptionsPresenter;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFilterItem;

import java.util.ArrayList;

/**
 * The financing stage filter options (tool/getFinanceList),
 * loaded once by the home screen and read by the list screens.
 * Singleton pattern.
 */
public class FinanceFilterManager extends FilterManager implements FilterOptionsPresenter.FilterView {

    private FinanceFilterManager() {
    }

    public static FinanceFilterManager getInstance() {
        return Holder.instance;
    }

    public ArrayList<DsxFilterItem> getFinanceFilters() {
        return getFilters();
    }

    public void load(BaseActivity activity) {
        new FilterOptionsPresenter(activity, this).loadFilters();
    }

    private static class Holder {
        private static FinanceFilterManager instance = new FinanceFilterManager();
    }
}
