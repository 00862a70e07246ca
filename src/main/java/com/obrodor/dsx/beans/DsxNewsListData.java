/*
 * Total count plus the DsxDetailNews entries of one response.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxNewsListData {
    public int total;
    public List<DsxDetailNews> list;
}
