/*
 * Holds the company list's filter selection and paging state and drives loading through the
 * API-layer loader of the same name. City, industry and the scale, finance and nature filters are
 * kept as id lists; each change updates the matching tab's FoldState, tells the view to redraw
 * that tab, and calls refresh, which reloads from page 1 with all five lists. Results come back
 * through the loader callback into handleCompanyList, which replaces or appends to the view's list
 * and advances page. The view reads tab states back through the getters when told to update a tab.
 */
package com.obrodor.dsx.modules.company.list;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxCity;
import com.obrodor.dsx.beans.DsxCompanyListData;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.dsx.beans.DsxFilterRecyclerViewItem;
import com.obrodor.dsx.session.FinanceFilterManager;
import com.obrodor.dsx.session.IndustryFilterManager;
import com.obrodor.dsx.session.NatureFilterManager;
import com.obrodor.dsx.session.ScaleFilterManager;
import com.obrodor.dsx.widget.filter.FoldState;

import java.util.ArrayList;

public class CompanyListPresenter {

    private CompanyListContract.View2 view;
    private BaseActivity activity;

    private ArrayList<String> cityIds = new ArrayList<>();  //公司所在city
    private ArrayList<String> industryIds = new ArrayList<>();
    private ArrayList<String> scaleIds = new ArrayList<>();
    private ArrayList<String> financeIds = new ArrayList<>();
    private ArrayList<String> natureIds = new ArrayList<>();

    private ArrayList<DsxFilterRecyclerViewItem> filterGroups = new ArrayList<>();
    private ArrayList<DsxFilterItem> industryItems = new ArrayList<>();

    private FoldState industryState;
    private FoldState entryState;
    private FoldState cityState;

    /**
     * Next page to request. refresh resets it to 1, and handleCompanyList moves it on only while
     * results remain, so loadMore asks for the page after the last one shown.
     */
    private int page = 1;

    private com.obrodor.dsx.api.presenter.CompanyListPresenter loader;

    public CompanyListPresenter(CompanyListContract.View2 view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        // Both the loaded callback and hideLoading stop the refresh indicator; showLoading does
        // nothing.
        loader = new com.obrodor.dsx.api.presenter.CompanyListPresenter(this.activity, new com.obrodor.dsx.api.presenter.CompanyListPresenter.CompanyListView() {
            @Override
            public void showLoading() {

            }

            @Override
            public void onCompaniesLoaded(DsxCompanyListData data) {
                CompanyListPresenter.this.view.hideRefreshing();
                handleCompanyList(data);
            }

            @Override
            public void hideLoading() {
                CompanyListPresenter.this.view.hideRefreshing();
            }
        });
    }

    public FoldState getEntryState() {
        return entryState;
    }

    public void setEntryState(FoldState entryState) {
        this.entryState = entryState;
    }

    public FoldState getCityState() {
        return cityState;
    }

    public void setCityState(FoldState cityState) {
        this.cityState = cityState;
    }

    public FoldState getIndustryState() {
        return industryState;
    }


    public void setIndustryState(FoldState industryState) {
        this.industryState = industryState;
    }

    public void refresh() {
        if (loader != null) {
            // Page 1 makes handleCompanyList replace the list instead of appending. Without a
            // loader, the refresh indicator is just stopped.
            page = 1;
            loader.loadCompanies(page, cityIds, industryIds, scaleIds, financeIds, natureIds);
        } else {
            view.hideRefreshing();
        }
    }

    public void init() {
        initFilterGroups();
        // Shallow copy: the list is new, but its items are shared with the manager's.
        industryItems = new ArrayList<>(IndustryFilterManager.getInstance().getIndustryFilters());
        view.setFilterData(filterGroups);
        view.setIndustryData(industryItems);
    }

    public void loadMore() {
        if (loader != null) {
            loader.loadCompanies(page, cityIds, industryIds, scaleIds, financeIds, natureIds);
        }
    }

    public void applyIntentIndustry() {
        if (activity.getIntent() != null) {
            // An industry_id extra preselects that industry: it is added to the selection, the tab
            // state updated and the industry picker given it as its start value. It is added, not
            // set, so it joins any earlier selection.
            String industry_id = activity.getIntent().getStringExtra("industry_id");
            if (!TextUtils.isEmpty(industry_id)) {
                industryIds.add(industry_id);
                updateIndustryState();
                view.setIndustryInitialValue(industryIds);
            }
        }
    }

