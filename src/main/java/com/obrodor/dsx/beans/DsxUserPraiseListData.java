/*
 * User totals plus the DsxUserPraise entries of one response.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxUserPraiseListData {
    public DsxUserTotals totals;
    public List<DsxUserPraise> list;// 话题列表

}
