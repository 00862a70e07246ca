/*
 * Shows the all-categories result page for one keyword. onCreateView builds the card and list
 * widgets in code along with the presenter. onViewCreated then reads the "search_keyword" argument
 * and starts the search. Each show call appends its widget to contentLayout in the order the
 * presenter makes the calls. Card clicks log an analytics event and open a screen through
 * AppNavigator. Header clicks go to the host activity, which must implement
 * OnSearchCardListListener.
 */
package com.obrodor.dsx.modules.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxArticleCard;
import com.obrodor.dsx.beans.DsxCompanyDetailCard;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.beans.DsxIndustryCard;
import com.obrodor.dsx.modules.search.widget.DsxSearchCardListView;
import com.obrodor.dsx.modules.search.widget.DsxSearchCardViewCompany;
import com.obrodor.dsx.modules.search.widget.DsxSearchCardViewFunction;
import com.obrodor.dsx.modules.search.widget.DsxSearchCardViewIndustry;
import com.obrodor.dsx.modules.search.widget.OnSearchCardClickListener;
import com.obrodor.dsx.modules.search.widget.OnSearchCardListListener;
import com.obrodor.dsx.util.AppNavigator;

import java.util.ArrayList;

public class SearchAllFragment extends BaseFragment implements ResultContract.ResultView, DsxSearchCardListView.CardClickListener {

    private ResultPresenter presenter;
    /**
     * The host activity, cast in onAttach; a host that does not implement the interface makes that
     * cast throw ClassCastException.
     */
    private OnSearchCardListListener listener;
    private RelativeLayout emptyView;
    private LinearLayout contentLayout;

