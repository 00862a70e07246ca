/*
 * Callback for loading a comment: start, result or error, end, and refresh.
 */
package com.obrodor.dsx.listener;

import com.obrodor.dsx.beans.DsxComment;

public interface CommentListener {
    void onCommentLoaded(DsxComment comment);
    void onCommentError(String error);
    void onLoadStart();
    void onLoadEnd();
    void onRefresh2();
}
