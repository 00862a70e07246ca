// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has: every callback does nothing until overridden.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class SimpleMultiPurposeListener {

    /** onHeaderMoving */
    public void a(RefreshHeader header, boolean isDragging, float percent,
                  int offset, int headerHeight, int maxDragHeight) {
    }

    /** onHeaderReleased: the header was let go far enough, refreshing starts. */
    public void a(RefreshHeader header, int headerHeight, int maxDragHeight) {
    }

    /** onFooterMoving */
    public void a(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight,
                  int maxDragHeight) {
    }

    /** onFooterReleased: the footer was let go far enough, loading more starts. */
    public void a(RefreshFooter footer, int footerHeight, int maxDragHeight) {
    }

    /** onFooterFinish */
    public void a(RefreshFooter footer, boolean success) {
    }
}
