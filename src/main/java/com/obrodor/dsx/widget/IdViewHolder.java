/*
 * Caches a row's child views by id, looking each one up once at construction so binding code can
 * skip repeated findViewById calls; ids not found in the container are skipped, so findView
 * returns null for them.
 */
package com.obrodor.dsx.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder
 */
public class IdViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public IdViewHolder(View containerView, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            View view = containerView.findViewById(ids[i]);
            if (view != null) {
                views.put(ids[i], view);
            }
        }
    }

    public View findView(int id) {
        return views.get(id);
    }

}
