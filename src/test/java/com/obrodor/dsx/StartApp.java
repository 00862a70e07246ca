package com.obrodor.dsx;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with Robolectric as the host and the API stand-in as its
 * server, and prints the screen it shows. Not a test: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestEnv.startServer();
        Activity shown = TestEnv.startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        TestEnv.settle();
        System.out.println("Showing: " + shown.getClass().getName());
        for (String text : TestEnv.texts(shown)) {
            System.out.println("  " + text);
        }
    }
}
