/*
 * Main search screen that holds an input box, history tags, a hot-search grid, a suggestion list
 * and a tabbed result pager, with one pane shown at a time through switchMode. Clicks and
 * debounced text changes go to SearchPresenter. The presenter answers through the
 * SearchContract.SearchView methods here to fill lists, write the box, pass keywords to the result
 * pages and switch panes. onCreate builds the views before the presenter loads history and hot
 * items. History is saved on every pause, and the text subscription is disposed in onDestroy.
 * Header clicks in the result pages come back through onCardListAction to select a pager page.
 */
package com.obrodor.dsx.modules.search;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxSearchHotItem;
import com.obrodor.dsx.beans.SearchFuzzyListItem;
import com.obrodor.dsx.modules.search.widget.DsxSearchCardListView;
import com.obrodor.dsx.modules.search.widget.DsxSearchView;
import com.obrodor.dsx.modules.search.widget.HotSearchAdapter;
import com.obrodor.dsx.modules.search.widget.OnSearchCardListListener;
import com.obrodor.dsx.modules.search.widget.SearchFuzzyAdapter;
import com.obrodor.dsx.modules.search.widget.SearchTabsAdapter;
import com.obrodor.dsx.modules.search.widget.SearchViewObservable;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.WrapGridView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 主搜索页
 * 输入
 * 联想词
 * 历史记录
 * 热搜
 * 分类结果
 * 其他Tab
 */
public class DsxSearchActivity extends BaseActivity implements SearchContract.SearchView, DsxSearchView.OnSearchViewActionListener, OnSearchCardListListener {

    /**
     * Created in onCreate; every click and text-change callback below reads this field only when
     * it fires.
     */
    private SearchPresenter presenter;

