/*
 * Checks the app's version against the server and keeps the latest result in a lazily created
 * singleton that is its own success and error listener. checkUpdate queues the request. A reply
 * with code 0 and a version stores the data, opens the update dialog for update_model 1 or 2, and
 * broadcasts NEW_APP_VERSION. hasUpdate, shouldShowBadge and markBadgeShown all read the stored
 * data, so they report nothing until a valid reply has arrived. The badge flag is kept per version
 * in preferences.
 */
package com.obrodor.dsx.session;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.beans.DsxUpdateBean;
import com.obrodor.dsx.beans.DsxUpdateData;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.AppVersion;
import com.obrodor.lib.util.PrefsUtils;

/**
 * Checks app version against the backend API and exposes update state.
 * Singleton pattern.
 */
public class AppUpdateManager implements Response.ErrorListener, Response.Listener<DsxUpdateBean> {

    /**
     * Null until the first valid reply. Each later valid reply replaces it, and nothing in this
     * class clears it.
     */
    private DsxUpdateData updateData;

    private AppUpdateManager() {
    }

    public static AppUpdateManager getInstance() {
        return UpdateHolder.instance;
    }

    public void checkUpdate() {
        // The manager passes itself as both listeners, so results land in onResponse or
        // onErrorResponse below.
        JsonRequest<DsxUpdateBean> request = DsxApi.getLastVersion(this, this);
        ((DsxApp) AppContext.getInstance()).addToRequestQueue(request);
    }

    public DsxUpdateData getUpdateData() {
        return updateData;
    }

    public boolean hasUpdate() {
        if (updateData == null) {
            return false;
        }
        return isNewerVersion(updateData.version);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failure is only logged, and updateData keeps any earlier value.
        Logger.d("Update check http error: " + error.getMessage());
    }

    @Override
    public void onResponse(DsxUpdateBean bean) {
        // Replies with a nonzero code, no data or an empty version are ignored.
        if (bean.code == 0 && bean.data != null && !TextUtils.isEmpty(bean.data.version)) {
            updateData = bean.data;

            // Only update_model values 1 and 2 open the dialog, and the dialog opens without first
            // calling isNewerVersion.
            if (updateData.update_model == 1 || updateData.update_model == 2) {
                AppNavigator.openUpdateDialog(AppContext.getInstance());
            }

            // Notify receivers about the new version
            Intent intent = new Intent("com.obrodor.dsx.NEW_APP_VERSION");
            // The broadcast goes out for every valid reply, even when the remote version is not
            // newer. Receivers should call hasUpdate.
            AppContext.getInstance().sendBroadcast(intent);
        }
    }

    public boolean shouldShowBadge() {
        if (!hasUpdate()) {
            return false;
        }
        // The key joins the version and "_badge", e.g. "2.3.0_badge", so each new version shows
        // the badge once again.
        boolean shown = PrefsUtils.getBoolean(updateData.version + "_badge", false);
        return !shown;
    }

    public void markBadgeShown() {
        if (!hasUpdate()) {
            return;
        }
        PrefsUtils.putBoolean(updateData.version + "_badge", true);
    }

    /**
     * Compare remote version string against current app version.
     * Simple segment-by-segment comparison.
     */
    private boolean isNewerVersion(String remoteVersion) {
        if (AndroidUtils.isEmptyOrNull(remoteVersion)) {
            return false;
        }

        String[] currentParts = AppVersion.getVersionName(AppContext.getInstance()).split("\\.");
        String[] remoteParts = remoteVersion.split("\\.");

        // Only the shared leading segments are compared here. The length check at the end settles
        // ties.
        int minLen = currentParts.length > remoteParts.length ? remoteParts.length : currentParts.length;

        for (int i = 0; i < minLen; i++) {
            // Non-numeric segments count as 0. For example, remote 1.10 beats current 1.9 because
            // 10 > 9 in the second segment.
            int remote = AndroidUtils.isNumeric(remoteParts[i]) ? Integer.parseInt(remoteParts[i]) : 0;
            int current = AndroidUtils.isNumeric(currentParts[i]) ? Integer.parseInt(currentParts[i]) : 0;
            if (remote > current) {
                return true;
            }
            if (remote < current) {
                return false;
            }
        }

        // When the shared segments are equal, a longer remote version wins. For example, current
        // 1.2 against remote 1.2.1 or 1.2.0 gives true, while current 1.2.0 against remote 1.2, or
        // equal strings, gives false.
        return remoteParts.length > currentParts.length;
    }

    private static class UpdateHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation creates the single instance once.
         */
        private static AppUpdateManager instance = new AppUpdateManager();
    }
}
