/*
 * Shows the company list screen: a city tab, an industry tab, an entry tab for the scale, finance
 * and nature filters, and a refreshable, paged card list. It implements the presenter's view
 * interface, passing presenter calls on to the recycler view, card adapter, drop-down menu and
 * tabs, and sends user actions (pull to refresh, load more, filter confirms, city picker results)
 * back to the presenter. The drop-down menu holds two panels, industry at index 0 and the filter
 * list at index 1, while tab states live in the presenter and are read back whenever a tab is
 * redrawn.
 */
package com.obrodor.dsx.modules.company.list;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxCompanyDetailCard;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.dsx.modules.company.list.widget.DsxFilterIndustryView;
import com.obrodor.dsx.modules.company.list.widget.DsxFilterRecyclerView;
import com.obrodor.dsx.modules.search.widget.GenericCardAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.widget.filter.DsxFilterTabView;
import com.obrodor.dsx.widget.filter.FoldState;
import com.obrodor.dsx.widget.smartrecycler.SmartRefreshRecyclerView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.widget.DropDownMenu;

import java.util.ArrayList;
import java.util.List;

public class DsxCompanyListActivity extends BaseActivity implements View.OnClickListener,
        CompanyListContract.View2, SmartRefreshRecyclerView.OnLoadMoreListener {

    private DsxFilterTabView cityTab;
    private DsxFilterTabView industryTab;
    private DsxFilterTabView entryTab;

    private DropDownMenu dropDownMenu;
    private DsxFilterIndustryView industryFilterView;
    private DsxFilterRecyclerView filterRecyclerView;

    private SmartRefreshRecyclerView refreshRecyclerView;
    private GenericCardAdapter cardAdapter;

    private CompanyListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsx_company_list);
        // The presenter only stores this activity when built, so creating it before the views
        // works. initViews must run before init, since setFilterData and setIndustryData skip null
        // widgets, and before applyIntentIndustry, whose tab update uses industryTab directly.
        // refresh comes last so the first load includes any industry from the intent.
        presenter = new CompanyListPresenter(this, this);
        initViews();
        presenter.init();
        presenter.applyIntentIndustry();
        presenter.refresh();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        refreshRecyclerView = findViewById(R.id.smart_refresh_recycler_view_company_list);
        cardAdapter = new GenericCardAdapter<>(DsxCompanyDetailCard.class);
        // The clicked position indexes the adapter's current items, which are read as
        // DsxCompanyDetailCard entries.
        cardAdapter.setOnItemClickListener(new GenericCardAdapter.OnCardItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AppNavigator.openCompanyDetail(DsxCompanyListActivity.this,
                        ((DsxCompanyDetailCard) getCompanyList().get(position)).tag_id,
                        ((DsxCompanyDetailCard) getCompanyList().get(position)).tag_type);
            }
        });
        refreshRecyclerView.setRecyclerViewAdapter(cardAdapter);
        refreshRecyclerView.setNoData(0, R.string.company_list_empty, 0);
        refreshRecyclerView.setOnSmartRefreshLoadMoreRecyclerViewListener(this);
        refreshRecyclerView.setFooter();

        dropDownMenu = findViewById(R.id.ddv);
        // Panels are added in order, so menu index 0 is the industry picker and 1 the filter list;
        // the switches below and in onClick rely on that.
        List<View> views = ListFactory.create();
        industryFilterView = new DsxFilterIndustryView(this);
        industryFilterView.setOnBottomActionClickListener(new DsxFilterIndustryView.IndustryBottomActionListener() {
            @Override
            public void onConfirm(ArrayList<String> selectedIndustry) {
                presenter.onIndustryChanged(selectedIndustry);
            }
        });
        views.add(industryFilterView);
        filterRecyclerView = new DsxFilterRecyclerView(this);
        filterRecyclerView.setBackgroundColor(Color.WHITE);
        filterRecyclerView.setOnBottomActionClickListener(new DsxFilterRecyclerView.RecyclerBottomActionListener() {
            @Override
            public void onConfirm(ArrayList<ArrayList<DsxFilterItem>> filters) {
                presenter.onFilterChanged(filters);
            }
        });
        views.add(filterRecyclerView);
        dropDownMenu.setDropDownMenu(views);
        // Closing a panel restores its tab to the state kept in the presenter, replacing the
        // UNFOLD set when it opened.
        dropDownMenu.setOnMenuViewDismissListener(new DropDownMenu.OnMenuDismissListener() {
            @Override
            public void onMenuDismissed(int prePosition) {
                Logger.log("OnMenuViewDismiss pos:" + prePosition);
                switch (prePosition) {
                    case 0:
                        updateIndustryTab();
                        break;
                    case 1:
                        updateEntryTab();
                        break;
                    default:
                        break;
                }
            }
        });
        dropDownMenu.setOnMenuViewOpenListener(new DropDownMenu.OnMenuOpenListener() {
            @Override
            public void onMenuOpened(int position) {
                Logger.log("OnMenuViewOpen pos:" + position);
                switch (position) {
                    case 0:
                        industryTab.onStateChanged(FoldState.UNFOLD);
                        break;
                    case 1:
                        entryTab.onStateChanged(FoldState.UNFOLD);
                        break;
                    default:
                        break;
                }
            }
        });

        cityTab = findViewById(R.id.ftv_city);
        industryTab = findViewById(R.id.ftv_industry);
        entryTab = findViewById(R.id.ftv_entry);
        cityTab.setOnClickListener(this);
        industryTab.setOnClickListener(this);
        entryTab.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onLoadMore() {
        presenter.loadMore();
    }

    @Override
    public ArrayList getCompanyList() {
        // Returns the adapter's item list, or a new empty list before initViews has run.
        if (cardAdapter != null) {
            return cardAdapter.getItems();
        }
        return new ArrayList();
    }

    @Override
    public void showCompanyList(ArrayList companies) {
        if (cardAdapter != null) {
            cardAdapter.setItems(companies);
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        if (refreshRecyclerView != null) {
            // Load more is enabled only while the presenter has found fewer companies than the
            // total.
            refreshRecyclerView.setEnableLoadMore(hasMore);
        }
    }

    @Override
    public void hideRefreshing() {
        if (refreshRecyclerView != null) {
            refreshRecyclerView.finishRefreshing();
        }
    }

    @Override
    public void showLoadMore() {
        // Called when more pages remain; ends the current load-more so another can start.
        if (refreshRecyclerView != null) {
            refreshRecyclerView.finishLoadMore();
        }
    }

    @Override
    public void setFilterData(ArrayList filters) {
        if (filterRecyclerView != null) {
            filterRecyclerView.setAdapterData(filters);
        }
    }

    @Override
    public void setIndustryData(ArrayList industries) {
        if (industryFilterView != null) {
            industryFilterView.setAdapterData(industries);
        }
    }

    @Override
    public void closeMenu() {
        if (dropDownMenu != null) {
            dropDownMenu.closeMenu();
        }
    }

    @Override
    public void setIndustryInitialValue(ArrayList<String> ids) {
        if (industryFilterView != null) {
            industryFilterView.setInitialValue(ids);
        }
    }

    @Override
    public void updateCityTab() {
        cityTab.onStateChanged(presenter.getCityState());
    }

    @Override
    public void setCityName(String cityName) {
        cityTab.setTvFilterName(cityName);
    }

    @Override
    public void updateIndustryTab() {
        industryTab.onStateChanged(presenter.getIndustryState());
    }

    @Override
    public void updateEntryTab() {
        entryTab.onStateChanged(presenter.getEntryState());
    }

    @Override
    public void hideLoadMore() {
        if (refreshRecyclerView != null) {
            // Hides the no-data view; called whenever the combined list is non-empty.
            refreshRecyclerView.hideNoData();
        }
    }

    @Override
    public void showEmpty() {
        if (cardAdapter != null) {
            // Clears the cards before showing the no-data view; showCompanyList then sets the
            // empty list.
            cardAdapter.clearItems();
        }
        if (refreshRecyclerView != null) {
            refreshRecyclerView.showNoData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ftv_city:
                // The current city id, or "-1" when none, is passed as the starting choice; 40000
                // is the request code the presenter checks in onActivityResult.
                AppNavigator.openCityChoice(this, presenter.getCityId(), 40000);
                break;
            case R.id.ftv_entry:
                // Tapping a tab while a panel is open closes it, then opens this tab's panel only
                // if the open one was the other panel, so a second tap on the same tab just closes
                // it.
                if (dropDownMenu.isMenuOpen()) {
                    dropDownMenu.closeMenu();
                    if (dropDownMenu.getPrePosition() != 1) {
                        dropDownMenu.openMenu(1);
                    }
                } else {
                    dropDownMenu.openMenu(1);
                }
                break;
            case R.id.ftv_industry:
                if (dropDownMenu.isMenuOpen()) {
                    dropDownMenu.closeMenu();
                    if (dropDownMenu.getPrePosition() != 0) {
                        dropDownMenu.openMenu(0);
                    }
                } else {
                    dropDownMenu.openMenu(0);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                AppNavigator.openSearch(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter, which acts only on RESULT_OK with request code
        // 40000.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
