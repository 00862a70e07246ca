/*
 * Response whose data is the top-level list of DsxFilterItem nodes.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

import java.util.ArrayList;

public class DsxFilterBean extends BaseResponse {
    public ArrayList<DsxFilterItem> data;
}
