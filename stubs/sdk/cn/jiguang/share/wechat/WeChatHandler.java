// Stand-in for the Jiguang share SDK's internal WeChat reply handler, which is not served here.
// WXEntryActivity passes it the replies it does not handle itself. For a sign-in it plays the part
// of WeChat: it makes an authorisation code, sends it to the app's <...>.wxapi.WXEntryActivity in
// WeChat's own reply format (built with the served WeChat open SDK), and hands it to whoever asked
// through their AuthListener.
package cn.jiguang.share.wechat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.BaseResponseInfo;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WeChatHandler {

    private static final int ACTION_AUTHORIZING = 1;
    private static final int COMMAND_SENDAUTH = 1;
    private static final WeChatHandler instance = new WeChatHandler();

    private AuthListener pendingAuth;
    private Platform pendingPlatform;

    public static WeChatHandler getInstance() {
        return instance;
    }

    public void authorize(Context context, Platform platform, AuthListener listener) {
        pendingAuth = listener;
        pendingPlatform = platform;
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = UUID.randomUUID().toString().replace("-", "");
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        ComponentName entry = context != null ? findEntryActivity(context) : null;
        if (entry != null) {
            Intent intent = new Intent();
            intent.setComponent(entry);
            intent.putExtras(reply);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        deliver(reply);
    }

    public void handleIntent(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            deliver(extras);
        }
    }

    private void deliver(Bundle reply) {
        if (reply.getInt("_wxapi_command_type", 0) != COMMAND_SENDAUTH || pendingAuth == null) {
            return;
        }
        AuthListener listener = pendingAuth;
        Platform platform = pendingPlatform;
        pendingAuth = null;
        pendingPlatform = null;
        SendAuth.Resp resp = new SendAuth.Resp(reply);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onComplete(platform, ACTION_AUTHORIZING, new BaseResponseInfo(resp.code));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(platform, ACTION_AUTHORIZING);
        } else {
            listener.onError(platform, ACTION_AUTHORIZING, resp.errCode, new Throwable(resp.errStr));
        }
    }

    /**
     * WeChat answers the activity named <package>.wxapi.WXEntryActivity; the app's is looked up
     * among its declared activities.
     */
    private static ComponentName findEntryActivity(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (activity.name.endsWith(".wxapi.WXEntryActivity")) {
                        return new ComponentName(context.getPackageName(), activity.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
