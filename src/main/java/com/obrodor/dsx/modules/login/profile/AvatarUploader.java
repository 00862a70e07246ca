package com.obrodor.dsx.modules.login.profile;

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
import com.obrodor.lib.model.JsonRequest;

import java.io.ByteArrayOutputStream;

/**
 * Saves the nickname, avatar image and ftcode together in one request. No loading dialog is shown.
 */
public class AvatarUploader {

    private BaseActivity host;
    private UploadListener listener;

    public AvatarUploader(BaseActivity activity, UploadListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("parameter activity can not be null");
        }
        this.host = activity;
        this.listener = listener;
    }

    /**
     * The image is read and encoded on the calling thread before the request is built. A picked
     * image that cannot be read sends nothing.
     */
    public void uploadAvatar(String nickName, Uri uri, String ftcode) {
        String dataUrl = toDataUrl(uri);
        if (uri != null && dataUrl.isEmpty()) {
            Log.e("abc", "avatar image could not be encoded, upload skipped");
            return;
        }
        JsonRequest<DsxNameAndAvatarResultBean> request = UserApi.saveUserInfo(nickName,
                dataUrl, ftcode,
                new BaseResponseListener<DsxNameAndAvatarResultBean>(host) {

                    @Override
                    public void onSuccess(DsxNameAndAvatarResultBean dsxNameAndAvatarResultBean) {
                        handleUploadResult(dsxNameAndAvatarResultBean);
                    }

                    public void handleUploadResult(DsxNameAndAvatarResultBean result) {
                        // With no listener the saved avatar and name are ignored.
                        if(AvatarUploader.this.listener != null) {
                            AvatarUploader.this.listener.onUploaded(result.data.avatar, result.data.name);
                        }
                    }
                },
                new DefaultErrorListener(host));
        host.addRequest(request);
    }

    /**
     * The Uri path is used as a file path, so only file-style Uris resolve. Any failure to read or
     * decode yields an empty string, as does no Uri (a picked avatar URL is sent instead).
     */
    private String toDataUrl(Uri fileUri) {
        String dataImage = "";
        try {
            String absolutePath = fileUri.getPath();
            Log.d("abc", "image path: " + absolutePath);
            dataImage = encodeImageFile(absolutePath);
        } catch (Exception e) {
            // an unreadable image yields an empty string
        }
        return dataImage;
    }

    private String encodeImageFile(String path) {
        // decodeFile returns null for a missing or undecodable file. compress then throws, and
        // toDataUrl catches it.
        Bitmap bm = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        // Base64.NO_WRAP keeps the output on a single line.
        b = Base64.encode(b, Base64.NO_WRAP);
        return "data:image/jpeg;base64," + new String(b);
    }

    public interface UploadListener {
        void onUploaded(String avatarUrl, String nickname);
    }
}
