/*
 * Pairs a total count with a list of plain string entries.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxNewFeedsCountData {
    public int total;
    public List<String> list;
}
