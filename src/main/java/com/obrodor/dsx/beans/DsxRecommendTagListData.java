/*
 * Total count plus the DsxRecommendTag entries of one response.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxRecommendTagListData {
    public int total;
    public List<DsxRecommendTag> list;
}
