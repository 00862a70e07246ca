/*
 * Keyword search reply; data holds the sectioned results and cards.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class SearchKeywordBean extends BaseResponse {
    public SearchKeywordData data;
}
