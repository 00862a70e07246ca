package com.obrodor.dsx.beans;

/**
 * One side of an H5 page's title bar: a text or an image, and the action to call on a tap.
 */
public class HybridTitleItem {
    public String text;
    public String image;
    public String action;
}