    private DsxSearchView searchView;
    private ScrollView scrollView;
    private LinearLayout resultLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SearchTabsAdapter pagerAdapter;
    private RecyclerView fuzzyRecyclerView;
    private SearchFuzzyAdapter fuzzyAdapter;
    private WrapGridView hotKeyGrid;
    private HotSearchAdapter hotAdapter;
    private ImageView clearHistoryButton;
    private FlexboxLayout historyLayout;
    /**
     * Kept so onDestroy can dispose it; otherwise the debounced stream could keep calling the
     * presenter after the screen is gone.
     */
    private io.reactivex.disposables.Disposable textChangesDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsx_search);
        presenter = new SearchPresenter(this, this);
        // Views must exist before the presenter loads, because loadHistory calls showHistory at
        // once, and that writes into historyLayout.
        initViews();
        //初始化缓存数据
        presenter.loadHistory();
        //初始化热搜数据
        presenter.loadHotData();
        // Focuses the input on open so the user can type at once.
        if (!searchView.isInputFocused()) {
            searchView.requestInputFocus();
        }

    }

    /**
     * History is written on every pause, so entries added during this visit are stored even if the
     * screen never resumes.
     */
    @Override
    protected void onPause() {
        //保存历史记录
        presenter.saveHistory();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (textChangesDisposable != null) {
            textChangesDisposable.dispose();
        }
        super.onDestroy();
    }

    private void initViews() {
        searchView = (DsxSearchView) findViewById(R.id.dsx_search_view);
        searchView.setOnDsxSearchViewActionListener(this);

        // A value is delivered only after 300 ms pass with no newer change, and a value equal to
        // the last delivered one is dropped; the rest reach the presenter on the main thread.
        // Example: typing a, ab, abc 100 ms apart delivers only abc, 300 ms after the last key;
        // deleting the c and retyping it within that time delivers nothing new.
        textChangesDisposable = SearchViewObservable.textChanges(searchView).debounce(300, TimeUnit.MILLISECONDS).distinctUntilChanged().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        Logger.log("fuck Consumer accept result:" + result);
                        presenter.onQueryChanged(result);
                    }
                });
        scrollView = (ScrollView) findViewById(R.id.scroll_view_search);
        // 热搜列表
        hotKeyGrid = (WrapGridView) findViewById(R.id.grid_view_search_hot_key);
        hotKeyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's current hot list, so the grid must show
                // that same list in the same order.
                presenter.onHotItemClick(hotAdapter.getHotItems().get(position));
            }
        });
        hotAdapter = new HotSearchAdapter();
        hotKeyGrid.setAdapter(hotAdapter);
        // 历史记录
        clearHistoryButton = (ImageView) findViewById(R.id.iv_del_history_record);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the in-memory list and redraws the tags; stored history changes only at
                // the next save in onPause.
                presenter.clearHistory();
            }
        });
        historyLayout = (FlexboxLayout) findViewById(R.id.flex_box_search_history_record);
        // 结果集切换
        resultLayout = (LinearLayout) findViewById(R.id.ll_search_result);
        viewPager = (ViewPager) findViewById(R.id.view_pager_search);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_search);
        pagerAdapter = new SearchTabsAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // One custom tab per pager page, added in page order, so tab i matches page i; the two
        // listeners after the loop keep them in step whichever one the user moves.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab()
                    .setCustomView(pagerAdapter.createTabView(i));//设置 tab 标题文字
            tabLayout.addTab(tab);
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The custom view comes from createTabView and must contain tv_tab_title; the
                // selected tab's title turns bold and the one left turns normal.
                TextView bold = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                bold.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView normal = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                normal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // 联想结果
        fuzzyRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_search_fuzzy_list);
        fuzzyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fuzzyAdapter = new SearchFuzzyAdapter();
        fuzzyAdapter.setOnItemClickListener(new SearchFuzzyAdapter.OnFuzzyItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is resolved through the adapter, so the clicked row's own item goes
                // to the presenter.
                presenter.onFuzzyItemClick(fuzzyAdapter.getItem(position));
            }
        });
        fuzzyRecyclerView.setAdapter(fuzzyAdapter);
    }

    /**
     * Closing runs onPause first, which still saves the history.
     */
    @Override
    public void onCancelClick() {
        Logger.log("onClickCancel outside");
        finish();
    }

    @Override
    public void onSearchClick() {
        Logger.log("onClickKeyboardSearch");
        // Submits the raw box text; the presenter shows results without rewriting the box, since
        // the box already holds these words.
        presenter.onSearchSubmit(searchView.getEditTextContent());
    }

    @Override
    public void showFuzzyResult(ArrayList<SearchFuzzyListItem> items, String keyword) {
        fuzzyAdapter.setKeyword(keyword);
        fuzzyAdapter.setItems(items);
        switchMode(SearchPresenter.SearchMode.FUZZY);
    }

    @Override
    public void setKeyword(String keyword) {
        // Writes the chosen words into the box and drops focus and keyboard; the presenter sets
        // its skip flag first, so the text change this causes does not reopen suggestions.
        if (searchView != null) {
            searchView.setEditTextContent(keyword);
            clearSearchFocus();
        }
    }

    @Override
    public void setResultKeyword(String keyword) {
        // Unlike setKeyword, this leaves the box alone and only passes the words to the result
        // pages.
        if (pagerAdapter != null) {
            pagerAdapter.setKeyword(keyword);
        }
    }

    @Override
    public void showHotItems(ArrayList<DsxSearchHotItem> items) {
        if (hotAdapter != null) {
            hotAdapter.setHotItems(items);
        }
    }

    @Override
    public void showHistory(ArrayList<String> history) {
        // Rebuilds every tag on each call; tags follow list order, which puts the newest search
        // first. An empty list leaves the area blank.
        historyLayout.removeAllViews();
        for (String text : history) {
            TextView historyTextTag = createHistoryTag(text);
            historyLayout.addView(historyTextTag);
        }
    }

    @Override
    public void switchMode(SearchPresenter.SearchMode mode) {
        // Exactly one pane is visible: FUZZY shows the suggestion list, HISTORY the scroll view
        // and RESULT the tabbed results.
        fuzzyRecyclerView.setVisibility(mode == SearchPresenter.SearchMode.FUZZY ? View.VISIBLE : View.GONE);
        scrollView.setVisibility(mode == SearchPresenter.SearchMode.HISTORY ? View.VISIBLE : View.GONE);
        resultLayout.setVisibility(mode == SearchPresenter.SearchMode.RESULT ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearSearchFocus() {
        if (searchView != null) {
            searchView.clearInputFocus();
            // Also hides the soft keyboard, so it does not cover the results.
            AndroidUtils.hideKeyboard(searchView);
        }
    }

    /**
     * Builds one rounded tag. Sizes are given in dp and turned into pixels, and the 10 dp right
     * and bottom margins space the tags as flex rows wrap. A click sends the tag's text back, so
     * that text must equal the stored entry.
     */
    private TextView createHistoryTag(String text) {
        TextView historyText = new TextView(this);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        historyText.setLayoutParams(params);
        historyText.setText(text);
        historyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        historyText.setTextColor(ContextCompat.getColor(this, R.color.dsx_dark_222));
        historyText.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_round_btn_bg_f8f8f9_15));
        historyText.setGravity(Gravity.CENTER);
        // Reads back the params set above, so the margins land on the object the view already
        // uses.
        FlexboxLayout.LayoutParams historyTextLayoutParams = (FlexboxLayout.LayoutParams) historyText.getLayoutParams();
        historyTextLayoutParams.rightMargin = AndroidUtils.dpToPx(this, 10);
        historyTextLayoutParams.bottomMargin = AndroidUtils.dpToPx(this, 10);
        historyText.setPadding(AndroidUtils.dpToPx(this, 13), AndroidUtils.dpToPx(this, 7), AndroidUtils.dpToPx(this, 13), AndroidUtils.dpToPx(this, 7));
        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onHistoryItemClick(((TextView) v).getText().toString());
            }
        });
        return historyText;
    }

    @Override
    public void onCardListAction(DsxSearchCardListView.CardTab type) {
        Logger.log("top type" + type);
        // Maps the card category to its pager page: COMPANY 1, INDUSTRY 2, FUNCTION 3, ARTICLE 4;
        // any other value keeps 0, the first page. These numbers must match the page order in
        // SearchTabsAdapter.
        int index = 0;
        switch (type) {
            case COMPANY:
                index = 1;
                break;
            case INDUSTRY:
                index = 2;
                break;
            case FUNCTION:
                index = 3;
                break;
            case ARTICLE:
                index = 4;
                break;
        }
        // Smooth-scrolls the pager; its page listener then selects the matching tab.
        viewPager.setCurrentItem(index, true);
    }
}
