/*
 * Page of DsxIndustryCard entries with an int total.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxIndustryListData {

    public int total;
    public List<DsxIndustryCard> list;
}