    public void onFilterChanged(ArrayList<ArrayList<DsxFilterItem>> filters) {
        scaleIds.clear();
        financeIds.clear();
        natureIds.clear();
        // Indexes 0, 1 and 2 must be scale, finance and nature, the order initFilterGroups builds
        // the groups in.
        ArrayList<DsxFilterItem> scaleFilters = filters.get(0);
        ArrayList<DsxFilterItem> financeFilters = filters.get(1);
        ArrayList<DsxFilterItem> natureFilters = filters.get(2);
        for (DsxFilterItem data : scaleFilters) {
            scaleIds.add(data.id);
        }
        for (DsxFilterItem data : financeFilters) {
            financeIds.add(data.id);
        }
        for (DsxFilterItem data : natureFilters) {
            natureIds.add(data.id);
        }
        // The entry tab counts as unselected only when each of the three groups holds exactly the
        // single id "0"; any other mix, an empty group included, marks it selected.
        if (scaleIds.size() == 1 && scaleIds.get(0).equals("0") && financeIds.size() == 1 && financeIds.get(0).equals("0") && natureIds.size() == 1 && natureIds.get(0).equals("0")) {
            setEntryState(FoldState.FOLD_UNSELECTED);
        } else {
            setEntryState(FoldState.FOLD_SELECTED);
        }
        view.updateEntryTab();
        refresh();
        view.closeMenu();
    }

    public void onIndustryChanged(ArrayList<String> selectedIndustry) {
        industryIds.clear();
        industryIds.addAll(selectedIndustry);
        updateIndustryState();
        refresh();
        view.closeMenu();
    }

    public String getCityId() {
        if (cityIds != null && cityIds.size() > 0) {
            return cityIds.get(0);
        }
        // Returned when no city is chosen; setCityId treats the same value as unselected.
        return "-1";
    }

    /**
     * Keeps one city at a time; the id "-1" marks the tab unselected. Changing city reloads from
     * page 1.
     */
    private void setCityId(String cityId) {
        cityIds.clear();
        cityIds.add(cityId);
        if (cityIds.size() == 1 && cityIds.get(0).equals("-1")) {
            setCityState(FoldState.FOLD_UNSELECTED);
        } else {
            setCityState(FoldState.FOLD_SELECTED);
        }
        view.updateCityTab();
        refresh();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 40000 is the request code the activity passes when opening the city picker; the
                // result carries a DsxCity under "city".
                case 40000:
                    DsxCity city = (DsxCity) data.getSerializableExtra("city");
                    setCityId(city.city_id);
                    view.setCityName(city.name);

                    break;

            }
        }
    }


    private void handleCompanyList(DsxCompanyListData data) {
        // Page 1 replaces the shown list and later pages are appended. For example with total 45
        // and 20 per response: page 1 gives 20 < 45 so page becomes 2 and more is enabled, page 2
        // gives 40 and page 3, page 3 gives 45 and more is disabled.
        ArrayList existedCompanies = view.getCompanyList();
        ArrayList newCompanies = new ArrayList(data.list);
        ArrayList finalCompanies = new ArrayList();
        // total arrives as a string and is parsed as a decimal integer.
        int totalCount = Integer.valueOf(data.total);
        if (page != 1) {
            finalCompanies.addAll(existedCompanies);
        }
        finalCompanies.addAll(newCompanies);

        if (finalCompanies.size() > 0) {
            // hideLoadMore hides the no-data view in the activity; an empty result instead clears
            // the cards and shows it.
            view.hideLoadMore();
            if (finalCompanies.size() < totalCount) {
                page = page + 1;
                view.setHasMore(true);
                view.showLoadMore();
            } else {
                view.setHasMore(false);
            }
        } else {
            view.showEmpty();
            view.setHasMore(false);
        }
        view.showCompanyList(finalCompanies);
    }

    private void initFilterGroups() {
        filterGroups.clear();
        DsxFilterRecyclerViewItem scaleFilterGroup = createFilterGroup(ScaleFilterManager.getInstance().getScaleFilters(), activity.getString(R.string.filter_company_scale));
        DsxFilterRecyclerViewItem financeFilterGroup = createFilterGroup(FinanceFilterManager.getInstance().getFinanceFilters(), activity.getString(R.string.filter_company_finance));
        DsxFilterRecyclerViewItem natureFilterGroup = createFilterGroup(NatureFilterManager.getInstance().getNatureFilters(), activity.getString(R.string.filter_company_nature));
        filterGroups.add(scaleFilterGroup);
        filterGroups.add(financeFilterGroup);
        filterGroups.add(natureFilterGroup);
        for (DsxFilterRecyclerViewItem groupItem : filterGroups) {
            // The first item of each group starts selected.
            groupItem.data.get(0).selected = true;
        }
    }

    private DsxFilterRecyclerViewItem createFilterGroup(ArrayList<DsxFilterItem> items, String title) {
        DsxFilterRecyclerViewItem item = new DsxFilterRecyclerViewItem();
        item.title = title;
        item.data = items;
        return item;
    }

    /**
     * Same rule as the entry tab: a lone "0" id means unselected.
     */
    private void updateIndustryState() {
        if (industryIds.size() == 1 && industryIds.get(0).equals("0")) {
            setIndustryState(FoldState.FOLD_UNSELECTED);
        } else {
            setIndustryState(FoldState.FOLD_SELECTED);
        }
        view.updateIndustryTab();
    }
}
