// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has. g is the name the callers use for RefreshHeader.
package com.scwang.smartrefresh.layout.a;

public interface g extends RefreshInternal {
}
