/*
 * Loads article details from the local content provider through a CursorLoader and from the server
 * through DsxApi requests, and reports every result to one GenericCallback. All network operations
 * share the single loadStatus field. Each one refuses to start while a request is in progress,
 * sets Ing, and is moved to Success by its response handler or to Fail by onCodeError. The holders
 * map records which article ids were queried locally and what detail was read for them, and
 * saveArticle uses it to choose between insert and update. loadFromDatabase must set
 * currentArticleId before the loader starts, because onCreateLoader and onLoadFinished both read
 * it.
 */
package com.obrodor.dsx.modules.article;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.api.LoadStatusContainer;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxArticleDetail;
import com.obrodor.dsx.beans.DsxArticleDetailResultBean;
import com.obrodor.dsx.beans.DsxComment;
import com.obrodor.dsx.beans.DsxCommentResultBean;
import com.obrodor.dsx.beans.DsxDeleteArtilceResultBean;
import com.obrodor.dsx.beans.DsxDeleteCommentResultBean;
import com.obrodor.dsx.beans.DsxOtherPersonFollow;
import com.obrodor.dsx.beans.DsxTopic;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.listener.CodeErrorCallback;
import com.obrodor.dsx.listener.GenericCallback;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleDetailLoader implements LoaderManager.LoaderCallbacks<Cursor>, CodeErrorCallback {

    private BaseActivity activity;
    private GenericCallback callback;
    /**
     * Shared by every request method, so only one network operation of any kind can be pending at
     * a time.
     */
    public LoadStatusContainer.LoadStatus loadStatus;
    /**
     * Overwritten by each loadFromDatabase call, so only the most recently requested id is queried
     * and reported.
     */
    private String currentArticleId;
    /**
     * Keyed by article id; entries are only ever added in this class.
     */
    private HashMap<String, ArticleDetailHolder> holders;

    public ArticleDetailLoader(BaseActivity activity, GenericCallback callback) {
        if (activity == null) {
            throw new NullPointerException("BaseActivity activity can not be null");
        }
        if (callback == null) {
            throw new NullPointerException("AllJdLoadCallback callback can not be null");
        }
        this.loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_None;
        this.activity = activity;
        this.callback = callback;
        holders = new HashMap<>();

    }

    /**
     * Returns false while a request is pending, while Turning, or after any success, and true
     * otherwise. The fetch methods do not call this; they check only for Ing.
     */
    public boolean canLoad() {
        return loadStatus != LoadStatusContainer.LoadStatus.LoadStatus_Ing && loadStatus != LoadStatusContainer.LoadStatus.LoadStatus_Turning && loadStatus != LoadStatusContainer.LoadStatus.LoadStatus_Success;
    }

    /**
     * Ignores a null id. The first call creates the loader with initLoader. Later calls use
     * restartLoader, because initLoader would reuse the existing loader, and its query would keep
     * the old selection.
     */
    public void loadFromDatabase(String article_id) {
        if (article_id == null) {
            return;
        }
        this.currentArticleId = article_id;

        if (holders.isEmpty()) {
            getOrCreateHolder(article_id);
            this.activity.getSupportLoaderManager().initLoader(65538, null, this);
        } else {
            getOrCreateHolder(article_id);
            this.activity.getSupportLoaderManager().restartLoader(65538, null, this);
        }

    }

    // Returns the newly added holder, or null when one already exists for the id.
    private ArticleDetailHolder getOrCreateHolder(String articleId) {
        if (articleId == null) {
            return null;
        }

        if (holders == null) {
            return null;
        }

        ArticleDetailHolder articleDetailHolder = holders.get(articleId);
        if (articleDetailHolder == null) {
            articleDetailHolder = new ArticleDetailHolder(articleId);
            holders.put(articleId, articleDetailHolder);
            return articleDetailHolder;
        }

        return null;
    }

    /**
     * Writes the detail to the topics table. It inserts when the id has no holder, or when its
     * holder has no detail from the database yet. It updates the row matched by article_id only
     * after onLoadFinished has stored a detail for that id. A detail reached only through
     * fetchNextArticle has no holder, so it is inserted.
     */
    public void saveArticle(DsxArticleDetail detail) {
        if (detail == null || detail.article_id == null) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = ListFactory.create();
        ContentValues values = DatabaseParser.save(detail);

        ArticleDetailHolder articleDetailHolder = holders.get(detail.article_id);
        if (articleDetailHolder == null || articleDetailHolder.getDetail() == null) {
            operations.add(ContentProviderOperation.newInsert(DsxContract.Topics.CONTENT_URI).withValues(values).build());
        } else {
            operations.add(ContentProviderOperation.newUpdate(DsxContract.Topics.CONTENT_URI).withSelection(ArticleDetailHolder.selectionFor(detail.article_id), null).withValues(values).build());
        }

        // Batch failures are only printed, and the caller is not told that the local copy was not
        // saved.
        try {
            activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the id as a selection argument instead of escaping it into the string, and deletes
     * every row whose article_id equals it.
     */
    private void deleteLocalArticle(String articleId) {
        if (articleId == null) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = ListFactory.create();
        String selection = "article_id = ?";
        operations.add(ContentProviderOperation.newDelete(DsxContract.Topics.CONTENT_URI).withSelection(selection, new String[]{articleId}).build());
        try {
            activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without sending when a request is already pending. On success, the callback
     * receives the detail with true, and the detail is then cached locally. If the response has no
     * data, the status still becomes Success, but nothing is reported or saved.
     */
    public boolean fetchArticleDetail(final String articleId) {
        if (loadStatus == LoadStatusContainer.LoadStatus.LoadStatus_Ing) {
            return false;
        }
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;
        JsonRequest<DsxArticleDetailResultBean> request = DsxApi.getArticleDetail(articleId, 1, new BaseResponseListener(activity, this) {
            @Override
            public void onSuccess(Object response) {
                this.handleDetail((DsxArticleDetailResultBean) response);
            }

            public void handleDetail(DsxArticleDetailResultBean dsxArticleDetailResultBean) {
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                if (callback != null && dsxArticleDetailResultBean.data != null) {
                    callback.onResult(dsxArticleDetailResultBean.data, new Boolean(true));
                    saveArticle(dsxArticleDetailResultBean.data);
                }
            }
        }, new DefaultErrorListener(activity, this));
        activity.addRequest(request);
        return true;
    }

    /**
     * Requests the first id in next_article_ids and hands the remaining ids on to the fetched
     * detail, so the next call continues the chain. An empty or null list returns false before
     * loadStatus is touched.
     */
    public boolean fetchNextArticle(final DsxArticleDetail articleDetail) {

        if (articleDetail == null || articleDetail.next_article_ids == null || articleDetail.next_article_ids.size() <= 0) {
            return false;
        }
        String next_article_id = articleDetail.next_article_ids.get(0);
        if (loadStatus == LoadStatusContainer.LoadStatus.LoadStatus_Ing) {
            return false;
        }
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;

        articleDetail.next_article_ids.size();

        JsonRequest<DsxArticleDetailResultBean> request = DsxApi.getArticleDetail(next_article_id, 0, new BaseResponseListener(activity, this) {
            @Override
            public void onSuccess(Object response) {
                this.handleNextDetail((DsxArticleDetailResultBean) response);
            }

            public void handleNextDetail(DsxArticleDetailResultBean dsxArticleDetailResultBean) {
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                if (callback != null && dsxArticleDetailResultBean.data != null) {

                    // Example: with ids [a, b, c], article a is fetched and its next_article_ids
                    // becomes [b, c]. With only [a], the list the server returned for a is kept.
                    if (articleDetail.next_article_ids.size() > 1) {
                        dsxArticleDetailResultBean.data.next_article_ids = new ArrayList<>();
                        dsxArticleDetailResultBean.data.next_article_ids.addAll(articleDetail.next_article_ids.subList(1, articleDetail.next_article_ids.size()));
                    }
                    // false marks this as a next-article result, where fetchArticleDetail passes
                    // true.
                    callback.onResult(dsxArticleDetailResultBean.data, new Boolean(false));
                    saveArticle(dsxArticleDetailResultBean.data);
                }
            }
        }, new DefaultErrorListener(activity, this));
        activity.addRequest(request);
        return true;
    }

    /**
     * Sends the comment, or a reply when replyTo is given. The user is read once, when the call is
     * made, and that user's details are copied into the returned comment.
     */
    public boolean postComment(final String articleId, final String content, final DsxComment replyTo) {
        if (loadStatus == LoadStatusContainer.LoadStatus.LoadStatus_Ing) {
            return false;
        }
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;
        final UserInfo user = UserManager.getInstance().getUserInfo();
        JsonRequest<DsxCommentResultBean> request = DsxApi.saveComment(articleId, content, replyTo != null ? replyTo.uuid : null, replyTo != null ? replyTo.comment_id : null, new BaseResponseListener(activity, this) {
            @Override
            public void onSuccess(Object response) {
                this.handleComment((DsxCommentResultBean) response);
            }

            public void handleComment(DsxCommentResultBean dsxCommentResultBean) {
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                if (callback != null && dsxCommentResultBean.data != null) {
                    // The returned comment is completed from local data: the text that was sent,
                    // the current user's avatar, name and uuid, and is_owner set to 1. For a
                    // reply, the target's name and is_author are added. The callback then gets
                    // replyTo, which is null for a top-level comment.
                    dsxCommentResultBean.data.content = content;

                    dsxCommentResultBean.data.avatar = user.avatar;
                    dsxCommentResultBean.data.name = user.name;
                    dsxCommentResultBean.data.uuid = user.uuid;
                    dsxCommentResultBean.data.is_owner = 1;
                    if (replyTo != null) {
                        dsxCommentResultBean.data.rname = replyTo.name;
                        dsxCommentResultBean.data.rauthor = replyTo.is_author;
                    }
                    callback.onResult(dsxCommentResultBean.data, replyTo);
                }
            }
        }, new DefaultErrorListener(activity, this));
        activity.addRequest(request);
        return true;
    }

    /**
     * The local row is deleted only after the server confirms the deletion, and only after the
     * callback has been told with the id and an empty string.
     */
    public boolean removeArticle(final String articleId) {
        if (loadStatus == LoadStatusContainer.LoadStatus.LoadStatus_Ing) {
            return false;
        }
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;
        JsonRequest<DsxDeleteArtilceResultBean> request = DsxApi.deleteArticle(articleId, new BaseResponseListener(activity, this) {
            @Override
            public void onSuccess(Object response) {
                this.handleDelete((DsxDeleteArtilceResultBean) response);
            }

            public void handleDelete(DsxDeleteArtilceResultBean dsxDeleteArtilceResultBean) {
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                if (callback != null) {
                    callback.onResult(articleId, "");
                }

                deleteLocalArticle(articleId);
            }
        }, new DefaultErrorListener(activity, this));
        activity.addRequest(request);
        return true;
    }

    /**
     * Changes only the server. The callback receives the article id and the comment id so the
     * caller can drop the comment itself.
     */
    public boolean deleteComment(final String articleId, final String commentId) {
        if (loadStatus == LoadStatusContainer.LoadStatus.LoadStatus_Ing) {
            return false;
        }
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;
        JsonRequest<DsxDeleteCommentResultBean> request = DsxApi.deleteComment(articleId, commentId, new BaseResponseListener(activity, this) {
            @Override
            public void onSuccess(Object response) {
                this.handleDeleteComment((DsxDeleteCommentResultBean) response);
            }

            public void handleDeleteComment(DsxDeleteCommentResultBean dsxDeleteCommentResultBean) {
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                if (callback != null) {
                    callback.onResult(articleId, commentId);
                }
            }
        }, new DefaultErrorListener(activity, this));
        activity.addRequest(request);
        return true;
    }

    /**
     * Uses FollowHelper instead of activity.addRequest, so failures arrive through onFollowFailed
     * rather than onCodeError. followStatus is passed as the cancel flag: 1 means the topic is
     * currently followed and should be unfollowed.
     */
    public boolean followTopic(final DsxTopic topicBean, final int followStatus) {

        if (loadStatus == LoadStatusContainer.LoadStatus.LoadStatus_Ing) {
            return false;
        }
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;
        FollowHelper.TopicFollowData topicFollowData = new FollowHelper.TopicFollowData();
        topicFollowData.cancelFlag = followStatus;
        topicFollowData.topicId = topicBean.topic_id;
        topicFollowData.articleTotal = topicBean.total;
        topicFollowData.followTotal = topicBean.follow_total;
        topicFollowData.isOwner = topicBean.is_owner;
        topicFollowData.topicTitle = topicBean.topic;
        FollowHelper.toggleTopicFollow(topicFollowData, activity, new FollowHelper.FollowListener() {
            @Override
            public void onFollowed(FollowHelper.FollowData result) {
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                // Updates the topic bean in place. Example: follow_total 3 with followStatus 1
                // gives status 0 and total 2. A total of 0 stays 0 because of the clamp. Any other
                // followStatus gives status 1 and adds one.
                if (followStatus == 1) {
                    topicBean.follow_status = 0;
                    topicBean.follow_total = Math.max(0, topicBean.follow_total - 1);
                } else {
                    topicBean.follow_status = 1;
                    topicBean.follow_total ++;
                }
                if (callback != null) {
                    callback.onResult(topicBean, followStatus);
                }
            }

            @Override
            public void onFollowFailed(FollowHelper.FollowData result, BaseResponse error) {
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Fail;
                if (callback != null) {
                    callback.onFailure(error.code, error.message);
                }
            }
        });
        return true;
    }

    /**
     * The new follow status comes from the server response, not from followFlag. It is written
     * into articleDetail, and the callback receives null plus that status.
     */
    public boolean followUser(final DsxArticleDetail articleDetail, final int followFlag) {

        if (loadStatus == LoadStatusContainer.LoadStatus.LoadStatus_Ing) {
            return false;
        }
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;

        JsonRequest<DsxOtherPersonFollow> request = DsxApi.follow(articleDetail.uuid, followFlag, new BaseResponseListener(activity, this) {
            @Override
            public void onSuccess(Object response) {
                this.handleFollow((DsxOtherPersonFollow) response);
            }

            public void handleFollow(DsxOtherPersonFollow dsxOtherPersonFollow) {
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                articleDetail.follow_user_status = dsxOtherPersonFollow.data.follow_status;
                if (callback != null) {
                    callback.onResult(null, articleDetail.follow_user_status);
                }
            }
        }, new DefaultErrorListener(activity, this));
        activity.addRequest(request);
        return true;
    }

    /**
     * This object is passed as the CodeErrorCallback to every BaseResponseListener and
     * DefaultErrorListener created here. Setting Fail lets the next request start.
     */
    @Override
    public void onCodeError(int code, String message) {
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Fail;
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    /**
     * Queries the topics URI filtered to the current article id. With no id, no selection is set,
     * but loadFromDatabase never starts the loader without one.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(activity);
        loader.setUri(DsxContract.Topics.CONTENT_URI);
        if (currentArticleId != null) {
            loader.setSelection(ArticleDetailHolder.selectionFor(currentArticleId));
        }
        return loader;
    }

    /**
     * Reads only the first row. The detail is accepted only when its article_id matches the holder
     * for the current id, so a cursor for an earlier id is ignored after a restart. Storing the
     * detail in the holder makes later saveArticle calls update instead of insert.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (callback != null) {
            data.moveToFirst();
            DsxArticleDetail detail = DatabaseParser.read(data, DsxArticleDetail.class);
            ArticleDetailHolder holder = holders.get(currentArticleId);
            if (holder != null && detail != null && detail != null && detail.article_id.equals(holder.articleId)) {
                holder.setDetail(detail);
                // report the article read from the database
                callback.onNotify(detail, currentArticleId);
            }
        }
    }

    /**
     * The cursor is not kept after onLoadFinished, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
