/*
 * Keeps the signed-in user's profile in memory, loaded from preferences once when the singleton is
 * created, and pairs it with the token in TokenStore. A successful login saves the token, copies
 * four fields onto the profile, persists it, starts push registration and broadcasts
 * LOGIN_SUCCESS. setUserInfo replaces the profile and broadcasts USERINFO_UPDATE. logout clears
 * the token, the profile, the unread count and every URI in DsxContract.ALL_URIS before
 * broadcasting LOGOUT.
 */
package com.obrodor.dsx.session;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obrodor.dsx.beans.LoginData;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.model.TokenStore;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.PrefsUtils;

import java.util.ArrayList;

/**
 * Manages user login state and user info.
 * Singleton pattern.
 */
public class UserManager {

    private UserInfo userInfo;

    private UserManager() {
        // Read from preferences once, on the first getInstance call. It may be null if nothing
        // usable was stored.
        userInfo = (UserInfo) PrefsUtils.getObject("dsx_user_info");
    }

    public static UserManager getInstance() {
        return UserHolder.instance;
    }

    /**
     * Returns true if the user has a non-empty token AND complete profile.
     */
    public boolean isLoggedIn() {
        boolean isEmpty = AndroidUtils.isEmptyOrNull(TokenStore.getToken());
        // A token alone is not enough: a user without a name or avatar counts as logged out.
        // isProfileComplete checks the same two fields but ignores the token.
        return !isEmpty && userInfo != null
                && !TextUtils.isEmpty(userInfo.name)
                && !TextUtils.isEmpty(userInfo.avatar);
    }

    public boolean hasMobile() {
        // A has_mobile value above 0 means a mobile number is bound. A null profile counts as
        // none.
        return userInfo != null && userInfo.has_mobile > 0;
    }

    public boolean isProfileComplete() {
        return userInfo != null &&
                !AndroidUtils.isEmptyOrNull(userInfo.name) &&
                !AndroidUtils.isEmptyOrNull(userInfo.avatar);
    }

    public boolean hasName() {
        return userInfo != null && !AndroidUtils.isEmptyOrNull(userInfo.name);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // The field and preferences are updated before the broadcast, so receivers that call
        // getUserInfo see the new profile.
        PrefsUtils.putObject("dsx_user_info", userInfo);
        Intent intent = new Intent("com.obrodor.dsx.USERINFO_UPDATE");
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * Called after successful login.
     * Saves token, updates userInfo from LoginData, broadcasts success.
     */
    public void onLoginSuccess(LoginData loginData) {
        TokenStore.saveToken(loginData.token);

        // An existing profile keeps its other fields; only uuid, avatar, has_mobile and name are
        // overwritten from the login data.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.uuid = loginData.uuid;
        userInfo.avatar = loginData.avatar;
        userInfo.has_mobile = loginData.has_mobile;
        userInfo.name = loginData.name;

        PrefsUtils.putObject("dsx_user_info", userInfo);

        Intent intent = new Intent("com.obrodor.dsx.LOGIN_SUCCESS");
        // Push registration starts before LOGIN_SUCCESS is broadcast.
        PushManager.getInstance().startRegistration();
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * Clear token, userInfo, and broadcast logout.
     */
    public void logout() {
        // The token is overwritten with an empty string rather than removed.
        TokenStore.saveToken("");
        userInfo = null;
        // Writes null under the same key the constructor reads, so the old profile is replaced in
        // preferences.
        PrefsUtils.putObject("dsx_user_info", userInfo);
        UnreadMsgManager.getInstance().resetUnreadCount();

        // Clear local database
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Adds one delete with no selection per URI in DsxContract.ALL_URIS, and all of them go to
        // the provider authority in a single batch.
        for (Uri uri : DsxContract.ALL_URIS) {
            ops.add(ContentProviderOperation.newDelete(uri).build());
        }
        // If the batch fails, the error is only printed; logout still goes on to broadcast LOGOUT.
        try {
            AppContext.getInstance().getContentResolver()
                    .applyBatch("com.obrodor.dsx.provider", ops);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("com.obrodor.dsx.LOGOUT");
        AppContext.getInstance().sendBroadcast(intent);
    }

    private static class UserHolder {
        /**
         * The holder class is initialised on the first getInstance call, so the profile is loaded
         * from preferences only then.
         */
        private static UserManager instance = new UserManager();
    }
}
