/*
 * Total count plus the DsxRecommendTopic entries of one response.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxRecommendTopicListData {
    public int total;
    public List<DsxRecommendTopic> list;


}
