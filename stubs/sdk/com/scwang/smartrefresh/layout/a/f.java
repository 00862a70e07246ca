// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has. f is the name the callers use for RefreshFooter.
package com.scwang.smartrefresh.layout.a;

public interface f extends RefreshInternal {

    /** setNoMoreData: true shows that all data is loaded. Returns whether the footer shows it. */
    boolean a(boolean noMoreData);
}
