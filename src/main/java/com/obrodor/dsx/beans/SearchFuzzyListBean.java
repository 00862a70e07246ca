/*
 * Fuzzy search reply; data wraps the list of suggested keywords.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class SearchFuzzyListBean extends BaseResponse {
    public SearchFuzzyListData data;
}