    //分类搜索结果卡片数据
    private DsxSearchCardViewCompany companyView;
    /**
     * Each widget is made once per view and joins contentLayout only when its data arrives, so
     * missing parts take no space.
     */
    private DsxSearchCardViewIndustry industryView;
    private DsxSearchCardViewFunction functionView;
    //分类结果列表
    private DsxSearchCardListView companyList;
    private DsxSearchCardListView industryList;
    private DsxSearchCardListView functionList;
    private DsxSearchCardListView articleList;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            listener = (OnSearchCardListListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_all, container, false);
        bindViews(view);
        // Made after bindViews; the click listeners read this field only when clicked, and by then
        // it is set.
        presenter = new ResultPresenter(getBaseActivity(), this);
        return view;
    }

    private void bindViews(View view) {
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_scroll_content);

        // Built with the activity as context rather than inflated from the layout.
        companyView = new DsxSearchCardViewCompany(getBaseActivity());
        industryView = new DsxSearchCardViewIndustry(getBaseActivity());
        functionView = new DsxSearchCardViewFunction(getBaseActivity());

        companyList = new DsxSearchCardListView(getBaseActivity());
        industryList = new DsxSearchCardListView(getBaseActivity());
        functionList = new DsxSearchCardListView(getBaseActivity());
        articleList = new DsxSearchCardListView(getBaseActivity());

        // Header and row clicks from all four lists come back to onTabClick and onCardClick in
        // this fragment.
        companyList.setOnDsxSearchCardClickListener(this);
        industryList.setOnDsxSearchCardClickListener(this);
        functionList.setOnDsxSearchCardClickListener(this);
        articleList.setOnDsxSearchCardClickListener(this);

        // A click on the company headline card carries the region clicked and the card itself, so
        // data is cast to the company type. NEWS opens the card's news link and TOPIC opens its
        // topic; other types do nothing.
        companyView.setDsxSearchCardViewClickListener(new OnSearchCardClickListener() {
            @Override
            public void onCardClick(DsxSearchCardListView.CardType type, Object data) {
                presenter.reportAnalytics();
                DsxCompanyDetailCard companyDetailCard = (DsxCompanyDetailCard) data;
                switch (type) {
                    case COMPANY:
                        AppNavigator.openCompanyDetail(getBaseActivity(), companyDetailCard.tag_id, companyDetailCard.tag_type);
                        break;
                    case RANK:
                        AppNavigator.openCompanyRank(getBaseActivity(), companyDetailCard);
                        break;
                    case NEWS:
                        AppNavigator.openWebView(getBaseActivity(), companyDetailCard.news.url);
                        break;
                    case TOPIC:
                        AppNavigator.openTopicDetailById(getBaseActivity(), companyDetailCard.topic.topic_id);
                        break;
                }
            }
        });
        // Same pattern for the industry card; here INDUSTRY, not COMPANY, opens the detail screen.
        industryView.setDsxSearchCardViewClickListener(new OnSearchCardClickListener() {
            @Override
            public void onCardClick(DsxSearchCardListView.CardType type, Object data) {
                presenter.reportAnalytics();
                DsxIndustryCard industryCard = (DsxIndustryCard) data;
                switch (type) {
                    case RANK:
                        AppNavigator.openIndustryRank(getBaseActivity(), industryCard);
                        break;
                    case NEWS:
                        AppNavigator.openWebView(getBaseActivity(), industryCard.news.url);
                        break;
                    case TOPIC:
                        AppNavigator.openTopicDetailById(getBaseActivity(), industryCard.topic.topic_id);
                        break;
                    case INDUSTRY:
                        AppNavigator.openIndustryDetail(getBaseActivity(), industryCard.tag_id, industryCard.tag_type);
                        break;
                }
            }
        });
        // Same pattern for the function card, with FUNCTION opening its detail screen.
        functionView.setDsxSearchCardViewClickListener(new OnSearchCardClickListener() {
            @Override
            public void onCardClick(DsxSearchCardListView.CardType type, Object data) {
                presenter.reportAnalytics();
                DsxFunctionCard functionCard = (DsxFunctionCard) data;
                switch (type) {
                    case FUNCTION:
                        AppNavigator.openFunctionDetail(getBaseActivity(), functionCard.tag_id, functionCard.tag_type);
                        break;
                    case RANK:
                        AppNavigator.openFunctionRank(getBaseActivity(), functionCard);
                        break;
                    case NEWS:
                        AppNavigator.openWebView(getBaseActivity(), functionCard.news.url);
                        break;
                    case TOPIC:
                        AppNavigator.openTopicDetailById(getBaseActivity(), functionCard.topic.topic_id);
                        break;
                }
            }
        });

    }

    /**
     * Runs after onCreateView, so the presenter and widgets exist when the search starts; whoever
     * creates the fragment must put the keyword under "search_keyword".
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //渲染数据
        String keyword = getArguments().getString("search_keyword");
        presenter.setKeyword(keyword);
        presenter.loadData();
    }

    /**
     * addView appends, so parts appear in the order the presenter reports them.
     */
    @Override
    public void showCompanyCard(DsxCompanyDetailCard cardData) {
        if (null != companyView) {
            companyView.bindData(cardData);
            contentLayout.addView(companyView);
        }
    }

    @Override
    public void showIndustryCard(DsxIndustryCard cardData) {
        if (null != industryView) {
            industryView.bind(cardData);
            contentLayout.addView(industryView);
        }
    }

    @Override
    public void showFunctionCard(DsxFunctionCard cardData) {
        if (null != functionView) {
            functionView.bindData(cardData);
            contentLayout.addView(functionView);
        }
    }

    @Override
    public void showCompanyList(ArrayList<DsxCompanyDetailCard> list, String total) {
        // The tab value tags the list, so a later header click reports which category to open.
        companyList.bindCards(DsxSearchCardListView.CardTab.COMPANY, list, total);
        contentLayout.addView(companyList);
    }

    @Override
    public void showIndustryList(ArrayList<DsxIndustryCard> list, String total) {
        industryList.bindCards(DsxSearchCardListView.CardTab.INDUSTRY, list, total);
        contentLayout.addView(industryList);
    }

    @Override
    public void showFunctionList(ArrayList<DsxFunctionCard> list, String total) {
        functionList.bindCards(DsxSearchCardListView.CardTab.FUNCTION, list, total);
        contentLayout.addView(functionList);
    }

    @Override
    public void showArticleList(ArrayList<DsxArticleCard> list, String total) {
        articleList.bindCards(DsxSearchCardListView.CardTab.ARTICLE, list, total);
        contentLayout.addView(articleList);
    }

    @Override
    public void showEmpty() {
        // emptyView comes from the inflated layout and is only toggled, never rebuilt.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabClick(DsxSearchCardListView.CardTab type) {
        // Forwards to the host, which moves its pager to the matching category page.
        if (listener != null) {
            listener.onCardListAction(type);
        }
    }

    @Override
    public void onCardClick(DsxSearchCardListView.CardType type, Object data) {
        // Rows from the four lists land here, and the type of data follows the click type.
        // COMPANY, INDUSTRY and FUNCTION carry their own card types, while TOPIC and NEWS both
        // carry an article card, opened by id or by its link in a web view. Other types only log
        // the event.
        presenter.reportAnalytics();
        switch (type) {
            case COMPANY:
                DsxCompanyDetailCard companyDetailCard = (DsxCompanyDetailCard) data;
                AppNavigator.openCompanyDetail(getBaseActivity(), companyDetailCard.tag_id, companyDetailCard.tag_type);
                break;
            case INDUSTRY:
                DsxIndustryCard industryCard = (DsxIndustryCard) data;
                AppNavigator.openIndustryDetail(getBaseActivity(), industryCard.tag_id, industryCard.tag_type);
                break;
            case FUNCTION:
                DsxFunctionCard functionCard = (DsxFunctionCard) data;
                AppNavigator.openFunctionDetail(getBaseActivity(), functionCard.tag_id, functionCard.tag_type);
                break;
            case TOPIC:
                AppNavigator.openArticleDetailById(getBaseActivity(), ((DsxArticleCard) data).article_id);
                break;
            case NEWS:
                AppNavigator.openWebView(getBaseActivity(), ((DsxArticleCard) data).url);
                break;
            default:
                break;
        }
    }
}
