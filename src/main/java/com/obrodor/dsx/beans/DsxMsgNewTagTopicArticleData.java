/*
 * Pairs a total count with the DsxMsgNewTagTopicArticle items of one response.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxMsgNewTagTopicArticleData {

    public int total;
    public List<DsxMsgNewTagTopicArticle> list;

}
