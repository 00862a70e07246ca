/*
 * User totals plus the DsxUserTopicArticle entries of one response.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxUserTopicArticleListData {
    public DsxUserTotals totals;
    public List<DsxUserTopicArticle> list;// 文章列表
}
