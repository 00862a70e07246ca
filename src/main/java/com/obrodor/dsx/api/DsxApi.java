/*
 * Builds Volley JSON requests for the article, comment, topic, login, user and follow endpoints.
 * Each static method fills a JSONObject body and passes the shared base URL, an endpoint path, the
 * body, the listeners and the result bean class to JsonRequest.newJsonRequest. The request is
 * returned to the caller, who must add it to the request queue, as AppUpdateManager does. Content
 * methods take BaseResponseListener and DefaultErrorListener, so nonzero codes are handled
 * centrally. The login and user methods take plain Volley listeners and leave code checks to the
 * caller.
 */
package com.obrodor.dsx.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.obrodor.dsx.beans.DsxArticleDetailResultBean;
import com.obrodor.dsx.beans.DsxCommentListResultBean;
import com.obrodor.dsx.beans.DsxCommentResultBean;
import com.obrodor.dsx.beans.DsxDeleteArtilceResultBean;
import com.obrodor.dsx.beans.DsxDeleteCommentResultBean;
import com.obrodor.dsx.beans.DsxDeleteTopicResultBean;
import com.obrodor.dsx.beans.DsxFunctionListBean;
import com.obrodor.dsx.beans.DsxOtherFansBean;
import com.obrodor.dsx.beans.DsxOtherPersonFollow;
import com.obrodor.dsx.beans.DsxTopicDetailResultBean;
import com.obrodor.dsx.beans.DsxUserInfoBean;
import com.obrodor.dsx.beans.LoginBean;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DsxApi extends DsxApi2 {

    /**
     * 文章详情
     *
     * @param article_id 文章id
     * @param is_next    是否下一篇
     * @return JsonRequest<DsxArticleDetailResultBean>
     */
    public static JsonRequest<DsxArticleDetailResultBean> getArticleDetail(String article_id, int is_next,
                                                                           BaseResponseListener<DsxArticleDetailResultBean> listener, DefaultErrorListener errorListener) {
        // Every endpoint here posts to this same base URL. The second argument to newJsonRequest
        // picks the operation.
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("article_id", article_id);
            postData.put("is_next", is_next);
        } catch (JSONException e) {
            // The keys are non-null literals, so put is not expected to throw here. This handler
            // only satisfies the checked exception, and a failure would send whatever keys were
            // already added.
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "article/detail", postData, listener, errorListener, DsxArticleDetailResultBean.class);
    }

    /**
     * 删除文章
     *
     * @param article_id 文章id
     * @return JsonRequest<DsxDeleteArtilceResultBean>
     */
    public static JsonRequest<DsxDeleteArtilceResultBean> deleteArticle(String article_id,
                                                                        BaseResponseListener<DsxDeleteArtilceResultBean> listener, DefaultErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("article_id", article_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "article/deleteArticle", postData, listener, errorListener, DsxDeleteArtilceResultBean.class);
    }

    /**
     * 评论文章
     *
     * @param article_id 文章id
     * @param comment    评论文本
     * @param ruuid      被回复人的id
     * @param notice_id  被回复的评论id
     * @return JsonRequest<DsxCommentResultBean>
     */
    public static JsonRequest<DsxCommentResultBean> saveComment(String article_id, String comment, String ruuid, String notice_id,
                                                                BaseResponseListener<DsxCommentResultBean> listener, DefaultErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            // This call sends the article id under the key "id", not "article_id" as the detail
            // and list calls do.
            postData.put("id", article_id);
            postData.put("comment", comment);
            // Null reply fields are left out of the body. Note that notice_id is sent under the
            // key rcomment_id, not notice_id.
            if (ruuid != null) {
                postData.put("ruuid", ruuid);
            }
            if (notice_id != null) {
                postData.put("rcomment_id", notice_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "article/saveComment", postData, listener, errorListener, DsxCommentResultBean.class);
    }

    /**
     * 获取评论列表
     *
     * @param article_id 文章id
     * @param notice_id  回复消息id
     * @param page       页码
     * @return JsonRequest<DsxCommentListResultBean>
     */
    public static JsonRequest<DsxCommentListResultBean> getCommentList(String article_id, String notice_id, int page,
                                                                       BaseResponseListener<DsxCommentListResultBean> listener, DefaultErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("article_id", article_id);
            postData.put("page", page);
            // The page size is fixed at 20 and sent as the string "20". getArticleByTopicId sends
            // the number 10 instead.
            postData.put("page_size", "20");
            // This notice_id is optional, and here it keeps its own key name, unlike in
            // saveComment.
            if (notice_id != null) {
                postData.put("notice_id", notice_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "article/getCommentList", postData, listener, errorListener, DsxCommentListResultBean.class);
    }


    /**
     * 删除评论
     *
     * @param article_id 文章id
     * @param comment_id 评论id
     * @return JsonRequest<DsxDeleteCommentResultBean>
     */
    public static JsonRequest<DsxDeleteCommentResultBean> deleteComment(String article_id, String comment_id,
                                                                        BaseResponseListener<DsxDeleteCommentResultBean> listener, DefaultErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            // Like saveComment, this call names the article id "id" and sends it next to
            // comment_id.
            postData.put("id", article_id);
            postData.put("comment_id", comment_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "article/deleteComment", postData, listener, errorListener, DsxDeleteCommentResultBean.class);
    }

    /**
     * 根据话题id获取该话题下的文章
     *
     * @param topic_id  话题id
     * @param page      页码
     * @return JsonRequest<DsxTopicDetailResultBean>
     */
    public static JsonRequest<DsxTopicDetailResultBean> getArticleByTopicId(String topic_id, int page,
                                                                            BaseResponseListener<DsxTopicDetailResultBean> listener, DefaultErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("topic_id", topic_id);
            postData.put("page", page);
            // The topic article list always asks for 10 items per page, sent as a number. The
            // caller controls only the page.
            postData.put("page_size", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "article/getArticleByTopicId", postData, listener, errorListener, DsxTopicDetailResultBean.class);
    }

    /**
     * 删除话题
     *
     * @param topic_id 话题id
     * @return JsonRequest<DsxDeleteTopicResultBean>
     */
    public static JsonRequest<DsxDeleteTopicResultBean> deleteTopic(String topic_id,
                                                                    BaseResponseListener<DsxDeleteTopicResultBean> listener, DefaultErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            // This is the only request in this class under the topic/ path prefix.
            postData.put("topic_id", topic_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "topic/deleteTopic", postData, listener, errorListener, DsxDeleteTopicResultBean.class);
    }

    /**
     * 获取验证码
     */
    public static JsonRequest<BaseResponse> getVerifyCode(String phone, Response.Listener<BaseResponse> listener,
                                                          Response.ErrorListener errorListener) {
        // From here on the methods take plain Volley listeners, so a BaseResponse with a nonzero
        // code reaches the listener unchecked.
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "user/getVerifyCode", postData, listener,
                errorListener, BaseResponse.class);
    }

    /**
     * 获取单点服务验证码
     */
    public static JsonRequest<BaseResponse> getSingleCode(String phone, Response.Listener<BaseResponse> listener,
                                                          Response.ErrorListener errorListener) {
        // The body is the same as in getVerifyCode; only the endpoint path differs.
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "user/getSingleCode", postData, listener,
                errorListener, BaseResponse.class);
    }


    /**
     * 验证验证码
     */
    public static JsonRequest<LoginBean> checkVerifyCode(String phonenum, String verifycode, String uuid,
                                                         Response.Listener<LoginBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("phone", phonenum);
            postData.put("verify_code", verifycode);
            // Both the Android and org.json JSONObject remove the mapping when put gets a null
            // value, so a null uuid leaves the key out rather than sending JSON null.
            postData.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "user/checkVerifyCode", postData, listener,
                errorListener, LoginBean.class);
    }

    /**
     * 微信授权登录
     *
     * @param code          code码
     */
    public static JsonRequest<LoginBean> wechatAuthorization(String code, Response.Listener<LoginBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("code", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Path casing varies between endpoints ("User/", "user/", "My/", "my/"), and each path is
        // sent exactly as written, so copy it exactly when adding calls.
        return JsonRequest.newJsonRequest(url, "User/wechatAuthorization", postData, listener,
                errorListener, LoginBean.class);
    }

    /**
     * Asks for an image code sized 150 by 50, with both numbers sent as strings. The reply is
     * parsed into LoginBean, like checkImageCode's.
     */
    public static JsonRequest<LoginBean> getImageCode(String phone, Response.Listener<LoginBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("phone", phone);
            postData.put("width", "150");
            postData.put("height", "50");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "user/getImageCode", postData, listener,
                errorListener, LoginBean.class);
    }

    /**
     * Sends the phone and the code the user typed, and parses the reply as LoginBean.
     */
    public static JsonRequest<LoginBean> checkImageCode(String phone, String code, Response.Listener<LoginBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("phone", phone);
            postData.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "user/checkImageCode", postData, listener,
                errorListener, LoginBean.class);
    }

    /**
     * The body is an empty JSONObject, not null as in ProfileApi's random-avatar and random-name
     * calls.
     */
    public static JsonRequest<LoginBean> logout(Response.Listener<LoginBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        return JsonRequest.newJsonRequest(url, "User/logout", postData, listener,
                errorListener, LoginBean.class);
    }


    /**
     * This call also sends an empty body and parses the reply as LoginBean.
     */
    public static JsonRequest<LoginBean> bindAccount(Response.Listener<LoginBean> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        return JsonRequest.newJsonRequest(url, "my/bindAccount", postData, listener,
                errorListener, LoginBean.class);
    }


    /**
     * 获取用户基本信息
     *
     * @return JsonRequest
     */
    public static JsonRequest<DsxUserInfoBean> getUserInfo2(String uuid, Listener<DsxUserInfoBean> listener, ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        JSONObject postData = new JSONObject();
        try {
            // The uuid names the user whose info is requested, and the reply is parsed as
            // DsxUserInfoBean.
            postData.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "User/getUserInfo", postData, listener, errorListener, DsxUserInfoBean.class);
    }

    /**
     * 获取我关注的人，我的粉丝
     */
    public static JsonRequest<DsxOtherPersonFollow> getFollowPersonTotal(String uuid, Listener<DsxOtherPersonFollow> listener, ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        JSONObject postData = new JSONObject();
        try {
            // An empty or null uuid leaves the key out, so the request body is just {}.
            if (!TextUtils.isEmpty(uuid))
                postData.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "My/getFollowPersonTotal", postData, listener, errorListener, DsxOtherPersonFollow.class);
    }

    /**
     * 关注或取消关注
     *
     * @param type        是否取消关注
     */
    public static JsonRequest<DsxOtherPersonFollow> follow(String person_uuid, int type, Listener<DsxOtherPersonFollow> listener, ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        JSONObject postData = new JSONObject();
        try {
            postData.put("uuid", person_uuid);
            // The type argument goes under the key "cancel". Per the doc comment, it chooses
            // unfollowing over following.
            postData.put("cancel", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "user/follow", postData, listener, errorListener, DsxOtherPersonFollow.class);
    }

    /**
     * 推荐达人列表
     */
    public static JsonRequest<DsxOtherFansBean> getRecommendUserList(Listener<DsxOtherFansBean> listener, ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        JSONObject postData = new JSONObject();

        // No parameters are needed, so an empty JSON object is posted.
        return JsonRequest.newJsonRequest(url, "My/getRecommendUserList", postData, listener, errorListener, DsxOtherFansBean.class);
    }

    /**
     * 用户列表
     */
    public static JsonRequest<DsxOtherFansBean> getFollowUserList(String person_uuid, int page, int page_size, int type,
                                                                  Listener<DsxOtherFansBean> listener, ErrorListener errorListener) {
        String url = ApiUrls.appUrl;

        JSONObject postData = new JSONObject();
        try {
            // The same uuid rule applies as in getFollowPersonTotal. Page, page_size and type are
            // always sent as given.
            if (!TextUtils.isEmpty(person_uuid))
                postData.put("uuid", person_uuid);
            postData.put("page", page);
            postData.put("page_size", page_size);
            postData.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "My/getFollowUserList", postData, listener, errorListener, DsxOtherFansBean.class);
    }

    /**
     * 获取职能列表信息
     * @param page          当前页
     * @param page_size     每页大小数
     * @param parent_ids    职能ID
     */
    public static JsonRequest<DsxFunctionListBean> getFunctionList(int page, int page_size,
                                                                   List<String> parent_ids,
                                                                   Listener<DsxFunctionListBean> listener,
                                                                   ErrorListener errorListener) {
        String url = ApiUrls.appUrl;
        JSONObject postData = new JSONObject();
        try {
            postData.put("page", page);
            postData.put("page_size", page_size);
            JSONArray jsonArray = new JSONArray();
            // With no parent IDs, the array holds the single string "0" rather than being empty.
            // For example, null or an empty list sends parent_ids ["0"], while ["3","7"] is sent
            // as is.
            if (parent_ids != null && parent_ids.size() > 0) {
                for (String str : parent_ids) {
                    jsonArray.put(str);
                }
            } else {//无ID时默认传0
                jsonArray.put("0");
            }
            postData.put("parent_ids", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonRequest.newJsonRequest(url, "functions/getList", postData, listener, errorListener, DsxFunctionListBean.class);
    }



}
