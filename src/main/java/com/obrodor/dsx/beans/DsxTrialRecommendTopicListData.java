/*
 * Total count plus the DsxTrialRecommendTopic entries of one response.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxTrialRecommendTopicListData {
    public int total;
    public List<DsxTrialRecommendTopic> list;
}
