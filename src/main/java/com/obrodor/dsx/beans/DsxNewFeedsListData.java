/*
 * Total count plus a list of DsxTopicArticle feed entries.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxNewFeedsListData {
    public int total;
    public List<DsxTopicArticle> list;
}
