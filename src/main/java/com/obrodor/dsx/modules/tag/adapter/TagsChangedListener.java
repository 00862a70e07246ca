/*
 * Callback that receives the current list of selected tags after it changes.
 */
package com.obrodor.dsx.modules.tag.adapter;

import com.obrodor.dsx.beans.DsxTag;

import java.util.ArrayList;

/**
 * 标签变化时的回调
 */
public interface TagsChangedListener {
    void onTagsChanged(ArrayList<DsxTag> selectedTags);
}
