package com.obrodor.lib.widget.swipemenu;

import android.widget.LinearLayout;

/**
 * Builds the menu that a left swipe reveals on a row of a SwipeMenuListView: each child added to
 * the horizontal menu layout is one menu item, numbered from 0 in order of adding.
 */
public interface SwipeMenuCreator {
    void create(LinearLayout menu, int position);
}
