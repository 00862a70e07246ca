package com.obrodor.dsx.beans;

import java.util.ArrayList;

/**
 * Search results: one paged section per kind (total is a numeric string) and, for an exact
 * match, the entity's card.
 */
public class SearchKeywordData {
    public CompanySection company;
    public IndustrySection industry;
    public FunctionSection function;
    public ArticleSection article;
    public DsxCompanyDetailCard company_card;
    public DsxIndustryCard industry_card;
    public DsxFunctionCard function_card;

    public static class CompanySection {
        public String total;
        public ArrayList<DsxCompanyDetailCard> list;
    }

    public static class IndustrySection {
        public String total;
        public ArrayList<DsxIndustryCard> list;
    }

    public static class FunctionSection {
        public String total;
        public ArrayList<DsxFunctionCard> list;
    }

    public static class ArticleSection {
        public String total;
        public ArrayList<DsxArticleCard> list;
    }
}
