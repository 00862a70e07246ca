package com.obrodor.dsx.session;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.beans.DsxUnreadMsgCountBean;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.JsonRequest;

/**
 * Holds the number of unread messages and tells the screens about every change with the broadcast
 * com.obrodor.dsx.ACTION_UNREAD_MSG.
 * Singleton pattern.
 */
public class UnreadMsgManager implements Response.Listener<DsxUnreadMsgCountBean>, Response.ErrorListener {

    private int unreadCount;

    private UnreadMsgManager() {
    }

    public static UnreadMsgManager getInstance() {
        return UnreadHolder.instance;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void resetUnreadCount() {
        unreadCount = 0;
        notifyUnreadChanged();
    }

    /**
     * Asks notice/getTotal for the count; only a logged-in user has messages.
     */
    public void refreshUnreadCount() {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        JsonRequest<DsxUnreadMsgCountBean> request = DsxApi.getUnreadMsgCount(this, this);
        ((DsxApp) AppContext.getInstance()).addToRequestQueue(request);
    }

    @Override
    public void onResponse(DsxUnreadMsgCountBean bean) {
        if (bean.code == 0 && bean.data != null) {
            unreadCount = bean.data.total;
            notifyUnreadChanged();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.log("UnreadMsgManager", "unread count http error: " + error.getMessage());
    }

    private void notifyUnreadChanged() {
        AppContext.getInstance().sendBroadcast(new Intent("com.obrodor.dsx.ACTION_UNREAD_MSG"));
    }

    private static class UnreadHolder {
        private static UnreadMsgManager instance = new UnreadMsgManager();
    }
}
