/*
 * Holds a list of DsxMessageUser entries with no total.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxLikeListData {
    public List<DsxMessageUser> list;
}
