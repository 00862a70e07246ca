/*
 * Page of DsxFunctionCard entries with an int total.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxFunctionListData {
    public int total;
    public List<DsxFunctionCard> list;
}
