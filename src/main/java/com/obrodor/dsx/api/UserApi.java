/*
 * Builds Volley JsonRequest objects for user profile calls: saving nickname and avatar, reading
 * and saving interest tags, fetching recommended tags and topics, and paging a user's articles,
 * topics and praises. Each method names a path under ApiUrls.appUrl and packs its arguments into a
 * JSONObject, or passes null when there are none. It then hands these to
 * JsonRequest.newJsonRequest together with the caller's listeners and the bean class the reply is
 * typed as. Nothing here queues the request; it is returned to the caller.
 */
package com.obrodor.dsx.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.obrodor.dsx.beans.DsxNameAndAvatarResultBean;
import com.obrodor.dsx.beans.DsxRecommendTagListResultBean;
import com.obrodor.dsx.beans.DsxRecommendTopicListResultBean;
import com.obrodor.dsx.beans.DsxTagListResultBean;
import com.obrodor.dsx.beans.DsxUserPraiseListResultBean;
import com.obrodor.dsx.beans.DsxUserTopicArticleListResultBean;
import com.obrodor.dsx.beans.DsxUserTopicListResultBean;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    /**
     * Sends type 1 with only nick_name in the body. The empty imgName and null base64Str are
     * dropped by the empty checks in the six-argument saveUserInfo.
     */
    public static JsonRequest<DsxNameAndAvatarResultBean> saveNickName(String nickName, Response.Listener<DsxNameAndAvatarResultBean> listener,
                                                                       Response.ErrorListener errorListener) {
        return saveUserInfo(1, nickName, "", null, listener, errorListener);
    }

    /**
     * Works like saveNickName, still with type 1, but the only optional key set is avatar.
     */
    public static JsonRequest<DsxNameAndAvatarResultBean> saveAvatar(String imgName,
                                                                     Response.Listener<DsxNameAndAvatarResultBean> listener,
                                                                     Response.ErrorListener errorListener) {
        return saveUserInfo(1, "", imgName, null, listener, errorListener);
    }

    /**
     * Sends type 0 and includes whichever of nick_name, avatar and avatar_path are non-empty, so
     * one call can carry several fields at once.
     */
    public static JsonRequest<DsxNameAndAvatarResultBean> saveUserInfo(String nickName, String imgName,
                                                                       String base64Str,
                                                                       Response.Listener<DsxNameAndAvatarResultBean> listener,
                                                                       Response.ErrorListener errorListener) {
        return saveUserInfo(0, nickName, imgName, base64Str, listener, errorListener);
    }

    /**
     * Shared builder behind the three wrappers above. The type key is always written; each string
     * key is written only when its value is present.
     */
    public static JsonRequest<DsxNameAndAvatarResultBean> saveUserInfo(int type, String nickName, String imgName,
                                                                       String base64Str,
                                                                       Response.Listener<DsxNameAndAvatarResultBean> listener,
                                                                       Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "user/saveUserInfo";
        JSONObject paramets = new JSONObject();
        try {
            paramets.put("type", type);
            // TextUtils.isEmpty is true for both null and an empty string. In either case the key
            // is left out of the body rather than sent blank.
            if (!TextUtils.isEmpty(nickName)) {
                paramets.put("nick_name", nickName);
            }
            if (!TextUtils.isEmpty(imgName)) {
                paramets.put("avatar", imgName);
            }
            if (!TextUtils.isEmpty(base64Str)) {
                // The base64Str argument travels under the avatar_path key, not under avatar.
                paramets.put("avatar_path", base64Str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bean class given here is the type the success listener receives.
        return JsonRequest.newJsonRequest(url, method, paramets, listener, errorListener, DsxNameAndAvatarResultBean.class);
    }

    /**
     * 获取用户感兴趣的标签
     */
    public static JsonRequest<DsxTagListResultBean> getInterestTags(Response.Listener<DsxTagListResultBean> listener,
                                                                    Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "tag/getInterestTag";
        // This request has no body parameters, so null is passed for the JSON object.
        return JsonRequest.newJsonRequest(url, method, null, listener, errorListener, DsxTagListResultBean.class);
    }

    /**
     * 提交用户感兴趣的标签
     */
    public static JsonRequest<BaseResponse> saveInterestTags(int isFollow, List<String> list,
                                                             Response.Listener<BaseResponse> listener,
                                                             Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "tag/saveInterestTag";
        // Copies the ids into a JSON array in list order. The list must be non-null; an empty list
        // sends an empty tag_ids array.
        JSONArray tagIds = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            tagIds.put(list.get(i));
        }
        JSONObject paramets = new JSONObject();
        try {
            // is_follow is sent unchanged, next to the tag id array.
            paramets.put("is_follow", isFollow);
            paramets.put("tag_ids", tagIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, method, paramets, listener, errorListener, BaseResponse.class);
    }

    /**
     * 获取推荐标签 在我的页面
     */
    public static JsonRequest<DsxRecommendTagListResultBean> getRecommendTags(Response.Listener<DsxRecommendTagListResultBean> listener,
                                                                              Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "My/getRecomentTagList";

        // Like getInterestTags, this request carries no parameters.
        return JsonRequest.newJsonRequest(url, method, null, listener, errorListener, DsxRecommendTagListResultBean.class);
    }

    /**
     * 获取推荐的话题 在我的页面
     */
    public static JsonRequest<DsxRecommendTopicListResultBean> getRecommendTopics(Response.Listener<DsxRecommendTopicListResultBean> listener,
                                                                                  Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "My/getRecomentTopicList";
        return JsonRequest.newJsonRequest(url, method, null, listener, errorListener, DsxRecommendTopicListResultBean.class);
    }

    /**
     * 我的文章列表
     */
    public static JsonRequest<DsxUserTopicArticleListResultBean> getArticleList(String uuid, int page, int page_size,
                                                                                Response.Listener<DsxUserTopicArticleListResultBean> listener,
                                                                                Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        String method = "my/getArticleList";
        JSONObject paramets = new JSONObject();
        try {
            // page and page_size are always sent. uuid is added only when
            // AndroidUtils.isEmptyOrNull says it is not empty, so a null or empty uuid yields a
            // body with just the two paging keys.
            paramets.put("page", page);
            paramets.put("page_size", page_size);
            if (!AndroidUtils.isEmptyOrNull(uuid)) {
                paramets.put("uuid", uuid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, method, paramets, listener, errorListener, DsxUserTopicArticleListResultBean.class);
    }

    /**
     * 我的话题列表
     */
    public static JsonRequest<DsxUserTopicListResultBean> getTopicList(String uuid, int page, int page_size,
                                                                       Response.Listener<DsxUserTopicListResultBean> listener,
                                                                       Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        // The body has the same shape as in getArticleList: both paging keys always, and uuid only
        // when present.
        String method = "My/getTopicList";
        JSONObject paramets = new JSONObject();
        try {
            paramets.put("page", page);
            paramets.put("page_size", page_size);
            if (!AndroidUtils.isEmptyOrNull(uuid)) {
                paramets.put("uuid", uuid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, method, paramets, listener, errorListener, DsxUserTopicListResultBean.class);
    }

    /**
     * 我的点赞列表
     */
    public static JsonRequest<DsxUserPraiseListResultBean> getPraiseList(String uuid, int page, int page_size,
                                                                         Response.Listener<DsxUserPraiseListResultBean> listener,
                                                                         Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        // The body again matches getArticleList; only the path and the result bean differ.
        String method = "My/getPraiseList";
        JSONObject paramets = new JSONObject();
        try {
            paramets.put("page", page);
            paramets.put("page_size", page_size);
            if (!AndroidUtils.isEmptyOrNull(uuid)) {
                paramets.put("uuid", uuid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, method, paramets, listener, errorListener, DsxUserPraiseListResultBean.class);
    }

}
