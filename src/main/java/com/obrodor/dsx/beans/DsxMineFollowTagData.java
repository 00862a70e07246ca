package com.obrodor.dsx.beans;

import java.util.List;

/**
 * DsxUserTotals plus the list of followed DsxFollowTag entries.
 */
public class DsxMineFollowTagData {
    public DsxUserTotals totals;
    public List<DsxFollowTag> list;
}
