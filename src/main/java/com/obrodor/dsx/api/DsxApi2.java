/*
 * Builds Volley request objects for a remote JSON API. Most static methods pack their arguments
 * into a JSONObject, or pass null when they take none. They hand that object, a path under
 * ApiUrls.appUrl, the caller's listeners and the bean class for the reply to
 * JsonRequest.newJsonRequest, and return the result. The two upload methods instead assemble a
 * multipart/form-data body by hand, byte array by byte array, and pass it to
 * JsonRequest.newBytesRequest. That body uses a random boundary written into both the Content-Type
 * header and the body. No state is kept between calls, so the methods can be called in any order
 * and from any caller that holds the two listeners.
 */
package com.obrodor.dsx.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.obrodor.dsx.beans.DsxCompanyDetailInfoBean;
import com.obrodor.dsx.beans.DsxFileParserBean;
import com.obrodor.dsx.beans.DsxFollowTopicRecommendBean;
import com.obrodor.dsx.beans.DsxFunctionDetailBean;
import com.obrodor.dsx.beans.DsxFunctionSalaryBean;
import com.obrodor.dsx.beans.DsxHomeTagListBean;
import com.obrodor.dsx.beans.DsxIndustryDetailBean;
import com.obrodor.dsx.beans.DsxLikeListBean;
import com.obrodor.dsx.beans.DsxMessageListBean;
import com.obrodor.dsx.beans.DsxMineFollowTagBean;
import com.obrodor.dsx.beans.DsxMineFollowTopicBean;
import com.obrodor.dsx.beans.DsxMsgNewTagTopicArticleBean;
import com.obrodor.dsx.beans.DsxMsgNewTopicArticleBean;
import com.obrodor.dsx.beans.DsxNewFeedsCountBean;
import com.obrodor.dsx.beans.DsxNewFeedsListBean;
import com.obrodor.dsx.beans.DsxNewsListBean;
import com.obrodor.dsx.beans.DsxPraiseOperationBean;
import com.obrodor.dsx.beans.DsxTagRankListBean;
import com.obrodor.dsx.beans.DsxTopicListResultBean;
import com.obrodor.dsx.beans.DsxTrialHistoryBean;
import com.obrodor.dsx.beans.DsxTrialRecommendTopicListBean;
import com.obrodor.dsx.beans.DsxUnreadMsgCountBean;
import com.obrodor.dsx.beans.DsxUpdateBean;
import com.obrodor.dsx.beans.DsxUserInfoBean;
import com.obrodor.lib.collection.MapFactory;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.dsx.util.DsxUtils;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static factory methods and no fields; it is package-private, so only code in
 * com.obrodor.dsx.api can call these methods directly.
 */
class DsxApi2 {
    /**
     * Takes no arguments, so null is passed in place of a JSON body; every parameterless call
     * below follows the same pattern with its own path and bean class.
     */
    public static JsonRequest<DsxHomeTagListBean> getTagNav(Response.Listener<DsxHomeTagListBean> listener,
                                                            Response.ErrorListener errorListener) {
        return JsonRequest.newJsonRequest(ApiUrls.appUrl, "tag/nav",
                null, listener, errorListener, DsxHomeTagListBean.class);
    }

