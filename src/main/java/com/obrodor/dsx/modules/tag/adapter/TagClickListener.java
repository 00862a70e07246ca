/*
 * Callback for a tap on one tag, receiving the tag and the view that was tapped.
 */
package com.obrodor.dsx.modules.tag.adapter;

import android.view.View;

import com.obrodor.dsx.beans.DsxTag;

/**
 *
 * 点击标签
 */
public interface TagClickListener {
    void onTagClick(DsxTag tag, View v);
}
