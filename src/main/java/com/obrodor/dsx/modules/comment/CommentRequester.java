/*
 * Sends the comment list, submit and delete requests for an article and reports results through a
 * single GenericCallback. All four operations share one status field: each one refuses to start
 * while another is marked Ing or Turning, sets its own busy state, and sets Success when its
 * response handler runs. Both the response and error listeners get this requester as their
 * CodeErrorCallback, and onCodeError sets Fail and forwards the code and message. Callers check
 * the boolean returns, or isIdle and canLoadMore, to know whether a request was actually sent.
 */
package com.obrodor.dsx.modules.comment;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.api.LoadStatusContainer.LoadStatus;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxComment;
import com.obrodor.dsx.beans.DsxCommentListResultBean;
import com.obrodor.dsx.beans.DsxCommentResultBean;
import com.obrodor.dsx.beans.DsxDeleteCommentResultBean;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.listener.CodeErrorCallback;
import com.obrodor.dsx.listener.GenericCallback;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.model.JsonRequest;

public class CommentRequester implements CodeErrorCallback {
    private BaseActivity activity;
    private GenericCallback callback;
    /**
     * State shared by loading, submitting and deleting, so a pending submit also blocks page loads
     * and the reverse.
     */
    public LoadStatus status;

    /**
     * Last page loaded successfully; the first page is 1.
     */
    private int pageIndex;

    /**
     * Both arguments are required and checked right away, so the response handlers can use them
     * without further checks.
     */
    public CommentRequester(BaseActivity host, GenericCallback callback) {
        if (host == null) {
            throw new NullPointerException("BaseActivity activity can not be null");
        }
        if (callback == null) {
            throw new NullPointerException("AllJdLoadCallback callback can not be null");
        }
        status = LoadStatus.LoadStatus_None;
        this.activity = host;
        this.callback = callback;
    }

    /**
     * False while a request is pending, and also after the latest request succeeded.
     */
    public boolean canLoadMore(){
        return isIdle() && (status != LoadStatus.LoadStatus_Success);
    }

    public boolean isIdle(){
        return status != LoadStatus.LoadStatus_Ing && status != LoadStatus.LoadStatus_Turning;
    }

    /**
     * Resets to page 1 and reports the page number with the data, so the receiver can replace its
     * list instead of appending.
     */
    public boolean loadFirstPage(String articleId, String articleType) {
        if (status == LoadStatus.LoadStatus_Ing || status == LoadStatus.LoadStatus_Turning) {
            return false;
        }
        pageIndex = 1;
        status = LoadStatus.LoadStatus_Ing;
        // Captured at send time so the callback reports the page this request asked for.
        final int page = pageIndex;
        JsonRequest<DsxCommentListResultBean> request = DsxApi.getCommentList(articleId, articleType,
                pageIndex, new BaseResponseListener<DsxCommentListResultBean>(activity,this) {

                    @Override
                    public void onSuccess(DsxCommentListResultBean o) {
                        handleResponse(o);
                    }

                    // The callback is only called when the response has data, but status becomes
                    // Success either way.
                    public void handleResponse(DsxCommentListResultBean resultBean) {
                        status = LoadStatus.LoadStatus_Success;
                        if(callback!=null){
                            if(resultBean.data != null)
                                callback.onResult(resultBean.data, page);
                        }
                    }

                }, new DefaultErrorListener(activity,this));
        activity.addRequest(request);
        return true;
    }


