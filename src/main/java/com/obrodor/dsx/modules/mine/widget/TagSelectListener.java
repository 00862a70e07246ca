/*
 * Callback that receives the DsxRecommendTag a user selects.
 */
package com.obrodor.dsx.modules.mine.widget;

import com.obrodor.dsx.beans.DsxRecommendTag;

public interface TagSelectListener {

    void onTagSelected(DsxRecommendTag selectedTag);
}
