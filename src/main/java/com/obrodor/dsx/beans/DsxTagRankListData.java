/*
 * Total count plus the DsxRank entries of one response.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxTagRankListData {
    public int total;
    public List<DsxRank> list;
}
