/*
 * Serializable bundle of one UserInfo and its DsxUserTotals counters.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

public class DsxPersonShare implements Serializable{
    private static final long serialVersionUID = -6789403019392728281L;
    public UserInfo info;
    public DsxUserTotals total;

}
