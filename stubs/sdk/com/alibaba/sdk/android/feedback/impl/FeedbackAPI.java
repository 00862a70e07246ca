// Stand-in for the Alibaba Cloud feedback SDK's entry class
// (com.alibaba.sdk.android.feedback.impl.FeedbackAPI), which is not served here. Feedback is a
// remote service with its own screens: this plain stand-in records the set-up and lets the calls
// run; opening the feedback screen only logs.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {

    private static final String TAG = "FeedbackAPI";
    private static boolean logEnabled;
    private static Application application;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Application app, String appKey, String appSecret) {
        application = app;
        if (logEnabled) {
            Log.d(TAG, "init with key " + appKey);
        }
    }

    public static void openFeedbackActivity() {
        if (logEnabled) {
            Log.d(TAG, application == null ? "not initialised" : "feedback screen requested");
        }
    }
}
