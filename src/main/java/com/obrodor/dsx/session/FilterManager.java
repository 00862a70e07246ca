package com.obrodor.dsx.session;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.lib.AppContext;

import java.util.ArrayList;

/**
 * What the four filter managers share: the cached option list, which until the first load holds
 * only the "no limit" option (id "0", the id the list screens read as "not filtered"), and the
 * presenter callbacks that replace it. Loads run in the background, so loading is not shown.
 */
abstract class FilterManager implements LoadingListener {

    private ArrayList<DsxFilterItem> filters = defaultFilters();

    /**
     * A copy of the options for one list screen: its filter views mark the chosen options in it
     * (the screens take it as their own copy), and the marks must not reach the next screen.
     */
    ArrayList<DsxFilterItem> getFilters() {
        return copyOf(filters);
    }

    private static ArrayList<DsxFilterItem> copyOf(ArrayList<DsxFilterItem> items) {
        if (items == null) {
            return null;
        }
        ArrayList<DsxFilterItem> copy = new ArrayList<>();
        for (DsxFilterItem item : items) {
            DsxFilterItem itemCopy = new DsxFilterItem();
            itemCopy.id = item.id;
            itemCopy.name = item.name;
            itemCopy.selected = item.selected;
            itemCopy.child = copyOf(item.child);
            copy.add(itemCopy);
        }
        return copy;
    }

    public void onFilterItemsLoaded(ArrayList<DsxFilterItem> filterItems) {
        // An empty answer keeps the cached list, as the list screens need at least one option.
        if (filterItems != null && !filterItems.isEmpty()) {
            filters = filterItems;
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    private static ArrayList<DsxFilterItem> defaultFilters() {
        DsxFilterItem all = new DsxFilterItem();
        all.id = "0";
        all.name = AppContext.get().getString(R.string.filter_no_limit);
        ArrayList<DsxFilterItem> list = new ArrayList<>();
        list.add(all);
        return list;
    }
}
