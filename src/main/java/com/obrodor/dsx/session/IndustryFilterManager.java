package com.obrodor.dsx.session;

import com.obrodor.dsx.api.presenter.FilterGroupPresenter;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFilterItem;

import java.util.ArrayList;

/**
 * The industry filter options (tool/getIndustryList),
 * loaded once by the home screen and read by the list screens.
 * Singleton pattern.
 */
public class IndustryFilterManager extends FilterManager implements FilterGroupPresenter.FilterGroupView {

    private IndustryFilterManager() {
    }

    public static IndustryFilterManager getInstance() {
        return Holder.instance;
    }

    public ArrayList<DsxFilterItem> getIndustryFilters() {
        return getFilters();
    }

    public void load(BaseActivity activity) {
        new FilterGroupPresenter(activity, this).loadFilters();
    }

    private static class Holder {
        private static IndustryFilterManager instance = new IndustryFilterManager();
    }
}
