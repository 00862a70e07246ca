// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has. g is the name the callers use for SimpleMultiPurposeListener: every
// callback does nothing until overridden.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.f;

public class g {

    /** onHeaderMoving */
    public void a(com.scwang.smartrefresh.layout.a.g header, boolean isDragging, float percent,
                  int offset, int headerHeight, int maxDragHeight) {
    }

    /** onHeaderReleased: the header was let go far enough, refreshing starts. */
    public void a(com.scwang.smartrefresh.layout.a.g header, int headerHeight, int maxDragHeight) {
    }

    /** onFooterMoving */
    public void a(f footer, boolean isDragging, float percent, int offset, int footerHeight,
                  int maxDragHeight) {
    }

    /** onFooterReleased: the footer was let go far enough, loading more starts. */
    public void a(f footer, int footerHeight, int maxDragHeight) {
    }

    /** onFooterFinish */
    public void a(f footer, boolean success) {
    }
}
