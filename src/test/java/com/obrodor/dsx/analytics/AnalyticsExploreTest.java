package com.obrodor.dsx.analytics;

import android.content.Intent;

import com.obrodor.dsx.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsExploreTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @Test
    public void explore() throws Exception {
        TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        for (int i = 0; i < 5; i++) { TestEnv.settle(); Thread.sleep(500); }
        System.out.println("LOGS " + ApiServer.mobileLogs().size() + " " + ApiServer.mobileLogs());
    }
}
