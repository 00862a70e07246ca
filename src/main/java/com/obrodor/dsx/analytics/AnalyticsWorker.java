/*
 * WorkManager worker that hands an analytics upload to the app's mainHandler and reports success
 * at once, without waiting for the upload or knowing its result.
 */
package com.obrodor.dsx.analytics;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obrodor.dsx.DsxApp;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;

public class AnalyticsWorker extends Worker {
    public AnalyticsWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Logger.log("AnalyticsWorker", "doWork");
        ((DsxApp)AppContext.getContext()).mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.uploadAnalytics();
            }
        });
        return ListenableWorker.Result.success();
    }
}
