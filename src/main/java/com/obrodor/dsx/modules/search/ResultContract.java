/*
 * Callbacks the result presenter uses to draw one search: single headline cards for a company,
 * industry or function, category lists with their total text, and the no-data state.
 */
package com.obrodor.dsx.modules.search;

import com.obrodor.dsx.beans.DsxArticleCard;
import com.obrodor.dsx.beans.DsxCompanyDetailCard;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.beans.DsxIndustryCard;

import java.util.ArrayList;

public class ResultContract {

    interface ResultView {
        //展示公司卡片
        void showCompanyCard(DsxCompanyDetailCard cardData);

        //展示行业卡片
        void showIndustryCard(DsxIndustryCard cardData);

        //展示职能卡片
        void showFunctionCard(DsxFunctionCard cardData);

        //展示公司分类列表
        void showCompanyList(ArrayList<DsxCompanyDetailCard> companyList, String total);

        //展示行业分类列表
        void showIndustryList(ArrayList<DsxIndustryCard> industryList, String total);

        //展示职能分类列表
        void showFunctionList(ArrayList<DsxFunctionCard> functionList, String total);

        //展示文章分类列表
        void showArticleList(ArrayList<DsxArticleCard> articleList, String total);

        /**
         * After each reply, exactly one of showEmpty and hideEmpty is called, after any show
         * calls.
         */
        void showEmpty();

        void hideEmpty();
    }
}
