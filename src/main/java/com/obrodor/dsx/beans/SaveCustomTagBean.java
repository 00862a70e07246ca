/*
 * Reply to saving a custom tag; data is the saved tag.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class SaveCustomTagBean extends BaseResponse {
    public DsxTag data;
}
