/*
 * Handles callbacks from WeChat. A successful login authorization is rebroadcast as WECHAT_CODE
 * with its code. Any other callback goes to the share SDK's WeChat handler. The activity finishes
 * right after either path, both on creation and on a later intent.
 */
package com.obrodor.dsx.test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.share.wechat.WeChatHandler;

import com.obrodor.lib.Logger;

import java.util.Set;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!handleAuthResponse()) {
            forwardToWechatSdk();
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleAuthResponse reads getIntent(), which would still return the first intent without
        // this call.
        setIntent(intent);
        if (!handleAuthResponse()) {
            forwardToWechatSdk();
        }
        finish();
    }

    private boolean handleAuthResponse() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // 授权码不写入日志
            Logger.debug("AUTH", key + " : " + ("_wxapi_sendauth_resp_token".equals(key) ? "***" : bundle.get(key)));
        }
        int command = intent.getIntExtra("_wxapi_command_type", 0);
        // Command type 1 with error code 0 is treated as a successful authorization: the token
        // goes out by broadcast and the SDK handler is skipped.
        if (command == 1) {
            int errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
            if (errCode == 0) {
                String code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                Intent wechatIntent = new Intent("com.obrodor.dsx.WECHAT_CODE");
                wechatIntent.putExtra("wechat_code", code);
                sendBroadcast(wechatIntent);
                return true;
            }
        }
        Logger.debug("AUTH", getIntent().getExtras().toString());
        return false;
    }

    private void forwardToWechatSdk() {
        WeChatHandler.getInstance().handleIntent(this);
    }
}
