/*
 * Application object that runs process-wide setup once and then holds state shared across the app.
 * onCreate sets the shared context first, then copies manifest metadata into AppConfig, and only
 * then runs the share/push and feedback initializers and analytics setup. The share/push and
 * feedback initializers read AppConfig.testEnv and AppConfig.debug, so initConfig must run before
 * them. The class also keeps the bold typeface, a ready flag that SplashActivity uses to tell the
 * first launch in a process from a later one, and two Volley queues that are created on first use.
 */
package com.obrodor.dsx;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Handler;

import androidx.work.Configuration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.lib.AppConfig;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.util.AndroidUtils;

public class DsxApp extends Application implements Configuration.Provider {

    /**
     * Loaded once near the end of onCreate from the bundled font asset, so it is null until
     * onCreate has run.
     */
    public static Typeface boldFont;
    private RequestQueue requestQueue;
    private RequestQueue secondaryQueue;
    /**
     * Only setReady writes this field, and it only sets it to true, so it stays true for the life
     * of the process.
     */
    private boolean ready = false;
    public Handler mainHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        initConfig();
        new ShareAndPushInitializer().init(this);
        new FeedbackInitializer().init(this);
        AnalyticsManager.init(this);

        boldFont = Typeface.createFromAsset(getAssets(), "fonts/DIN-Alternate-Bold.ttf");
    }

    /**
     * WorkManager (the analytics upload that HomeActivity schedules) is set up on first use with
     * its default configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public void setReady() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    private void initConfig() {
        AppConfig.debug = AndroidUtils.getMetaDataBoolean("LOGABLE", false);
        AppConfig.enabled = true;
        // Both environment fields get the same ENV_KIND value, which is 0 when the metadata entry
        // is absent.
        AppConfig.environment = AppConfig.envKind = AndroidUtils.getMetaDataInt("ENV_KIND", 0);
        // Any environment other than 0 is a test environment
        AppConfig.testEnv = AppConfig.envKind != 0;
        VolleyLog.DEBUG = AppConfig.debug;
    }

    public void addToRequestQueue(Request<?> request) {
        // Created on first use and shared with getRequestQueue, so both methods hand out the same
        // queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public RequestQueue getSecondaryQueue() {
        // This is a separate queue, so requests added here never wait behind the main queue.
        if (secondaryQueue == null) {
            secondaryQueue = Volley.newRequestQueue(this);
        }
        return secondaryQueue;
    }
}
