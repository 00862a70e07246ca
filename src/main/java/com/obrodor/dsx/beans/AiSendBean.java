/*
 * Response whose data is a bare list of AiItem, not an AiData page.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

import java.util.ArrayList;

public class AiSendBean extends BaseResponse {

    public ArrayList<AiItem> data;
}
