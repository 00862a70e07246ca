/*
 * Defines the view callbacks the search result presenter uses to read and replace items, control
 * paging and toggle the empty state.
 */
package com.obrodor.dsx.modules.search;

import java.util.ArrayList;

public class SearchResultContract {

    interface ResultView {

        ArrayList getItems();

        void setItems(final ArrayList list);

        void setHasMore(boolean isMore);

        void finishRefresh();

        void finishLoadMore();

        void hideEmpty();

        void showEmpty();
    }
}
