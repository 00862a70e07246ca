/*
 * Publish-article reply carrying the new article's id in data.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class PubArticleBean extends BaseResponse {
    public PubArticleData data;
}
