/*
 * Shows the list of function cards with a drop-down filter menu and hands all loading and filter
 * state to FunctionListPresenter. The activity implements the presenter's ContractView, so the
 * presenter pushes items, totals, paging flags and empty or list states back through it.
 * Pull-to-refresh calls reload and scrolling to the end calls loadMore. Confirming either filter
 * view passes the choice to the presenter, and tapping a card opens that function's detail.
 */
package com.obrodor.dsx.modules.function.list;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.modules.company.list.widget.DsxFilterIndustryView;
import com.obrodor.dsx.modules.company.list.widget.DsxFilterRecyclerView;
import com.obrodor.dsx.modules.search.widget.GenericCardAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.widget.filter.DsxFilterTabView;
import com.obrodor.dsx.widget.smartrecycler.SmartRefreshRecyclerView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.widget.DropDownMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 职能显示页
 */
public class DsxFunctionListActivtiy extends BaseActivity
        implements View.OnClickListener, FunctionListContract.ContractView, SmartRefreshRecyclerView.OnLoadMoreListener {

    private SmartRefreshRecyclerView recyclerView;
    private GenericCardAdapter adapter;
    private TextView totalText;
    private ImageView backButton;
    private ImageView searchButton;
    private DropDownMenu dropDownMenu;
    private DsxFilterIndustryView industryFilter;
    private DsxFilterRecyclerView recyclerFilter;
    private DsxFilterTabView filterTab;
    private FunctionListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsx_function_list);

        // The presenter is created before initViews because the listeners and the reload inside
        // initViews use it. loadFilters must come before bindView so the filter views receive the
        // prepared items.
        presenter = new FunctionListPresenter(this, this);
        initViews();
        presenter.loadFilters();
        presenter.bindView();
        presenter.reload();
    }

    // 初始化Views
    private void initViews() {

        // The adapter is typed with DsxFunctionCard, which the click handler relies on when it
        // casts the item.
        adapter = new GenericCardAdapter<DsxFunctionCard>(DsxFunctionCard.class);
        adapter.setOnItemClickListener(new GenericCardAdapter.OnCardItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the adapter's current items, read through getItems.
                DsxFunctionCard card = (DsxFunctionCard) getItems().get(position);
                AppNavigator.openFunctionDetail(DsxFunctionListActivtiy.this, card.tag_id, card.tag_type);
            }
        });
        recyclerView = (SmartRefreshRecyclerView) findViewById(R.id.function_list_iew);
        totalText = (TextView) findViewById(R.id.function_total);
        recyclerView.setRecyclerViewAdapter(adapter);
        recyclerView.setNoData(0, R.string.function_empty_list, 0);
        // The activity is the refresh and load-more listener, and it routes both events to the
        // presenter.
        recyclerView.setOnSmartRefreshLoadMoreRecyclerViewListener(this);
        recyclerView.setFooter();
        presenter.reload();

        backButton = (ImageView) findViewById(R.id.call_back_img);
        searchButton = (ImageView) findViewById(R.id.search_img);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openSearch(DsxFunctionListActivtiy.this);
            }
        });
        /* ------------------------------组装下拉框内部内容--------------------------*/
        // 添加各个区域的内容
        dropDownMenu = (DropDownMenu) findViewById(R.id.ddv);
        // Views are added in menu order: the industry filter first, then the recycler filter.
        List<View> menuViews = ListFactory.create();
        // 行业选择内容
        industryFilter = new DsxFilterIndustryView(this);
        industryFilter.setOnBottomActionClickListener(new DsxFilterIndustryView.IndustryBottomActionListener() {
            @Override
            public void onConfirm(ArrayList<String> ids) {
                Logger.log("reset--selectedIds", ids);
                // The presenter replaces the selected ids, updates the tab, reloads from page 1
                // and closes the menu.
                presenter.applySelectedIds(ids);
            }
        });
        menuViews.add(industryFilter);
        recyclerFilter = new DsxFilterRecyclerView(this);
        recyclerFilter.setBackgroundColor(Color.WHITE);
        recyclerFilter.setOnBottomActionClickListener(new DsxFilterRecyclerView.RecyclerBottomActionListener() {
            @Override
            public void onConfirm(ArrayList<ArrayList<DsxFilterItem>> dataList) {
                // Recycler-filter selections are passed to the presenter unchanged.
                presenter.applyRecyclerFilter(dataList);
            }
        });
        menuViews.add(recyclerFilter);
        dropDownMenu.setDropDownMenu(menuViews);
        filterTab = (DsxFilterTabView) findViewById(R.id.ftv_function);
        filterTab.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        presenter.reload();
    }

    @Override
    public void onLoadMore() {
        presenter.loadMore();
    }

    @Override
    public ArrayList getItems() {
        // Returns a new empty list while the adapter is unset, so callers never receive null.
        return adapter != null ? adapter.getItems() : new ArrayList();
    }

    @Override
    public void setItems(ArrayList items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        if (recyclerView != null) {
            recyclerView.setEnableLoadMore(enabled);
        }
    }

    @Override
    public void finishRefresh() {
        if (recyclerView != null) {
            recyclerView.finishRefreshing();
        }
    }

    @Override
    public void finishLoadMore() {
        if (recyclerView != null) {
            recyclerView.finishLoadMore();
        }
    }

    @Override
    public void setTotal(int total) {
        // Needs initViews to have run, because totalText is read without a check.
        totalText.setText(String.valueOf(total));
    }

    @Override
    public void setRecyclerFilterData(ArrayList items) {
        if (recyclerFilter != null) {
            recyclerFilter.setAdapterData(items);
        }
    }

    @Override
    public void setIndustryFilterData(ArrayList items) {
        if (industryFilter != null) {
            industryFilter.setAdapterData(items);
        }
    }


    @Override
    public void closeFilterMenu() {
        if(dropDownMenu != null) {
            dropDownMenu.closeMenu();
        }
    }

    @Override
    public void updateFilterTab() {
        // The tab draws the fold state that the presenter keeps; updateFilterFold sets that state
        // before calling here.
        filterTab.onStateChanged(presenter.getFilterMenu());
    }

    @Override
    public void showRecycler() {
        if (recyclerView != null) {
            recyclerView.hideNoData();
        }
    }

    /**
     * Clears the adapter as well as showing the no-data view, so no stale cards remain behind it.
     */
    @Override
    public void showEmpty(){
        if (adapter != null) {
            adapter.clearItems();
        }
        if (recyclerView != null) {
            recyclerView.showNoData();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ftv_function) {
            // While the menu is open, the tap closes it. If a position other than 0 was open,
            // position 0 is opened in its place, so the tab toggles the first menu and also
            // switches to it from the other one. While the menu is closed, the tap opens position
            // 0.
            if (dropDownMenu.isMenuOpen()) {
                dropDownMenu.closeMenu();
                if (dropDownMenu.getPrePosition() != 0) {
                    dropDownMenu.openMenu(0);
                }
                updateFilterTab();
            } else {
                dropDownMenu.openMenu(0);
            }
        }
    }

}
