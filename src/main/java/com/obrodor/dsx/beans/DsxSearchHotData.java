/*
 * Hot search entries, with the total held as a String rather than an int.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxSearchHotData {
    public String total;
    public ArrayList<DsxSearchHotItem> list;
}
