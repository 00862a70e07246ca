/*
 * Sets up the feedback SDK with logging always on, passing the test or production app key and
 * secret chosen by AppConfig.testEnv. That flag must be set before init runs.
 */
package com.obrodor.dsx;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.obrodor.lib.AppConfig;

public class FeedbackInitializer implements AppInitializer {
    @Override
    public void init(Application app) {
        FeedbackAPI.setLogEnabled(true);
        FeedbackAPI.init(app, AppConfig.testEnv ? "YOUR_TEST_FEEDBACK_APP_KEY" : "YOUR_PROD_FEEDBACK_APP_KEY",
                AppConfig.testEnv ? "YOUR_TEST_FEEDBACK_APP_SECRET" : "YOUR_PROD_FEEDBACK_APP_SECRET");
    }
}
