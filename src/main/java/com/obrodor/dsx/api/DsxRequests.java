/*
 * Builds JsonRequest objects for the app's server API. Each public static factory starts from
 * ApiUrls.appUrl, names an endpoint path in a method string, and fills a JSONObject with
 * parameters. It then passes url, method, data, both listeners and the bean class for parsing the
 * response to JsonRequest.create. Optional values are usually left out of the body rather than
 * sent empty. A JSONException from put is caught and printed, so a request is still returned with
 * whatever keys were added before it. uploadArticleImage differs: it assembles a multipart body by
 * hand and passes the full URL to createMultipart.
 */
package com.obrodor.dsx.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.obrodor.dsx.api.presenter.ConversationPresenter;
import com.obrodor.dsx.beans.AiBean;
import com.obrodor.dsx.beans.AiSendBean;
import com.obrodor.dsx.beans.ConversationBean;
import com.obrodor.dsx.beans.ConversationResultBean;
import com.obrodor.dsx.beans.DsxCompanyListBean;
import com.obrodor.dsx.beans.DsxFilterBean;
import com.obrodor.dsx.beans.DsxSearchHotBean;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.PubArticleBean;
import com.obrodor.dsx.beans.PubTopicBean;
import com.obrodor.dsx.beans.SaveCustomTagBean;
import com.obrodor.dsx.beans.SearchFuzzyListBean;
import com.obrodor.dsx.beans.SearchKeywordBean;
import com.obrodor.dsx.beans.ShareBean;
import com.obrodor.dsx.beans.TagsListBean;
import com.obrodor.dsx.beans.UploadImageBean;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.MapFactory;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; each factory builds its own JSONObject, so calls do not affect one another.
 */
public class DsxRequests {

