/*
 * Shows one category of keyword search results as a paged, pull-to-refresh list and opens the
 * matching detail screen when a row is tapped. onCreateView builds the presenter. onViewCreated
 * then reads the category position and keyword from the arguments, picks a card adapter for
 * positions 1–4, wires the list and starts the first refresh. The list's refresh and load-more
 * gestures go to the presenter, which calls back through the ResultView methods to update items,
 * paging and the empty state. The presenter's position decides both the adapter's card class and
 * how a tapped item is cast and routed.
 */
package com.obrodor.dsx.modules.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxArticleCard;
import com.obrodor.dsx.beans.DsxCompanyDetailCard;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.beans.DsxIndustryCard;
import com.obrodor.dsx.modules.search.widget.GenericCardAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.widget.smartrecycler.SmartRefreshRecyclerView;

import java.util.ArrayList;

public class SearchResultFragment extends BaseFragment implements SearchResultContract.ResultView, SmartRefreshRecyclerView.OnLoadMoreListener {

    private SearchResultPresenter presenter;
    private SmartRefreshRecyclerView recyclerView;
    /**
     * Set once in onViewCreated from the category position; getItems, setItems and showEmpty check
     * it for null before using it.
     */
    private GenericCardAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
        bindViews(view);
        // Created here so it exists before onViewCreated sets its position and keyword; this
        // fragment is passed in as its ResultView.
        presenter = new SearchResultPresenter(getBaseActivity(), this);
        return view;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.fragment_smart_recycler_view_search_result);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The arguments must carry "position" and "search_keyword", and both reach the presenter
        // before the refresh at the end of this method. Position 1 is company, 2 industry, 3
        // function and 4 article.
        Bundle bundle = getArguments();
        int position = bundle.getInt("position");
        presenter.setPosition(position);
        String keyword = bundle.getString("search_keyword");
        presenter.setKeyword(keyword);

        // Each category gets an adapter typed to its card bean, so the casts in the click handler
        // below must follow the same position mapping.
        switch (position) {
            case 1:
                adapter = new GenericCardAdapter<>(DsxCompanyDetailCard.class);
                break;
            case 2:
                adapter = new GenericCardAdapter<>(DsxIndustryCard.class);
                break;
            case 3:
                adapter = new GenericCardAdapter<>(DsxFunctionCard.class);
                break;
            case 4:
                adapter = new GenericCardAdapter<>(DsxArticleCard.class);
                break;
            default:
                break;
        }

        adapter.setOnItemClickListener(new GenericCardAdapter.OnCardItemClickListener() {
            @Override
            public void onItemClick(int position) {
                presenter.trackSearch();
                switch (presenter.getPosition()) {
                    case 1:
                        DsxCompanyDetailCard company = (DsxCompanyDetailCard) getItems().get(position);
                        AppNavigator.openCompanyDetail(getBaseActivity(), company.tag_id, company.tag_type);
                        break;
                    case 2:
                        DsxIndustryCard industry = (DsxIndustryCard) getItems().get(position);
                        AppNavigator.openIndustryDetail(getBaseActivity(), industry.tag_id, industry.tag_type);
                        break;
                    case 3:
                        DsxFunctionCard function = (DsxFunctionCard) getItems().get(position);
                        AppNavigator.openFunctionDetail(getBaseActivity(), function.tag_id, function.tag_type);
                        break;
                    case 4:
                        DsxArticleCard article = (DsxArticleCard) getItems().get(position);
                        // Type "1" opens the article by id and type "2" opens its url in a web
                        // view; any other type only logs the tap.
                        if (article.type.equals("1")) {
                            //帖子
                            AppNavigator.openArticleDetailById(getBaseActivity(), article.article_id);
                        } else if (article.type.equals("2")) {
                            //新闻
                            AppNavigator.openWebView(getBaseActivity(), article.url);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The adapter, the empty-state string and the load-more listener are attached before
        // presenter.refresh(), so the first result has a list to fill.
        recyclerView.setRecyclerViewAdapter(adapter);
        recyclerView.setNoData(0, R.string.search_result_empty, 0);
        recyclerView.setOnSmartRefreshLoadMoreRecyclerViewListener(this);
        recyclerView.setFooter();
        presenter.refresh();
    }

    @Override
    public ArrayList getItems() {
        // Returns a fresh empty list when there is no adapter, so the presenter's merge in
        // handleResult still gets a non-null list.
        return adapter != null ? adapter.getItems() : new ArrayList();
    }

    @Override
    public void setItems(final ArrayList list) {
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    @Override
    public void setHasMore(boolean isMore) {
        if (recyclerView != null) {
            recyclerView.setEnableLoadMore(isMore);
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
    public void hideEmpty() {
        if (recyclerView != null) {
            recyclerView.hideNoData();
        }
    }

    @Override
    public void showEmpty() {
        // Items are cleared before the no-data view is shown, so rows from an earlier result don't
        // stay behind the empty message.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (recyclerView != null) {
            recyclerView.showNoData();
        }
    }

    /**
     * Pull-to-refresh restarts from page 1, while load more asks for the presenter's current page.
     */
    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onLoadMore() {
        presenter.loadMore();
    }
}
