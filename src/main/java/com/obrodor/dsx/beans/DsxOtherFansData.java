/*
 * Total count and an ArrayList of DsxOtherFansItem rows.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxOtherFansData {
    public int total;
    public ArrayList<DsxOtherFansItem> list;

}
