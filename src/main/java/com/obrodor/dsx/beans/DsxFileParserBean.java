/*
 * Response wrapper whose data is a DsxFileParserData holder.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxFileParserBean extends BaseResponse {

    public DsxFileParserData data;
}
