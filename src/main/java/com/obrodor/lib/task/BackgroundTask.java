package com.obrodor.lib.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small AsyncTask: {@link #onPreExecute()} runs on the calling (main) thread,
 * {@link #doInBackground} on a shared worker pool, and {@link #onPostExecute} is posted back to
 * the main thread with the result.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean started;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        if (started) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        started = true;
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
