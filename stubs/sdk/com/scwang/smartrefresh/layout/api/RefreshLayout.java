// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has: the layout as its headers and footers see it. The single-letter members
// are the names the callers use.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** setEnableRefresh: whether pulling down refreshes. */
    RefreshLayout c(boolean enabled);

    /** setEnableLoadMore: whether pulling up loads more. */
    RefreshLayout b(boolean enabled);

    /** The same as b, under the library's own name, which some callers use. */
    RefreshLayout setEnableLoadMore(boolean enabled);

    /** setEnableAutoLoadMore: whether reaching the end of the content loads more by itself. */
    RefreshLayout d(boolean enabled);

    /** finishRefresh(delayed): ends refreshing after the delay in ms. */
    RefreshLayout d(int delayed);

    /** finishLoadMore(delayed): ends loading more after the delay in ms. */
    RefreshLayout e(int delayed);

    RefreshLayout finishLoadMore();
}
