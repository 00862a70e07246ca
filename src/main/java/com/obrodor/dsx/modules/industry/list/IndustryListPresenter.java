/*
 * Presenter for the industry list. It holds the selected industry ids, the current page and the
 * filter tab's fold state, and turns filter and paging requests into calls on a data-loading
 * presenter from the api package. Results come back through a callback registered in the
 * constructor, which stops the refresh indicator and merges each page into the view's items. The
 * screen calls start to publish the category filter and then reload. applyFilter replaces the
 * selection, updates the tab state and reloads from page one.
 */
package com.obrodor.dsx.modules.industry.list;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.dsx.beans.DsxFilterRecyclerViewItem;
import com.obrodor.dsx.beans.DsxIndustryCard;
import com.obrodor.dsx.beans.DsxIndustryListData;
import com.obrodor.dsx.session.IndustryFilterManager;
import com.obrodor.dsx.widget.filter.FoldState;

import java.util.ArrayList;
import java.util.List;

public class IndustryListPresenter {
    private BaseActivity activity;
    private List<String> selectedIds = new ArrayList<>();
    private FoldState filterState;
    private ArrayList<DsxFilterRecyclerViewItem> filterItems = new ArrayList<>();
    private IndustryListContract.ContractView view;
    private com.obrodor.dsx.api.presenter.IndustryListPresenter repository;
    /**
     * Next page to request. reload resets it to 1, and onDataLoaded advances it only after a page
     * that still leaves items to load.
     */
    private int page = 1;

    public FoldState getFilterState() {
        return filterState;
    }

    public void setFilterState(FoldState state) {
        filterState = state;
    }

    /**
     * With no repository, only the refresh indicator is stopped.
     */
    public void reload() {
        if (repository != null) {
            page = 1;
            repository.loadIndustries(selectedIds, page);
        } else {
            view.stopRefresh();
        }
    }

    public void start() {
        buildCategoryFilters();
        view.setFilterData(filterItems);
    }


    /**
     * Requests the page as it stands, because onDataLoaded already advanced it after the previous
     * page.
     */
    public void loadMore() {
        if (repository != null) {
            repository.loadIndustries(selectedIds, page);
        }
    }

    public void applyFilter(ArrayList<ArrayList<DsxFilterItem>> filterValues) {
        selectedIds.clear();
        // Only the first filter group is read, so filterValues must hold at least one group.
        for (DsxFilterItem item : filterValues.get(0)) {
            selectedIds.add(item.id);
        }
        updateFilterState();
        reload();
        view.closeMenu();
    }


    private void onDataLoaded(DsxIndustryListData data) {
        ArrayList old = view.getItems();
        ArrayList<DsxIndustryCard> list = (ArrayList<DsxIndustryCard>) data.list;
        ArrayList<DsxIndustryCard> array = new ArrayList<>();
        int total = data.total;
        view.setTotal(data.total);
        // Append to the existing items unless this is the first page
        if (page != 1) {
            array.addAll(old);
        }
        array.addAll(list);
        // Example: with a total of 25 and 10 items per response, pages 1 and 2 leave 10 and 20
        // items, below the total, so page moves to 2 and then 3. The third response brings the
        // count to 25 and turns load-more off.
        if (array.size() > 0) {
            view.hideLoading();
            if (array.size() < total) {
                page++;
                view.setHasMore(true);
                view.enableLoadMore();
            } else {
                view.setHasMore(false);
            }
        } else {
            // With no items at all the empty state is shown, and setItems below then stores the
            // empty list.
            view.showEmpty();
            view.setHasMore(false);
        }
        view.setItems(array);
    }

    private void buildCategoryFilters() {
        filterItems.clear();
        ArrayList<DsxFilterItem> industries = IndustryFilterManager.getInstance().getIndustryFilters();
        DsxFilterRecyclerViewItem main = createFilterItem(industries, activity.getString(R.string.filter_industry_category));
        filterItems.add(main);
        for (DsxFilterRecyclerViewItem item : filterItems) {
            // Marks the first entry of each group as selected, so each group's list must be
            // non-empty.
            item.data.get(0).selected = true;
        }
    }


    private DsxFilterRecyclerViewItem createFilterItem(ArrayList<DsxFilterItem> data, String title) {
        DsxFilterRecyclerViewItem item = new DsxFilterRecyclerViewItem();
        item.title = title;
        item.data = data;
        return item;
    }

    private void updateFilterState() {
        // Exactly one selected id equal to "0" shows the tab as unselected; any other selection,
        // including an empty one, shows it as selected.
        if (selectedIds.size() == 1 && selectedIds.get(0).equals("0")) {
            setFilterState(FoldState.FOLD_UNSELECTED);
        } else {
            setFilterState(FoldState.FOLD_SELECTED);
        }
        view.updateFilterTab();
    }

    public IndustryListPresenter(BaseActivity activity, IndustryListContract.ContractView view) {
        this.activity = activity;
        this.view = view;
        // Success and failure both stop the refresh indicator first. The loading-start callback
        // does nothing.
        repository = new com.obrodor.dsx.api.presenter.IndustryListPresenter(this.activity, new com.obrodor.dsx.api.presenter.IndustryListPresenter.IndustryListView() {
            @Override
            public void onIndustriesLoaded(DsxIndustryListData data) {
                IndustryListPresenter.this.view.stopRefresh();
                onDataLoaded(data);
            }

            @Override
            public void hideLoading() {
                IndustryListPresenter.this.view.stopRefresh();
            }

            @Override
            public void showLoading() {

            }
        });
    }

    public void release() {
    }
}