    /**
     * 发文接口
     */
    public static JsonRequest<PubTopicBean> releaseTopic(String title, String content,
                                                         String topicId,
                                                         Response.Listener<PubTopicBean> listener, Response.ErrorListener errorListener) {
        // Only the base URL goes here; the endpoint is passed separately as method, unlike
        // uploadArticleImage, which joins the two into one URL.
        String url = ApiUrls.appUrl;
        String method = "Topic/releaseTopic";
        JSONObject data = new JSONObject();
        try {
            // title is put unconditionally; with org.json, putting a null value removes the key,
            // so a null title produces a body without "title" rather than an explicit null.
            data.put("title", title);
            // Optional keys are added only when isEmptyOrNull returns false, so the server sees
            // them absent instead of blank.
            if (!AndroidUtils.isEmptyOrNull(content)) {
                data.put("content", content);
            }
            if (!AndroidUtils.isEmptyOrNull(topicId)) {
                data.put("topic_id", topicId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, PubTopicBean.class);
    }

    /**
     * 发表文章
     *
     * @param topicId 话题ID
     * @param content 编辑的内容(发布时需传)
     * @param images  图片集合(发布时传)
     */
    public static JsonRequest<PubArticleBean> releaseArticle(String topicId, String content,
                                                             List<String> images, List<DsxTag> tags, String articleId,
                                                             Response.Listener<PubArticleBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "Article/releaseArticle";
        JSONObject data = new JSONObject();
        try {
            // topic_id is always sent, while article_id below is added only when it is non-empty.
            data.put("topic_id", topicId);
            if (!AndroidUtils.isEmptyOrNull(articleId)) {
                data.put("article_id", articleId);
            }
            if (!AndroidUtils.isEmptyOrNull(content)) {
                data.put("content", content);
            }
            // A null or empty image list leaves out the "images" key entirely instead of sending
            // an empty array; otherwise strings go in list order, e.g. ["a.jpg","b.jpg"].
            if (images != null && images.size() > 0) {
                JSONArray array = new JSONArray();
                for (String s : images) {
                    array.put(s);
                }
                data.put("images", array);
            }
            // Each DsxTag is reduced to an object holding only tag_id and type, e.g.
            // {"tag_id":..., "type":...}; any other fields on the tag are not sent.
            if (tags != null && tags.size() > 0) {
                JSONArray array = new JSONArray();
                for (DsxTag tag : tags) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tag_id", tag.tag_id);
                    jsonObject.put("type", tag.type);
                    array.put(jsonObject);
                }
                data.put("tags", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, PubArticleBean.class);
    }

    /**
     * 上传图片
     */
    public static JsonRequest<UploadImageBean> uploadArticleImage(File file, byte[] bytes,
                                                                  Response.Listener<UploadImageBean> listener, Response.ErrorListener errorListener) {
        // file supplies only the name used in the log and in Content-Disposition; the uploaded
        // content comes from bytes, so the caller must pass both for the same image. Either
        // argument being null throws NullPointerException here or at the array copy.
        Logger.log("fileName:" + file.getName());
        // A random UUID is the multipart boundary; it must not appear inside the image bytes, and
        // a fresh random value makes that unlikely.
        String BOUNDARY = UUID.randomUUID().toString(); //边界表示
        String BaseUrl = ApiUrls.appUrl;
        String method = "tool/uploadArticleImage";
        String url = BaseUrl + method;
        Map<String, String> headers = MapFactory.create();
        //扩充header的类型面向服务器端，它将会使用分部累的信息
        headers.put("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

        StringBuffer sbDataBegin = new StringBuffer();
        // Part header: "--" plus boundary, CRLF, the disposition naming the form field "image"
        // with the file name, a fixed image/jpeg content type, then a blank line before the raw
        // bytes.
        sbDataBegin.append("--").append(BOUNDARY).append("\r\n")
                .append("Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName() + "\"\r\n")
                .append("Content-Type: image/jpeg\r\n").append("\r\n");
        // getBytes uses the platform default charset, which is UTF-8 on Android, so a non-ASCII
        // file name is sent as UTF-8.
        byte[] data_begin = sbDataBegin.toString().getBytes();

        StringBuffer sbDataEnd = new StringBuffer();
        // CRLF ends the image part, and the boundary with trailing "--" marks the end of the whole
        // multipart body.
        sbDataEnd.append("\r\n").append("--" + BOUNDARY + "--" + "\r\n");// 写上结尾标识
        byte[] data_end = sbDataEnd.toString().getBytes();

        // 组装requestBody
        byte[] requestBody = new byte[data_begin.length + bytes.length + data_end.length];
        System.arraycopy(data_begin, 0, requestBody, 0, data_begin.length);
        System.arraycopy(bytes, 0, requestBody, data_begin.length, bytes.length);
        System.arraycopy(data_end, 0, requestBody, data_begin.length + bytes.length, data_end.length);
        return JsonRequest.createMultipart(url, requestBody, listener, errorListener, headers, UploadImageBean.class);
    }

    /**
     * 标签捕捉接口
     */
    public static JsonRequest<TagsListBean> markArticle(String content, Response.Listener<TagsListBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "Article/articleMarking";
        JSONObject data = new JSONObject();
        // With empty content the body is just {}, and the request is still built and returned.
        if (!AndroidUtils.isEmptyOrNull(content)) {
            try {
                data.put("content", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonRequest.create(url, method, data, listener, errorListener, TagsListBean.class);
    }

    /**
     * 搜索标签接口
     */
    public static JsonRequest<TagsListBean> searchTags(String key, Response.Listener<TagsListBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "Tag/search";
        JSONObject data = new JSONObject();
        // A blank key sends an empty object rather than an empty "keyword" string.
        if (!AndroidUtils.isEmptyOrNull(key)) {
            try {
                data.put("keyword", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonRequest.create(url, method, data, listener, errorListener, TagsListBean.class);
    }

    /**
     * 添加自定义标签
     */
    public static JsonRequest<SaveCustomTagBean> saveCustomTag(String tagName, Response.Listener<SaveCustomTagBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "tag/saveCustomTag";
        JSONObject data = new JSONObject();
        try {
            // trim removes surrounding whitespace before sending; a null tagName throws
            // NullPointerException, which this catch does not handle because it only catches
            // JSONException.
            data.put("tag_name", tagName.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, SaveCustomTagBean.class);
    }

    /**
     * 打招呼
     */
    public static JsonRequest<AiBean> sayHello(Response.Listener<AiBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "ai/hello";
        // Sends an empty object; the endpoint path alone identifies the call.
        JSONObject data = new JSONObject();
        return JsonRequest.create(url, method, data, listener, errorListener, AiBean.class);
    }

    /**
     * 聊天中的string 传到后台
     */
    public static JsonRequest<AiSendBean> putAiContent(String key, Response.Listener<AiSendBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "ai/putContent";
        JSONObject data = new JSONObject();
        try {
            // keyword is sent even when empty; a null key removes it from the body.
            data.put("keyword", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, AiSendBean.class);
    }

    /**
     * 分享统计
     */
    public static JsonRequest<BaseResponse> shareTotal(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener, ShareUtils.ShareContentType type, String shareId, ShareBean shareBean) {
        String url = ApiUrls.appUrl;
        String method = "tool/shareTotal";
        JSONObject data = new JSONObject();
        try {
            // src is always included; a null shareBean sends only src.
            data.put("src", shareId);
            if (shareBean != null) {
                // Switching on a null type throws NullPointerException, so callers must pass a
                // type whenever shareBean is non-null.
                switch (type) {
                    case TAGS:
                        // When the tag is missing, the null is only logged and the request goes
                        // out with src alone.
                        if (shareBean.tag != null) {
                            data.put("tag_id", shareBean.tag.tag_id);
                            data.put("tag_type", shareBean.tag.type);
                        } else {
                            Logger.log("shareBean tag null");
                        }
                        break;
                    case PERSON:
                        // No null check here; a null uuid removes the key, leaving only src.
                        data.put("uuid", shareBean.uuid);
                        break;
                    case TOPIC:
                        if (shareBean.topic_topic != null) {
                            data.put("topic_id", shareBean.topic_topic.topic_id);
                        } else {
                            Logger.log("shareBean topic_topic null");
                        }
                        break;
                    case ARTICLE:
                        data.put("article_id", shareBean.article_id);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, BaseResponse.class);
    }

    /**
     * 私信获取
     */
    public static JsonRequest<ConversationBean> getConversation(String uuid, String next_letter_id, String pre_letter_id, Response.Listener<ConversationBean> listener, Response.ErrorListener errorListener, ConversationPresenter.LoadType loadType) {
        String url = ApiUrls.appUrl;
        String method = "letter/get";
        JSONObject data = new JSONObject();
        try {
            data.put("uuid", uuid);
            // next_letter_id is sent when non-empty, and during POLLING even when empty. For
            // example, POLLING with "" gives {"uuid":..,"next_letter_id":""}, while POLLING with
            // null drops the key, because putting null removes it.
            if (!TextUtils.isEmpty(next_letter_id) || loadType == ConversationPresenter.LoadType.POLLING) {
                data.put("next_letter_id", next_letter_id);
            }
            // pre_letter_id is checked separately from next_letter_id, so a request may carry both
            // cursors at once.
            if (!TextUtils.isEmpty(pre_letter_id)) {
                data.put("pre_letter_id", pre_letter_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, ConversationBean.class);
    }

    /**
     * 发送私信
     */
    public static JsonRequest<ConversationResultBean> sendLetter(String key, String letter_content, Response.Listener<ConversationResultBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "letter/put";
        JSONObject data = new JSONObject();
        try {
            // The key parameter is sent as the recipient's uuid.
            data.put("uuid", key);
            data.put("content", letter_content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, ConversationResultBean.class);
    }

    /**
     * 模糊查询接口
     */
    public static JsonRequest<SearchFuzzyListBean> getFuzzySearchList(String key, Response.Listener<SearchFuzzyListBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "search/getFuzzyList";
        JSONObject data = new JSONObject();
        try {
            // The keyword is put as given, with no emptiness check.
            data.put("keyword", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, SearchFuzzyListBean.class);
    }

    /**
     * 智搜接口
     */
    public static JsonRequest<SearchKeywordBean> searchKeyword(String keyword, int type, int page, Response.Listener<SearchKeywordBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "search/keyword";
        JSONObject data = new JSONObject();
        try {
            data.put("keyword", keyword);
            // Numbers are sent as strings, e.g. type 2 becomes "2".
            data.put("type", String.valueOf(type));
            // Type 0 always requests page "1" whatever page holds; for example, type 0 with page 3
            // sends "1", and type 2 with page 3 sends "3". The page size is fixed at 20.
            data.put("page", type == 0 ? "1" : String.valueOf(page));
            data.put("page_size", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, SearchKeywordBean.class);
    }

    /**
     * Takes no parameters; the body is an empty object.
     */
    public static JsonRequest<DsxSearchHotBean> getHotSearchList(Response.Listener<DsxSearchHotBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "search/getHotList";
        JSONObject data = new JSONObject();

        return JsonRequest.create(url, method, data, listener, errorListener, DsxSearchHotBean.class);
    }

    /**
     * 招聘会公司列表数据
     */
    public static JsonRequest<DsxCompanyListBean> getCompanyList(ArrayList<String> cityIds,ArrayList<String> industryIds,ArrayList<String> scaleIds,ArrayList<String> financingIds,ArrayList<String> natureIds,int page, int page_size,Response.Listener<DsxCompanyListBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "company/getList";
        JSONObject data = new JSONObject();
        try {
            // Every filter key is always present, sent as [] when its list is null or empty, so
            // the server never sees a missing filter.
            data.put("city_ids",  toJsonArray(cityIds));
            data.put("industry_ids",  toJsonArray(industryIds));
            data.put("scale_ids",  toJsonArray(scaleIds));
            data.put("financing_ids",  toJsonArray(financingIds));
            data.put("nature_ids",  toJsonArray(natureIds));
            // Zero means use the default: page 0 becomes "1" and page_size 0 becomes "20".
            // Negative values are not caught and pass through as they are, e.g. "-1".
            data.put("page", page == 0 ? "1" : String.valueOf(page));
            data.put("page_size", page_size == 0 ? "20" : String.valueOf(page_size));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.create(url, method, data, listener, errorListener, DsxCompanyListBean.class);
    }

    /**
     * Accepts null and returns an empty array for it, keeping list order otherwise, e.g. ["3","7"]
     * for a list of "3" then "7".
     */
    private static JSONArray toJsonArray(ArrayList<String> arrayList){
        JSONArray jsonArray = new JSONArray();
        if(arrayList!=null&&arrayList.size()>0) {
            for (String str : arrayList) {
                jsonArray.put(str);
            }
        }
        return jsonArray;
    }

    /**
     * This and the three lookups below differ only in endpoint path; each sends an empty body and
     * parses into DsxFilterBean.
     */
    public static JsonRequest<DsxFilterBean> getIndustryList( Response.Listener<DsxFilterBean> listener, Response.ErrorListener errorListener){
        String url = ApiUrls.appUrl;
        String method = "tool/getIndustryList";
        JSONObject data = new JSONObject();
        return JsonRequest.create(url, method, data, listener, errorListener, DsxFilterBean.class);
    }

    /**
     * Same request shape as getIndustryList, aimed at the scale lookup path.
     */
    public static JsonRequest<DsxFilterBean> getScaleList( Response.Listener<DsxFilterBean> listener, Response.ErrorListener errorListener){
        String url = ApiUrls.appUrl;
        String method = "tool/getScaleList";
        JSONObject data = new JSONObject();
        return JsonRequest.create(url, method, data, listener, errorListener, DsxFilterBean.class);
    }
    /**
     * Same request shape as getIndustryList, aimed at the finance lookup path.
     */
    public static JsonRequest<DsxFilterBean> getFinanceList( Response.Listener<DsxFilterBean> listener, Response.ErrorListener errorListener){
        String url = ApiUrls.appUrl;
        String method = "tool/getFinanceList";
        JSONObject data = new JSONObject();
        return JsonRequest.create(url, method, data, listener, errorListener, DsxFilterBean.class);
    }

    /**
     * Same request shape as getIndustryList, aimed at the nature lookup path.
     */
    public static JsonRequest<DsxFilterBean> getNatureList( Response.Listener<DsxFilterBean> listener, Response.ErrorListener errorListener){
        String url = ApiUrls.appUrl;
        String method = "tool/getNatureList";
        JSONObject data = new JSONObject();
        return JsonRequest.create(url, method, data, listener, errorListener, DsxFilterBean.class);
    }




}
