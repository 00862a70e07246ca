/*
 * Builds Volley JSON requests for the profile screens: a paged industry list, a random avatar and
 * a random name. Each method passes the shared base URL, an endpoint path, a body and the
 * listeners to JsonRequest.newJsonRequest. The request is returned unqueued, and the plain Volley
 * listeners get the parsed bean without any business-code check.
 */
package com.obrodor.dsx.api;

import com.android.volley.Response;
import com.obrodor.dsx.beans.DsxIndustryListBean;
import com.obrodor.dsx.beans.DsxModifyAvatarListBean;
import com.obrodor.dsx.beans.DsxModifyNicknameListBean;
import com.obrodor.lib.model.JsonRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于个人资料页面的API接口
 */
public class ProfileApi {

    /**
     * 获取行业列表
     */
    public static JsonRequest<DsxIndustryListBean> getIndustryList(int page, int page_size,
                                                                   List<String> parent_ids,
                                                                   Response.Listener<DsxIndustryListBean> listener,
                                                                   Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("page", page);
            postData.put("page_size", page_size);
            JSONArray jsonArray = new JSONArray();
            // Missing or empty parent IDs become ["0"], e.g. null gives parent_ids ["0"]. This
            // follows the same rule as DsxApi.getFunctionList.
            if (parent_ids != null && parent_ids.size() > 0) {
                for (String str : parent_ids) {
                    jsonArray.put(str);
                }
            } else {
                jsonArray.put("0");
            }
            postData.put("parent_ids", jsonArray);
        } catch (JSONException e) {
            // Keys and value types are fixed, so this handler exists only for the checked
            // exception and would send a partly filled body.
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "industry/getList", postData, listener, errorListener, DsxIndustryListBean.class);
    }

    /**
     * 获取随机头像
     */
    public static JsonRequest<DsxModifyAvatarListBean> getRandAvatar(
            Response.Listener<DsxModifyAvatarListBean> listener,
            Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        // No body is passed here (null, not an empty JSONObject), so newJsonRequest decides what
        // gets sent.
        return JsonRequest.newJsonRequest(url, "user/getRandAvatar", null, listener, errorListener, DsxModifyAvatarListBean.class);
    }

    /**
     * 获取随机用户名
     */
    public static JsonRequest<DsxModifyNicknameListBean> getRandName(
            Response.Listener<DsxModifyNicknameListBean> listener,
            Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        return JsonRequest.newJsonRequest(url, "user/getRandName", null, listener, errorListener, DsxModifyNicknameListBean.class);
    }

}
