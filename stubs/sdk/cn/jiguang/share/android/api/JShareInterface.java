// Stand-in for the Jiguang share SDK's entry class (cn.jiguang.share.android.api.JShareInterface),
// which is not served here. Sharing and sign-in are remote services: this plain stand-in answers
// every share as done, and a WeChat sign-in hands back an authorisation code the way WeChat does
// (see cn.jiguang.share.wechat.WeChatHandler).
package cn.jiguang.share.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.WeChatHandler;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import java.util.HashMap;

public class JShareInterface {

    private static final String TAG = "JShareInterface";
    private static final int ACTION_SHARE = 9;

    private static boolean debugMode;
    private static Context appContext;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * The config is ignored in this stub, whereas the real SDK takes the platforms' app keys from
     * it.
     */
    public static void init(Context context, PlatformConfig config) {
        appContext = context.getApplicationContext();
    }

    public static void share(String platformName, final ShareParams params, final PlatActionListener listener) {
        final Platform platform = platformOf(platformName);
        if (debugMode) {
            Log.d(TAG, "share to " + platformName + ": " + params);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public static void authorize(String platformName, final AuthListener listener) {
        final Platform platform = platformOf(platformName);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WeChatHandler.getInstance().authorize(appContext, platform, listener);
            }
        });
    }

    private static Platform platformOf(String name) {
        if (WechatMoments.Name.equals(name)) {
            return new WechatMoments();
        } else if (QQ.Name.equals(name)) {
            return new QQ();
        } else if (QZone.Name.equals(name)) {
            return new QZone();
        }
        return new Wechat();
    }
}
