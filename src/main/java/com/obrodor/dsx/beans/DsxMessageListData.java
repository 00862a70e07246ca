package com.obrodor.dsx.beans;

import java.util.List;

/**
 * Page of DsxMessage entries with an int total.
 */
public class DsxMessageListData {
    public int total;
    public List<DsxMessage> list;
}