    public boolean loadNextPage(String articleId, String articleType) {
        if (status == LoadStatus.LoadStatus_Ing || status == LoadStatus.LoadStatus_Turning) {
            return false;
        }
        // pageIndex moves forward only once the requested page has loaded.
        // Turning marks a next-page load, so callers can tell it apart from a first-page load,
        // which sets Ing.
        status = LoadStatus.LoadStatus_Turning;
        // Asks for the page after the last loaded one; if the load fails, pageIndex stays put and
        // a retry asks for the same page.
        final int page = pageIndex + 1;
        JsonRequest<DsxCommentListResultBean> request = DsxApi.getCommentList(articleId, articleType,
                page, new BaseResponseListener<DsxCommentListResultBean>(activity,this) {

                    @Override
                    public void onSuccess(DsxCommentListResultBean o) {
                        handleResponse(o);
                    }

                    public void handleResponse(DsxCommentListResultBean resultBean) {
                        pageIndex = page;
                        status = LoadStatus.LoadStatus_Success;
                        if(callback!=null){
                            if(resultBean.data != null)
                                callback.onResult(resultBean.data, page);
                        }
                    }

                }, new DefaultErrorListener(activity,this));
        activity.addRequest(request);
        return true;
    }


    /**
     * replyTo may be null for a top-level comment; otherwise its uuid and comment_id are sent as
     * the reply target.
     */
    public boolean submitComment(final String articleId, final String content, final DsxComment replyTo) {
        // Ing and Turning both block submitting, so a submit never starts during a pending load.
        if (status == LoadStatus.LoadStatus_Ing || status == LoadStatus.LoadStatus_Turning) {
            return false;
        }
        status = LoadStatus.LoadStatus_Ing;
        // The current user is read when the request is sent, not when the response comes back.
        final UserInfo user = UserManager.getInstance().getUserInfo();
        String replyTo_uuid = replyTo != null ? replyTo.uuid : null;
        String replyTo_id = replyTo != null ? replyTo.comment_id : null;
        JsonRequest<DsxCommentResultBean> request = DsxApi.saveComment(articleId, content, replyTo_uuid, replyTo_id,
                new BaseResponseListener<DsxCommentResultBean>(activity,this) {

                    @Override
                    public void onSuccess(DsxCommentResultBean o) {
                        handleResponse(o);
                    }

                    public void handleResponse(DsxCommentResultBean resultBean) {
                        status = LoadStatus.LoadStatus_Success;
                        if(callback!=null){
                           if(resultBean.data !=null){
                               // The returned comment is completed from local data: the submitted
                               // text, the user's avatar, name and uuid, and for replies the rname
                               // and rauthor fields that CommentAdapter uses for its reply prefix.
                               resultBean.data.content = content;
                               resultBean.data.avatar = user.avatar;
                               resultBean.data.name = user.name;
                               resultBean.data.uuid = user.uuid;
                               resultBean.data.is_owner = 1;
                               if(replyTo!=null){
                                   resultBean.data.rname = replyTo.name;
                                   resultBean.data.rauthor = replyTo.is_author;
                               }
                               // Passes replyTo back as the second argument, so the receiver can
                               // tell a reply from a top-level comment.
                               callback.onResult(resultBean.data,replyTo);
                           }
                        }
                    }

                }, new DefaultErrorListener(activity,this));
        activity.addRequest(request);
        return true;
    }

    public boolean deleteComment(final String articleId, final String commentId) {
        if (status == LoadStatus.LoadStatus_Ing || status == LoadStatus.LoadStatus_Turning) {
            return false;
        }
        status = LoadStatus.LoadStatus_Ing;

        JsonRequest<DsxDeleteCommentResultBean> request = DsxApi.deleteComment(articleId, commentId,
                new BaseResponseListener<DsxDeleteCommentResultBean>(activity,this) {

                    @Override
                    public void onSuccess(DsxDeleteCommentResultBean o) {
                        handleResponse(o);
                    }

                    public void handleResponse(DsxDeleteCommentResultBean resultBean) {
                        status = LoadStatus.LoadStatus_Success;
                        if(callback!=null){
                            // Reports the ids the caller passed in rather than anything from the
                            // response body.
                            callback.onResult(articleId,commentId);
                        }
                    }

                }, new DefaultErrorListener(activity,this));
        activity.addRequest(request);
        return true;
    }


    @Override
    public void onCodeError(int code, String message) {
        status = LoadStatus.LoadStatus_Fail;
        if(callback!=null)
            callback.onFailure(code,message);
    }
}
