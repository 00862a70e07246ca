/*
 * Response wrapper whose data is a single DsxArticleDetail.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxArticleDetailResultBean extends BaseResponse{
    public DsxArticleDetail data;
}
