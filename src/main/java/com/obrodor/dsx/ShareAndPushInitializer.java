/*
 * Sets up the share and push SDKs for the application. The share platform IDs and keys are chosen
 * by AppConfig.testEnv, and both SDKs take AppConfig.debug as their debug mode, so AppConfig must
 * be filled in first. Five seconds after setup, the push registration ID is written to the log.
 */
package com.obrodor.dsx;

import android.app.Application;
import android.os.Handler;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatformConfig;
import cn.jpush.android.api.JPushInterface;

import com.obrodor.lib.AppConfig;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;

public class ShareAndPushInitializer implements AppInitializer {

    @Override
    public void init(Application app) {
        PlatformConfig config = new PlatformConfig();
        if (AppConfig.testEnv) {
            config.setWechat("YOUR_TEST_WECHAT_APP_ID", "YOUR_TEST_WECHAT_APP_SECRET");
            config.setQQ("YOUR_TEST_QQ_APP_ID", "YOUR_TEST_QQ_APP_KEY");
        } else {
            config.setWechat("YOUR_PROD_WECHAT_APP_ID", "YOUR_PROD_WECHAT_APP_SECRET");
            config.setQQ("YOUR_PROD_QQ_APP_ID", "YOUR_PROD_QQ_APP_KEY");
        }
        JShareInterface.setDebugMode(AppConfig.debug);
        JShareInterface.init(app, config);
        JPushInterface.setDebugMode(AppConfig.debug);
        JPushInterface.init(app);
        // Handler() binds to the looper of the thread that calls init, which is the main thread
        // when called from DsxApp.onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log("JIGUANG: " + JPushInterface.getRegistrationID(AppContext.getContext()));
            }
        }, 5000L);
    }
}
