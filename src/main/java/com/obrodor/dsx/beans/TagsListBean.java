/*
 * Tag list reply; data is the list of tags itself.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

import java.util.ArrayList;

public class TagsListBean extends BaseResponse {
    public ArrayList<DsxTag> data;
}
