package com.obrodor.lib;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application so that code without a Context of its own can reach it. All getters
 * return the same Application, set once by {@link #init(Application)} in Application.onCreate.
 */
public class AppContext {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static Context get() {
        return application;
    }

    public static Application getInstance() {
        return application;
    }
}
