package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

import java.util.List;

public class UploadImageBean extends BaseResponse {
    /** The uploaded images' urls on the server. */
    public List<String> data;
}
