/*
 * Declares the calls the company list presenter makes on its screen: list display and paging
 * state, end of refresh, filter tab states and menu, filter data setup, and city name.
 */
package com.obrodor.dsx.modules.company.list;

import java.util.ArrayList;

public class CompanyListContract {

    interface View2 {

        void showEmpty();

        void hideLoadMore();

        void setHasMore(boolean hasMore);

        void hideRefreshing();

        void showLoadMore();

        void updateIndustryTab();

        void updateEntryTab();

        void closeMenu();

        void updateCityTab();

        void setFilterData(ArrayList datas);

        void setIndustryData(ArrayList datas);

        void setIndustryInitialValue(ArrayList<String> ids);

        void setCityName(String cityName);

        void showCompanyList(ArrayList companies);

        ArrayList getCompanyList();
    }
}
