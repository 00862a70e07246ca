/*
 * Keeps the function list's paging and filter state and turns loaded pages into view updates.
 * Loading is delegated to the API-level presenter of the same name, whose callbacks end the
 * refresh and pass each page to onListLoaded. reload restarts from page 1 with the selected
 * industry ids. loadMore asks for the current page, which onListLoaded advances only while fewer
 * cards than the total are shown. Confirming industry ids updates the fold state, reloads and
 * closes the menu.
 */
package com.obrodor.dsx.modules.function.list;

import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.dsx.beans.DsxFilterRecyclerViewItem;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.beans.DsxFunctionListData;
import com.obrodor.dsx.session.IndustryFilterManager;
import com.obrodor.dsx.widget.filter.FoldState;

import java.util.ArrayList;

/**
 * 负责维护职能页面1）状态和2）数据
 */

public class FunctionListPresenter {
    private FunctionListContract.ContractView view;
    /**
     * Fully qualified because it shares this class's simple name.
     */
    private com.obrodor.dsx.api.presenter.FunctionListPresenter listLoader;
    private BaseActivity activity;
    // 状态数据
    private FoldState filterMenu;
    private ArrayList<String> selectedIds = new ArrayList<>();
    private ArrayList<DsxFilterItem> filterItems = new ArrayList<>();
    private ArrayList<DsxFilterRecyclerViewItem> recyclerItems = new ArrayList<>();
    // 接口数据
    private int page = 1;

    public FunctionListPresenter(BaseActivity activity, FunctionListContract.ContractView view) {
        this.activity = activity;
        this.view = view;
        listLoader = new com.obrodor.dsx.api.presenter.FunctionListPresenter(this.activity, new com.obrodor.dsx.api.presenter.FunctionListPresenter.FunctionListView() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onFunctionsLoaded(DsxFunctionListData data) {
                // 刷新结束
                FunctionListPresenter.this.view.finishRefresh();
                FunctionListPresenter.this.onListLoaded(data);
            }

            @Override
            public void hideLoading() {
                // 刷新结束
                FunctionListPresenter.this.view.finishRefresh();
            }
        });
    }

    public FoldState getFilterMenu() {
        return filterMenu;
    }

    public void setFilterMenu(FoldState filterMenu) {
        this.filterMenu = filterMenu;
    }

    // 拉取数据
    public void reload() {
        if (listLoader != null) {
            page = 1;
            listLoader.loadFunctions(selectedIds, page);
        } else {
            view.finishRefresh();
        }
    }

    public void loadFilters() {
        resetFilterSelection();
        // resetFilterSelection runs first, then the manager's industry filters are copied into a
        // new list for the industry view.
        filterItems = new ArrayList<DsxFilterItem>(IndustryFilterManager.getInstance().getIndustryFilters());
    }

    public void loadMore() {
        if (listLoader != null) {
            // No reset here: page already points one past the last loaded page, because
            // onListLoaded incremented it.
            listLoader.loadFunctions(selectedIds, page);
        }
    }

    public void bindView() {
        activity.getIntent();
        view.setRecyclerFilterData(recyclerItems);
        view.setIndustryFilterData(filterItems);
    }

    /* filter -------------- */

    public void applySelectedIds(ArrayList<String> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
        updateFilterFold();
        reload();
        view.closeFilterMenu();
    }

    /* --------------------- */

    private void onListLoaded(DsxFunctionListData data) {
        ArrayList old = view.getItems();
        ArrayList<DsxFunctionCard> srcList = (ArrayList<DsxFunctionCard>) data.list;
        ArrayList<DsxFunctionCard> destList = new ArrayList<>();
        int total = data.total;
        view.setTotal(data.total);
        // page still holds the number that was requested, since it changes only further down. Page
        // 1 therefore replaces the list, and later pages append to the current items.
        if (page != 1) {// 非第1页时，保留旧的Card
            destList.addAll(old);
        }
        destList.addAll(srcList); // 追加新数据
        if (destList.size() > 0) {
            view.showRecycler();
            // Example with a total of 25: page 1 brings 20 cards, 20 is below 25, so page becomes
            // 2 and loading more stays on. Page 2 brings 5 more, 25 is not below 25, so loading
            // more is turned off and page stays 2.
            if (destList.size() < total) {
                page++; // 更新页码
                view.setLoadMoreEnabled(true);
                view.finishLoadMore();
            } else {
                view.setLoadMoreEnabled(false);
            }
        } else { //空数据提示
            view.showEmpty();
            view.setLoadMoreEnabled(false);
        }
        // Set last, after showEmpty may have cleared the adapter, so the view always ends holding
        // destList.
        view.setItems(destList);
    }

    private void resetFilterSelection() {
        for (DsxFilterRecyclerViewItem tmp : recyclerItems) {
            // Marks the first entry of each recycler filter group as selected.
            tmp.data.get(0).selected = true;
        }
    }

    private void updateFilterFold() {
        // A single id "0" counts as no selection; any other contents, including an empty list,
        // mark the tab as selected.
        if (selectedIds.size() == 1 && selectedIds.get(0).equals("0")) {
            setFilterMenu(FoldState.FOLD_UNSELECTED);
        } else {
            setFilterMenu(FoldState.FOLD_SELECTED);
        }
        view.updateFilterTab();
    }

    public void applyRecyclerFilter(ArrayList<ArrayList<DsxFilterItem>> dataList) {

    }
}