    /**
     * page_size arrives as a String but page as an int, so the body holds a quoted page_size and a
     * numeric page, e.g. {"page":2,"page_size":"20"}, while most other list calls here send
     * page_size as a number.
     */
    public static JsonRequest<DsxTopicListResultBean> getHotArticleList(String page_size, int page,
                                                                        Response.Listener<DsxTopicListResultBean> listener,
                                                                        Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "Article/getHotList",
                params, listener, errorListener, DsxTopicListResultBean.class);
    }

    /**
     * type and page_size pass through unchanged as strings; if tag_id or type is null, Android's
     * JSONObject.put removes the key instead of storing null, so the server then receives no such
     * field.
     */
    public static JsonRequest<DsxTopicListResultBean> getArticlesByTagId(String tag_id, String type,
                                                   int page, String page_size,
                                                   Response.Listener<DsxTopicListResultBean> listener,
                                                   Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("tag_id", tag_id);
            params.put("type", type);
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "Article/getArticleByTagId",
                    params, listener, errorListener, DsxTopicListResultBean.class);
    }

    /**
     * status goes out as an int next to the article id; its meaning is decided by the server, and
     * the reply is read as DsxPraiseOperationBean.
     */
    public static JsonRequest<DsxPraiseOperationBean> savePraise(String id, int status,
                                        Response.Listener<DsxPraiseOperationBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "article/savePraise",
                        params, listener, errorListener, DsxPraiseOperationBean.class);
    }

    public static JsonRequest<DsxUserInfoBean> getUserInfo(String uuid,
                                                           Response.Listener<DsxUserInfoBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        // params stays null when AndroidUtils.isEmptyOrNull is true for uuid, so the call then
        // carries no body object at all rather than an empty one; otherwise the body is just
        // {"uuid": uuid}.
        JSONObject params = null;
        if (!AndroidUtils.isEmptyOrNull((CharSequence) uuid)) {
            params = new JSONObject();
            try {
                params.put("uuid", uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return JsonRequest.newJsonRequest(url, "User/getUserInfo",
                params, listener, errorListener, DsxUserInfoBean.class);
    }

    /**
     * Both page and page_size are ints here, so they go out as JSON numbers, e.g.
     * {"page":1,"page_size":20}.
     */
    public static JsonRequest<DsxMessageListBean> getNoticeList(int page, int page_size,
                                                   Response.Listener<DsxMessageListBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "notice/getList",
                            params, listener, errorListener, DsxMessageListBean.class);
    }

    /**
     * Sends notice_id plus paging keys, the same three keys as getFansList and
     * getNoticeArticleList; only the path and the reply bean differ.
     */
    public static JsonRequest<DsxLikeListBean> getNoticePraiseList(String notice_id, int page, int page_size,
                                                      Response.Listener<DsxLikeListBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("notice_id", notice_id);
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "notice/getPraise",
                params, listener, errorListener, DsxLikeListBean.class);
    }

    /**
     * No arguments, so the request carries a null body and differs from the unread-count call only
     * in path and bean class.
     */
    public static JsonRequest<DsxUpdateBean> getLastVersion(Response.Listener<DsxUpdateBean> listener,
                                                            Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        return JsonRequest.newJsonRequest(url, "tool/getLastVersion",
                null, listener, errorListener, DsxUpdateBean.class);
    }

    public static JsonRequest<DsxUnreadMsgCountBean> getUnreadMsgCount(Response.Listener<DsxUnreadMsgCountBean> listener,
                                                                       Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        return JsonRequest.newJsonRequest(url, "notice/getTotal",
                null, listener, errorListener, DsxUnreadMsgCountBean.class);
    }

    /**
     * Same notice_id, page and page_size body as getNoticePraiseList, sent to notice/getFans and
     * read into the same DsxLikeListBean class.
     */
    public static JsonRequest<DsxLikeListBean> getFansList(String notice_id, int page, int page_size,
                                                      Response.Listener<DsxLikeListBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("notice_id", notice_id);
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "notice/getFans",
                params, listener, errorListener, DsxLikeListBean.class);
    }

    /**
     * Shares the path notice/getArticle and the three keys with getNoticeTopicArticleList; only
     * the reply bean class differs, so the caller picks the reply shape by picking the method.
     */
    public static JsonRequest<DsxMsgNewTagTopicArticleBean> getNoticeArticleList(String notice_id, int page, int page_size,
                                                    Response.Listener<DsxMsgNewTagTopicArticleBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("notice_id", notice_id);
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "notice/getArticle",
                params, listener, errorListener, DsxMsgNewTagTopicArticleBean.class);
    }

    /**
     * Identical request to getNoticeArticleList apart from the bean, DsxMsgNewTopicArticleBean,
     * used for the reply.
     */
    public static JsonRequest<DsxMsgNewTopicArticleBean> getNoticeTopicArticleList(String notice_id, int page, int page_size,
                                                    Response.Listener<DsxMsgNewTopicArticleBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("notice_id", notice_id);
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "notice/getArticle",
                params, listener, errorListener, DsxMsgNewTopicArticleBean.class);
    }

    public static JsonRequest<DsxMineFollowTopicBean> getFollowTopicList(String uuid, int page, int page_size,
                                                                  Response.Listener<DsxMineFollowTopicBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            // TextUtils.isEmpty is true for both null and "", so in either case the uuid key is
            // left out and only page and page_size are sent.
            if (!TextUtils.isEmpty(uuid))
                params.put("uuid", uuid);
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "My/getFollowTopicList",
                params, listener, errorListener, DsxMineFollowTopicBean.class);
    }

    /**
     * Applies the same empty-uuid rule as getFollowTopicList, against My/getFollowTagList, with
     * the reply read into DsxMineFollowTagBean.
     */
    public static JsonRequest<DsxMineFollowTagBean> getFollowTagList(String uuid, int page, int page_size,
                                                                        Response.Listener<DsxMineFollowTagBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uuid))
                params.put("uuid", uuid);
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "My/getFollowTagList",
                params, listener, errorListener, DsxMineFollowTagBean.class);
    }

    /**
     * cancel goes out as given next to topic_id; the reply is read only as a BaseResponse, with no
     * bean-specific fields.
     */
    public static JsonRequest<BaseResponse> followTopic(String topic_id, int cancel,
                                                                 Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("topic_id", topic_id);
            params.put("cancel", cancel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "topic/follow",
                params, listener, errorListener, BaseResponse.class);
    }

    public static JsonRequest<BaseResponse> followTag(String tag_id, int type, int cancel,
                                                        Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("tag_id", tag_id);
            // The type argument is sent under the key tag_type, not type, unlike
            // getArticlesByTagId, which sends its own type argument under type.
            params.put("tag_type", type);
            params.put("cancel", cancel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "tag/follow",
                params, listener, errorListener, BaseResponse.class);
    }

    public static JsonRequest<DsxNewFeedsCountBean> getNewFeedsCount(Response.Listener<DsxNewFeedsCountBean> listener,
                                                                     Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        // The reply is read into a count bean, but the path is My/getNewTrendsList; no paging keys
        // are sent.
        return JsonRequest.newJsonRequest(url, "My/getNewTrendsList",
                null, listener, errorListener, DsxNewFeedsCountBean.class);
    }

    /**
     * Pages the trends list with numeric page and page_size; compare getNewFeedsCount, which takes
     * no paging.
     */
    public static JsonRequest<DsxNewFeedsListBean> getTrendsList(int page, int page_size,
                                                     Response.Listener<DsxNewFeedsListBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "My/getTrendsList",
                params, listener, errorListener, DsxNewFeedsListBean.class);
    }

    public static JsonRequest<DsxFollowTopicRecommendBean> getHotTopicList(Response.Listener<DsxFollowTopicRecommendBean> listener,
                                                                         Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        // Parameterless call with a null body, read into DsxFollowTopicRecommendBean.
        return JsonRequest.newJsonRequest(url, "Topic/getHotList",
                null, listener, errorListener, DsxFollowTopicRecommendBean.class);
    }

    /**
     * reg_id is the only key; if it is null, put drops it and an empty object {} is sent instead
     * of a null body.
     */
    public static JsonRequest<BaseResponse> registerUser(String reg_id, Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("reg_id", reg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "user/registration",
                params, listener, errorListener, BaseResponse.class);
    }

    public static JsonRequest<DsxTrialRecommendTopicListBean> getRecommendTopicList(Response.Listener<DsxTrialRecommendTopicListBean> listener,
                                                                                    Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        // Parameterless call under the delivery/ paths, like the history and parser calls below.
        return JsonRequest.newJsonRequest(url, "delivery/getRecommendTopicList",
                null, listener, errorListener, DsxTrialRecommendTopicListBean.class);
    }

    /**
     * Pages the delivery history with numeric page and page_size, read into DsxTrialHistoryBean.
     */
    public static JsonRequest<DsxTrialHistoryBean> getTrialHistory(int page, int page_size,
                                                    Response.Listener<DsxTrialHistoryBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "delivery/getList",
                params, listener, errorListener, DsxTrialHistoryBean.class);
    }

    /**
     * Builds one multipart body from parallel arrays, where fileName[i] names fileData[i];
     * fileName must have at least fileData.length entries or the loop throws
     * ArrayIndexOutOfBoundsException. jd picks both the path, delivery/jdParser or
     * delivery/cvParser, and each part's Content-Type. Unlike the JSON calls, the path is joined
     * onto ApiUrls.appUrl here and the full URL goes to newBytesRequest.
     */
    public static JsonRequest<DsxFileParserBean> uploadFileForParsing(byte[][] fileData, String[] fileName,
                                                              boolean jd, Response.Listener<DsxFileParserBean> listener, Response.ErrorListener errorListener) {
        // A fresh UUID per call gives a 36-character boundary; the header, the line before every
        // part and the closing line must all use this one value for the parts to be found.
        String BOUNDARY = UUID.randomUUID().toString(); //boundary
        String url;
        if (jd) {
            url = ApiUrls.appUrl + "delivery/jdParser";
        } else {
            url = ApiUrls.appUrl + "delivery/cvParser";
        }
        Map<String , String > headers = MapFactory.create();
        headers.put("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        //将上传的byte[]数据进行处理
        //循环时的临时变量
        byte[] body;
        // Each part is first built into its own array, because the total size is only known once
        // every header has been encoded; bodyLen sums them for the single final allocation.
        byte[][] bodys = new byte[fileData.length][];
        //记录处理完成之后总长度
        int bodyLen = 0;

        for (int i = 0; i < fileData.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append("--"); //此处的分隔符要与请求头中的保持一致
            sb.append(BOUNDARY);
            sb.append("\r\n");
            // The file name fills both the form field name and filename, placed inside double
            // quotes exactly as given, with no escaping.
            sb.append("Content-Disposition: form-data; name=\"" + fileName[i] + "\"; filename=\""
                    + fileName[i] + "\""
                    + "\r\n");
            // JD uploads are always labelled image/jpeg, whatever the name; CV uploads use
            // application/ followed by whatever DsxUtils.getDocMimeType returns for the name.
            if (jd) {
                sb.append("Content-Type: image/jpeg" + "\r\n");
            } else {
                sb.append("Content-Type: application/" + DsxUtils.getDocMimeType(fileName[i]) + "\r\n");
            }
            // This empty line ends the part headers; the file bytes start right after it.
            sb.append("\r\n");
            // getBytes uses the platform default charset, and all lengths are taken after
            // encoding, so non-ASCII names change only the byte counts, not the layout.
            byte[] headBuf = sb.toString().getBytes();
            byte[] bodyBuf = fileData[i];
            // The trailing CRLF ends the part's data so that the next boundary line, or the
            // closing line, starts on its own line.
            byte[] footBuf = ("\r\n").getBytes();
            body = new byte[headBuf.length + bodyBuf.length + footBuf.length];
            System.arraycopy(headBuf, 0, body, 0, headBuf.length);
            System.arraycopy(bodyBuf, 0, body, headBuf.length, bodyBuf.length);
            System.arraycopy(footBuf, 0, body, headBuf.length + bodyBuf.length, footBuf.length);
            bodyLen += body.length;
            bodys[i] = body;
        }
        //请求的结尾
        final String endline = "--" + BOUNDARY + "--\r\n";
        // The closing line adds two dashes after the boundary and is 2+36+2+2=42 bytes, so the
        // one-file example totals 1134+42=1176; with an empty fileData array the whole body is
        // only this line.
        body = endline.getBytes();
        byte[] finalBodys = new byte[bodyLen + body.length];
        //循环将数据重新加入到finalBodys
        int loc = 0;
        // Copies the parts in array order, so part i lands at the summed lengths of parts 0..i-1,
        // and loc finishes at bodyLen, exactly where the closing line is copied next.
        for (int i = 0; i < bodys.length; i++) {
            byte[] temp = bodys[i];
            System.arraycopy(temp, 0, finalBodys, loc, temp.length);
            loc += temp.length;
        }
        //将结尾的也加进去
        System.arraycopy(body, 0, finalBodys, loc, body.length);

        // The boundary reaches the server only through the headers map, so it must travel with the
        // body; the reply is read as DsxFileParserBean.
        return JsonRequest.newBytesRequest(url, finalBodys,
                listener, errorListener, headers, DsxFileParserBean.class);
    }

    /**
     * Sends one multipart part built from all of fileBytes to Monitor/uploadMobileLog under
     * ApiUrls.adminUrl rather than appUrl, with the same random-boundary scheme as
     * uploadFileForParsing.
     */
    public static JsonRequest<BaseResponse> uploadMobileLog(byte[] fileBytes, Response.Listener<BaseResponse> listener,
                                              Response.ErrorListener errorListener) {
        String BOUNDARY = UUID.randomUUID().toString(); //boundary
        String url = ApiUrls.adminUrl + "Monitor/uploadMobileLog";
        Map<String , String > headers = MapFactory.create();
        headers.put("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        //将上传的byte[]数据进行处理
        byte[] body;
        byte[] bodys;
        StringBuffer sb = new StringBuffer();
        sb.append("--"); //此处的分隔符要与请求头中的保持一致
        sb.append(BOUNDARY);
        sb.append("\r\n");
        // The field name and file name are fixed literals, not taken from the bytes; the filename
        // literal is "log " exactly as written.
        sb.append("Content-Disposition: form-data; name=\"" + "log" + "\"; filename=\""
                + "log " + "\""
                + "\r\n");
        // The part is labelled as generic binary data whatever fileBytes holds, unlike the
        // per-name types used for CV uploads.
        sb.append("Content-Type: " + "application/octet-stream; charset=UTF-8" + "\r\n");
        sb.append("\r\n");
        byte[] headBuf = sb.toString().getBytes();
        byte[] bodyBuf = fileBytes;
        // No CRLF is appended after the data here; it is instead the first two bytes of the
        // closing line, which gives the same layout on the wire as the parser upload.
        body = new byte[headBuf.length + bodyBuf.length];
        System.arraycopy(headBuf, 0, body, 0, headBuf.length);
        System.arraycopy(bodyBuf, 0, body, headBuf.length, bodyBuf.length);

        //请求的结尾
        final String endline = "\r\n--" + BOUNDARY + "--\r\n";
        byte[] end = endline.getBytes();
        bodys = new byte[body.length + end.length];
        // Only two pieces are joined here, so loc is simply body.length by the time the closing
        // line is copied.
        int loc = 0;
        System.arraycopy(body, 0, bodys, loc, body.length);
        loc += body.length;
        //将结尾的也加进去
        System.arraycopy(end, 0, bodys, loc, end.length);
        return JsonRequest.newBytesRequest(url, bodys,
                listener, errorListener, headers, BaseResponse.class);
    }

    /**
     * The company, industry and functions detail calls all send the same tag_id and tag_type pair,
     * both as strings; only the path and reply bean differ.
     */
    public static JsonRequest<DsxCompanyDetailInfoBean> getCompanyDetail(String tag_id, String tag_type,
                                                                 Response.Listener<DsxCompanyDetailInfoBean> listener,
                                                                 Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("tag_id", tag_id);
            params.put("tag_type", tag_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "company/getDetail",
                    params, listener, errorListener, DsxCompanyDetailInfoBean.class);
    }

    /**
     * Same body as getCompanyDetail, sent to industry/getDetail and read into
     * DsxIndustryDetailBean.
     */
    public static JsonRequest<DsxIndustryDetailBean> getIndustryDetail(String tag_id, String tag_type,
                                                                 Response.Listener<DsxIndustryDetailBean> listener,
                                                                 Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("tag_id", tag_id);
            params.put("tag_type", tag_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "industry/getDetail",
                params, listener, errorListener, DsxIndustryDetailBean.class);
    }

    /**
     * Same body again, sent to functions/getDetail; the salary call below shares the functions/
     * prefix but not the keys.
     */
    public static JsonRequest<DsxFunctionDetailBean> getFunctionDetail(String tag_id, String tag_type,
                                                                 Response.Listener<DsxFunctionDetailBean> listener,
                                                                 Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("tag_id", tag_id);
            params.put("tag_type", tag_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "functions/getDetail",
                params, listener, errorListener, DsxFunctionDetailBean.class);
    }

    /**
     * city_id takes the place of tag_type here, and both ids are sent as strings; a null city_id
     * drops that key.
     */
    public static JsonRequest<DsxFunctionSalaryBean> getFunctionSalary(String tag_id, String city_id,
                                                                 Response.Listener<DsxFunctionSalaryBean> listener,
                                                                 Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("tag_id", tag_id);
            params.put("city_id", city_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "functions/salary",
                params, listener, errorListener, DsxFunctionSalaryBean.class);
    }

    /**
     * The only key is tag_id, sent to rank/getRanksById with no paging.
     */
    public static JsonRequest<DsxTagRankListBean> getRankList(String tag_id,
                                                              Response.Listener<DsxTagRankListBean> listener,
                                                              Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("tag_id", tag_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "rank/getRanksById",
                params, listener, errorListener, DsxTagRankListBean.class);
    }

    /**
     * Combines tag_id with numeric paging keys, e.g. {"tag_id":"7","page":1,"page_size":20}, and
     * reads the reply as DsxNewsListBean.
     */
    public static JsonRequest<DsxNewsListBean> getNewsList(String tag_id, int page, int page_size,
                                                                 Response.Listener<DsxNewsListBean> listener,
                                                                 Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject params = new JSONObject();
        try {
            params.put("tag_id", tag_id);
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonRequest.newJsonRequest(url, "news/getList",
                params, listener, errorListener, DsxNewsListBean.class);
    }
}
