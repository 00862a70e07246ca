/*
 * Declares the calls FunctionListPresenter makes on its screen: item access, filter data, totals,
 * paging and refresh state, the filter tab and menu, and the empty and list states.
 */
package com.obrodor.dsx.modules.function.list;

import java.util.ArrayList;

public class FunctionListContract {
    interface ContractView {

        ArrayList getItems();

        void setItems(ArrayList items);

        void setRecyclerFilterData(ArrayList items);

        void setIndustryFilterData(ArrayList items);

        void setTotal(int total);

        void setLoadMoreEnabled(boolean enable);

        void finishRefresh();

        void finishLoadMore();

        void closeFilterMenu();

        void updateFilterTab();

        void showRecycler();

        void showEmpty();
    }
}
