/*
 * Sends a new nickname or avatar to the server and reports the saved values through
 * ProfileEditListener. For the avatar, an image file is decoded and re-encoded as a JPEG data URL
 * before the request is built; an image that cannot be encoded is never sent.
 */
package com.obrodor.dsx.modules.mine.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.UserApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxNameAndAvatarResultBean;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.JsonRequest;

import java.io.ByteArrayOutputStream;

public class ProfileEditor {

    private BaseActivity activity;
    private ProfileEditListener listener;

    public ProfileEditor(BaseActivity activity, ProfileEditListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("parameter activity can not be null");
        }
        this.activity = activity;
        this.listener = listener;
    }



    /**
     * The reply's name is forwarded; failures reach only the default error listener.
     */
    public void updateName(String name) {
        JsonRequest<DsxNameAndAvatarResultBean> nameRequest = UserApi.saveNickName(name, new BaseResponseListener(activity) {
            @Override
            public void onSuccess(Object result) {
                handleResult((DsxNameAndAvatarResultBean) result);
            }

            public void handleResult(DsxNameAndAvatarResultBean result) {
                if (listener != null) {
                    listener.onNameSaved(result.data.name);
                }
            }
        }, new DefaultErrorListener(activity));
        activity.addRequest(nameRequest);
    }

    public void updateAvatar(Uri avatarUri) {
        // Encoding runs synchronously on the caller's thread before any request exists.
        String dataUrl = toDataUrl(avatarUri);
        // Empty means encoding failed; nothing is sent and the listener is not told.
        if (dataUrl.isEmpty()) {
            Log.e("dev", "avatar image could not be encoded, upload skipped");
            return;
        }
        JsonRequest<DsxNameAndAvatarResultBean> avatarRequest = UserApi.saveAvatar(dataUrl, new BaseResponseListener(activity) {
            @Override
            public void onSuccess(Object result) {
                handleResult((DsxNameAndAvatarResultBean) result);
            }

            public void handleResult(DsxNameAndAvatarResultBean result) {
                Logger.info("saveAvatarToServer...result.data.avater is " + result.data.avatar);
                if (listener != null) {
                    listener.onAvatarSaved(result.data.avatar);
                }
            }
        }, new DefaultErrorListener(activity));
        activity.addRequest(avatarRequest);
    }

    /**
     * 将图片的uri转成Base64格式的字符串，失败时返回空字符串
     */
    private String toDataUrl(Uri uri) {
        // Starts empty, so any exception in reading or encoding, including a null uri or an
        // undecodable file, yields the empty string.
        String dataUrl = "";
        try {
            // The URI's path component is used directly as a file path.
            String path = uri.getPath();
            Log.d("dev", "image path: " + path);
            dataUrl = encodeBitmap(path);
        } catch (Exception e) {
            Log.e("dev", "failed to encode avatar image", e);
        }
        return dataUrl;
    }

    /**
     * 使用文件路径转成Base64格式的字符串
     */
    private String encodeBitmap(String path) {
        // decodeFile returns null for a missing or unreadable image, which makes compress throw;
        // toDataUrl catches that.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Any source format is re-encoded as JPEG at quality 100, matching the fixed prefix below.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the data URL.
        byte[] bb = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
        return "data:image/jpeg;base64," + new String(bb);
    }


    /**
     * 监听返回的结果类
     */
    public interface ProfileEditListener {
        void onNameSaved(String name);
        void onAvatarSaved(String avatarUrl);
    }
}
