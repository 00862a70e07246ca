// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has: the layout as its headers and footers see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Whether pulling down refreshes. */
    RefreshLayout setEnableRefresh(boolean enabled);

    /** Whether pulling up loads more. */
    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Whether reaching the end of the content loads more by itself. */
    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    /** Ends refreshing after the delay in ms. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends loading more after the delay in ms. */
    RefreshLayout finishLoadMore(int delayed);

    RefreshLayout finishLoadMore();
}
