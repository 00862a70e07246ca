/*
 * Holds one int total, carried as the payload of DsxUnreadMsgCountBean.
 */
package com.obrodor.dsx.beans;

public class DsxUnreadMsgCountData {
    public int total;
}
