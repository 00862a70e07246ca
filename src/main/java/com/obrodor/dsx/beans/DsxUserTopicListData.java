/*
 * User totals plus the DsxUserTopic entries of one response.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxUserTopicListData {
    public DsxUserTotals totals;
    public List<DsxUserTopic> list;// 话题列表

}
