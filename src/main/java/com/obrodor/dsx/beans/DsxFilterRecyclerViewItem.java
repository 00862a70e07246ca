/*
 * Groups a list of DsxFilterItem nodes under a title string.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxFilterRecyclerViewItem {
    public String title;
    public ArrayList<DsxFilterItem> data;
}
