/*
 * Methods the search presenter calls on the screen: fill suggestions, hot searches and history,
 * write a keyword into the box, pass it to the result pages, switch the visible pane and drop
 * input focus.
 */
package com.obrodor.dsx.modules.search;

import com.obrodor.dsx.beans.DsxSearchHotItem;
import com.obrodor.dsx.beans.SearchFuzzyListItem;

import java.util.ArrayList;

public class SearchContract {

    interface SearchView {
        //展示联想数据
        void showFuzzyResult(ArrayList<SearchFuzzyListItem> list, String keyword);

        //将关键字填入输入框
        void setKeyword(String keyword);

        void setResultKeyword(String keyword);

        //展示热搜
        void showHotItems(ArrayList<DsxSearchHotItem> list);

        //展示历史记录
        void showHistory(ArrayList<String> list);

        //切换模式
        void switchMode(SearchPresenter.SearchMode mode);

        //清除焦点
        void clearSearchFocus();
    }
}
