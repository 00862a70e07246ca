/*
 * Total count plus the DsxMsgNewTopicArticle entries carried by DsxMsgNewTopicArticleBean.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxMsgNewTopicArticleData {

    public int total;
    public List<DsxMsgNewTopicArticle> list;

}
