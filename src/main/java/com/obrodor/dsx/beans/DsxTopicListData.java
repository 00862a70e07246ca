/*
 * Topic list under one DsxTag, with a total and the DsxTopicArticle entries.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxTopicListData {
    public DsxTag tag;
    public int total;
    public List<DsxTopicArticle> list;

}
