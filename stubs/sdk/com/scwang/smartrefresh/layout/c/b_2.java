// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has. b_2 is the name the callers use for OnLoadMoreListener, a for onLoadMore.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

public interface b_2 {
    void a(j refreshLayout);
}
