/*
 * Industry list screen: a refreshable, paged list of industry cards with a drop-down category
 * filter, a total count, and back and search buttons. onCreate creates the presenter and builds
 * the views, then has the presenter publish the filter data and load the first page. From then on
 * the presenter drives the screen through the ContractView methods implemented here. Refresh and
 * load-more gestures go to the presenter, confirming the filter sends the chosen items to it, and
 * dismissing the menu sets the tab from the presenter's fold state.
 */
package com.obrodor.dsx.modules.industry.list;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.dsx.beans.DsxIndustryCard;
import com.obrodor.dsx.modules.company.list.widget.DsxFilterRecyclerView;
import com.obrodor.dsx.modules.search.widget.GenericCardAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.widget.filter.DsxFilterTabView;
import com.obrodor.dsx.widget.filter.FoldState;
import com.obrodor.dsx.widget.smartrecycler.SmartRefreshRecyclerView;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.widget.DropDownMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 【行业】 行业列表index 页面
 */
public class DsxIndustryListActivity extends BaseActivity implements
        View.OnClickListener,
        IndustryListContract.ContractView,
        SmartRefreshRecyclerView.OnLoadMoreListener {
    private DropDownMenu dropDownMenu;
    private DsxFilterTabView filterTab;
    private DsxFilterRecyclerView filterView;
    private TextView totalText;
    private SmartRefreshRecyclerView recyclerView;
    private GenericCardAdapter adapter;
    private ImageView backButton, searchButton;
    /**
     * Created in onCreate before initViews, because the listeners set up there call into it.
     */
    private IndustryListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_list);
        // The presenter must exist before initViews so the filter listeners can reach it. start
        // must run after initViews, otherwise setFilterData finds filterView null and the filter
        // stays empty.
        presenter = new IndustryListPresenter(this, this);
        initViews();
        presenter.start();
        presenter.release();
        // Loads page one with the selection still empty.
        presenter.reload();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.dsx_industry_list);
        searchButton = findViewById(R.id.industry_list_search);
        backButton = findViewById(R.id.industry_list_back);
        adapter = new GenericCardAdapter<>(DsxIndustryCard.class);
        adapter.setOnItemClickListener(new GenericCardAdapter.OnCardItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's current items, and the clicked card's tag_id
                // and tag_type open its detail page.
                DsxIndustryCard mDsxIndustryEntity = (DsxIndustryCard) DsxIndustryListActivity.this.getItems().get(position);
                AppNavigator.openIndustryDetail(DsxIndustryListActivity.this, mDsxIndustryEntity.tag_id, mDsxIndustryEntity.tag_type);
            }
        });
        totalText = findViewById(R.id.industry_total);
        recyclerView.setRecyclerViewAdapter(adapter);
        recyclerView.setNoData(0, R.string.industry_empty_list, 0);
        recyclerView.setOnSmartRefreshLoadMoreRecyclerViewListener(this);
        recyclerView.setFooter();
        dropDownMenu = findViewById(R.id.ddv);
        // Only one popup, the filter list, is registered, so onClick always opens the menu at
        // index 0.
        List<View> popupViews = ListFactory.create();
        filterView = new DsxFilterRecyclerView(this);
        filterView.setBackgroundColor(Color.WHITE);
        filterView.setOnBottomActionClickListener(new DsxFilterRecyclerView.RecyclerBottomActionListener() {
            @Override
            public void onConfirm(ArrayList<ArrayList<DsxFilterItem>> mArrayList) {
                presenter.applyFilter(mArrayList);
            }
        });
        popupViews.add(filterView);
        dropDownMenu.setDropDownMenu(popupViews);
        dropDownMenu.setOnMenuViewDismissListener(new DropDownMenu.OnMenuDismissListener() {
            @Override
            public void onMenuDismissed(int position) {
                // However the menu closes, the tab is set back to the presenter's fold state,
                // which applyFilter updates.
                updateFilterTab();
            }
        });
        dropDownMenu.setOnMenuViewOpenListener(new DropDownMenu.OnMenuOpenListener() {
            @Override
            public void onMenuOpened(int position) {
                // Opening always shows the unfolded state, whatever is currently selected.
                filterTab.onStateChanged(FoldState.UNFOLD);
            }
        });
        filterTab = findViewById(R.id.ftv_entry);
        filterTab.setOnClickListener(DsxIndustryListActivity.this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openSearch(DsxIndustryListActivity.this);
            }
        });
    }


    @Override
    public void onRefresh() {
        presenter.reload();
    }

    @Override
    public void onLoadMore() {
        presenter.loadMore();
    }

    /**
     * Returns an empty list before the adapter is built, so the presenter can append to the result
     * without a null check.
     */
    @Override
    public ArrayList getItems() {
        return adapter != null ? adapter.getItems() : new ArrayList<>();
    }

    @Override
    public void setItems(ArrayList items) {
        if (this.adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        if (recyclerView != null) {
            recyclerView.setEnableLoadMore(hasMore);
        }
    }

    @Override
    public void stopRefresh() {
        if (recyclerView != null) {
            recyclerView.finishRefreshing();
        }

    }

    /**
     * Ends the current load-more animation; the presenter calls it after a page that leaves more
     * items to load.
     */
    @Override
    public void enableLoadMore() {
        if (recyclerView != null) {
            recyclerView.finishLoadMore();
        }

    }

    /**
     * Shows the total from the loaded data, which can exceed the number of cards loaded so far.
     */
    @Override
    public void setTotal(int total) {
        totalText.setText(String.valueOf(total));
    }

    @Override
    public void setFilterData(ArrayList data) {
        if (filterView != null) {
            filterView.setAdapterData(data);
        }
    }

    @Override
    public void updateFilterTab() {
        filterTab.onStateChanged(presenter.getFilterState());
    }

    @Override
    public void closeMenu() {
        if (dropDownMenu != null) {
            dropDownMenu.closeMenu();
        }
    }

    @Override
    public void hideLoading() {
        if (recyclerView != null) {
            recyclerView.hideNoData();
        }
    }

    /**
     * Clears the cards before the no-data view appears, so results from an earlier filter do not
     * stay visible.
     */
    @Override
    public void showEmpty() {
        if (adapter != null) {
            adapter.clearItems();
        }
        if (recyclerView != null) {
            recyclerView.showNoData();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the filter tab toggles the single filter menu open or closed.
        switch (v.getId()) {
            case R.id.ftv_entry:
                if (dropDownMenu.isMenuOpen()) {
                    dropDownMenu.closeMenu();
                } else {
                    dropDownMenu.openMenu(0);
                }
                break;
            default:
                break;
        }
    }
}
