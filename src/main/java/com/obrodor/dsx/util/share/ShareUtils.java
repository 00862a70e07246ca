/*
 * Sends images or link cards to four social platforms through JShare. Each public method only
 * picks a platform name and delegates. Image methods build a local-image ShareParams from a file
 * path, info methods build a link ShareParams from a ShareInfo, and both end in sendShare. The
 * outcome arrives asynchronously in a listener that only logs, except that one error code shows a
 * toast; nothing is reported back to the caller.
 */
package com.obrodor.dsx.util.share;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.ShareInfo;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.ToastUtils;

import java.util.HashMap;

public class ShareUtils {

    public enum ShareContentType {
        TOPIC,
        ARTICLE,
        TAGS,
        PERSON
    }

    public enum SharePlatform {
        WX,
        WX_CIRCLE,
        QQ,
        Q_ZONE
    }

    /**
     * path is a local file path, passed unchanged to ShareParams as the image path.
     */
    public static void shareImageToWechat(String path) {
        sharePlatformImage(Wechat.Name, path);
    }

    public static void shareImageToWechatMoments(String path) {
        sharePlatformImage(WechatMoments.Name, path);
    }

    public static void shareImageToQQ(String path) {
        sharePlatformImage(QQ.Name, path);
    }

    public static void shareImageToQZone(String path) {
        sharePlatformImage(QZone.Name, path);
    }

    public static void shareInfoToWechat(ShareInfo info) {
        sharePlatformInfo(Wechat.Name, info);
    }

    public static void shareInfoToWechatMoments(ShareInfo info) {
        sharePlatformInfo(WechatMoments.Name, info);
    }

    public static void shareInfoToQQ(ShareInfo info) {
        sharePlatformInfo(QQ.Name, info);
    }

    public static void shareInfoToQZone(ShareInfo info) {
        sharePlatformInfo(QZone.Name, info);
    }

    /**
     * info must not be null, since its fields are read directly; url is the link target and
     * imageData is passed as the card's image data.
     */
    private static void sharePlatformInfo(String platform, ShareInfo info) {
        ShareParams params = new ShareParams();
        // link share with title, text and thumbnail
        params.setShareType(3);
        params.setTitle(info.title);
        params.setText(info.text);
        params.setUrl(info.url);
        params.setImageData(info.imageData);
        sendShare(platform, params);
    }

    private static void sharePlatformImage(String platform, String path) {
        ShareParams params = new ShareParams();
        // local image share
        params.setShareType(2);
        params.setImagePath(path);
        sendShare(platform, params);
    }

    /**
     * JShareInterface.share returns before the share finishes; the listener methods run later with
     * the platform object and action code.
     */
    private static void sendShare(String platform, ShareParams params) {
        JShareInterface.share(platform, params, new PlatActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {   // 分享成功的回调
                Logger.log("fuck share onComplete [platform=" + platform + "][i=" + action + "][hashMap=" + hashMap + "]");
            }

            @Override
            public void onError(Platform platform, int action, int errorCode, Throwable throwable) {  // 分享失败的回调
                Logger.log("fuck share onError[platform=" + platform + "][i=" + action + "][i1=" + errorCode + "][throwable=" + throwable + "]");
                // Only this error code shows a toast, with the share_tip_uninstall_client message;
                // any other failure is only logged.
                if (errorCode == 40009) {
                    ToastUtils.makeToast(R.string.share_tip_uninstall_client);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {   // 分享取消的回调
                Logger.log("fuck share onCancel[platform=" + platform + "][i=" + action + "]");
            }
        });
    }
}
