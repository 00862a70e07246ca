// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has: the footer shown below the content.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {

    /** True shows that all data is loaded. Returns whether the footer shows it. */
    boolean setNoMoreData(boolean noMoreData);
}
