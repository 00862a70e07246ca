package com.obrodor.dsx.beans;

import java.util.List;

/**
 * DsxUserTotals plus the list of followed DsxFollowTopic entries.
 */
public class DsxMineFollowTopicData {
    public DsxUserTotals totals;
    public List<DsxFollowTopic> list;
}
