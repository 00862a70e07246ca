/*
 * Decides what the search screen shows in answer to typing, clicks and network replies. Typed text
 * enters through onQueryChanged: empty text shows HISTORY, and other text asks for suggestions,
 * whose reply shows FUZZY or falls back to HISTORY. Every submit path ends in showResult, which
 * switches to RESULT, passes the words to the result pages, moves them to the front of history and
 * logs an event. Two flags and resultKeyword filter out text changes that must not reopen
 * suggestions. History stays in memory until saveHistory stores it.
 */
package com.obrodor.dsx.modules.search;

import android.os.Bundle;
import android.text.TextUtils;

import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.presenter.SearchFuzzyRequest;
import com.obrodor.dsx.api.presenter.SearchHotRequest;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxSearchHotData;
import com.obrodor.dsx.beans.DsxSearchHotItem;
import com.obrodor.dsx.beans.SearchFuzzyListData;
import com.obrodor.dsx.beans.SearchFuzzyListItem;
import com.obrodor.lib.util.PrefsUtils;

import java.util.ArrayList;

public class SearchPresenter {

    /**
     * 无缓存 ，输入展示联想列表
     * 无缓存 空词，展示搜索页（含热搜）
     * 有缓存，输入展示联想列表，空词展示缓存列表
     * 点击缓存 调起搜索
     */

    private BaseActivity activity;
    private SearchContract.SearchView view;
    //标识输入框内容由点击设置，跳过一次输入变化
    private boolean hasUserInput = false;
    //历史记录
    private ArrayList<String> historyList = new ArrayList<>();

    /**
     * Both requests and their callbacks are made once, in the constructor, and reused for every
     * query.
     */
    private SearchFuzzyRequest fuzzyRequest;
    private SearchHotRequest hotRequest;
    //为true时忽略输入变化
    public static boolean enableHistoryGuard = false;
    // The words whose results are showing; null once the user types something else. Suggestions
    // that arrive for earlier typing while results show are not wanted.
    private String resultKeyword;

    public SearchPresenter(BaseActivity activity, SearchContract.SearchView view) {
        this.activity = activity;
        this.view = view;
        this.fuzzyRequest = new SearchFuzzyRequest(this.activity, new SearchFuzzyRequest.SearchFuzzyCallback() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onSearchFuzzyLoaded(SearchFuzzyListData data, String keyword) {
                if (resultKeyword != null) {
                    return;
                }
                // A null or empty reply returns to the history pane instead of showing an empty
                // list.
                if (data != null && data.list != null && data.list.size() > 0) {
                    SearchPresenter.this.view.showFuzzyResult(data.list, keyword);
                } else {
                    // 联想词为空，跳回上一级
                    SearchPresenter.this.view.switchMode(SearchMode.HISTORY);
                }
            }
        });
        this.hotRequest = new SearchHotRequest(this.activity, new SearchHotRequest.SearchHotCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onSearchHotLoaded(DsxSearchHotData data) {
                showHotData(data);
            }
        });
    }

    /**
     * 关键字发生变化
     */
    public void onQueryChanged(String keyword) {
        // The skip flag is checked first, so a pending skip is used up by the next change whatever
        // its value, even when the guard is on. enableHistoryGuard is public static, so one value
        // covers every instance; this class only reads it.
        if (hasUserInput) {
            //用户点击联想词、热搜或历史记录后，临时打断一次
            hasUserInput = false;
            return;
        }
        if (enableHistoryGuard) {
            return;
        }
        // The box still holds the searched words (their text change comes after the search).
        if (keyword.equals(resultKeyword)) {
            return;
        }
        resultKeyword = null;
        if (TextUtils.isEmpty(keyword)) {
            //空词,显示历史数据
            view.switchMode(SearchMode.HISTORY);
        } else {
            //非空输入，查询联想数据
            requestFuzzy(keyword);
        }
    }

    /**
     * 联想词点击，切换到结果Tab
     */
    public void onFuzzyItemClick(SearchFuzzyListItem item) {
        if (item != null) {
            submitKeyword(item.keyword);
        }
    }

    /**
     * 输入回车搜索，直接跳结果页
     */
    public void onSearchSubmit(String keyword) {
        // The box already holds these words, so unlike submitKeyword there is no setKeyword and no
        // skip.
        showResult(keyword);
    }

    /**
     * 历史记录点击，跳转结果Tab
     */
    public void onHistoryItemClick(String keyword) {
        submitKeyword(keyword);
    }

    /**
     * 加载热搜
     */
    public void loadHotData() {
        if (hotRequest != null) {
            hotRequest.searchHot();
        }
    }

    /**
     * 热搜词点击，关键字提交
     */
    public void onHotItemClick(DsxSearchHotItem item) {
        if (item != null) {
            submitKeyword(item.keyword);
        }
    }

    /**
     * 清除历史记录
     */
    public void clearHistory() {
        // Only the in-memory list is cleared; stored history follows at the next saveHistory,
        // which writes the whole list under one preferences key.
        historyList.clear();
        view.showHistory(historyList);
    }

    /**
     * 保存历史搜索记录
     */
    public void saveHistory() {
        //持久化数据
        PrefsUtils.putObject("dsx_search_history_record", historyList);
    }

    /**
     * 初始化缓存数据
     */
    public void loadHistory() {
        // A missing or empty stored value yields an empty list, so showHistory always gets a list.
        ArrayList<String> tmpHistoryList = (ArrayList<String>) PrefsUtils.getObject("dsx_search_history_record");
        historyList.clear();
        if (tmpHistoryList == null || tmpHistoryList.size() == 0) {
            tmpHistoryList = new ArrayList<>();
        }
        historyList.addAll(tmpHistoryList);
        view.showHistory(historyList);
    }

    private void addHistory(String keyword) {
        // Removing first and then inserting at 0 moves a repeat to the front instead of listing it
        // twice. Example: [a, b, c] plus b gives [b, a, c].
        if (historyList.contains(keyword)) {
            historyList.remove(keyword);
        }
        historyList.add(0, keyword);
        view.showHistory(historyList);//更新列表
    }

    /**
     * 输入框内容改成关键字，并搜索
     */
    private void submitKeyword(String keyword) {
        // The flag is set before the box changes, so the text change this causes is skipped once.
        hasUserInput = true;//打断搜索框
        view.setKeyword(keyword);
        showResult(keyword);
    }

    /**
     * 请求联想词网络
     */
    private void requestFuzzy(String keyword) {
        if (fuzzyRequest != null) {
            fuzzyRequest.searchFuzzy(keyword);
        }

    }

    /**
     * 搜索结果切换，切换UI，添加历史记录
     */
    private void showResult(String keyword) {
        // resultKeyword is set here, so the text change for these same words does not bring
        // suggestions back over the results.
        view.clearSearchFocus();
        view.switchMode(SearchMode.RESULT);
        view.setResultKeyword(keyword);
        resultKeyword = keyword;
        addHistory(keyword);
        //埋点
        Bundle bundle = new Bundle();
        bundle.putString("keywords",keyword);
        AnalyticsManager.logEvent("22-1", bundle);
    }

    private void showHotData(DsxSearchHotData data) {
        if (data != null) {
            view.showHotItems(data.list);
        }
    }

    /**
     * Each value names one pane in the screen's switchMode.
     */
    public enum SearchMode {
        FUZZY,
        HISTORY,
        RESULT
    }
}
