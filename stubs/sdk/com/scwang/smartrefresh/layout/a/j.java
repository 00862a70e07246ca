// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has. j is the name the callers use for RefreshLayout; the single-letter
// members are the names the callers use.
package com.scwang.smartrefresh.layout.a;

public interface j {

    /** setEnableRefresh: whether pulling down refreshes. */
    j c(boolean enabled);

    /** setEnableLoadMore: whether pulling up loads more. */
    j b(boolean enabled);

    /** The same as b, under the library's own name, which some callers use. */
    j setEnableLoadMore(boolean enabled);

    /** setEnableAutoLoadMore: whether reaching the end of the content loads more by itself. */
    j d(boolean enabled);

    /** finishRefresh(delayed): ends refreshing after the delay in ms. */
    j d(int delayed);

    /** finishLoadMore(delayed): ends loading more after the delay in ms. */
    j e(int delayed);

    j finishLoadMore();
}
