package com.obrodor.dsx.beans;

/**
 * Tab entry pairing a title with an int type and an int count.
 */
public class DsxMineTabModel {
    public String title;
    public int    type;
    public int    count;
}
