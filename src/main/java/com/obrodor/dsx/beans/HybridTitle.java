/*
 * Title bar setup for an H5 page: left and right items.
 */
package com.obrodor.dsx.beans;

public class HybridTitle {
    public HybridTitleItem left;
    public HybridTitleItem right;
}
