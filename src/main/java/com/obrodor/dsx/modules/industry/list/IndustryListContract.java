/*
 * Declares the screen operations the industry list presenter calls: items, total, refresh and
 * load-more indicators, filter data, tab, menu and empty state.
 */
package com.obrodor.dsx.modules.industry.list;

import java.util.ArrayList;

public class IndustryListContract {
    interface ContractView {
        void setItems(ArrayList items);

        ArrayList getItems();

        void setTotal(int total);

        void hideLoading();

        void enableLoadMore();

        void setHasMore(boolean hasMore);

        void stopRefresh();

        void setFilterData(ArrayList mFilterItems);

        void updateFilterTab();

        void closeMenu();

        void showEmpty();
    }

}
