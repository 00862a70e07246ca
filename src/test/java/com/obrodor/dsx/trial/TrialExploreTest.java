package com.obrodor.dsx.trial;

import android.app.Activity;
import android.content.Intent;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.session.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrialExploreTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void explore() {
        TestEnv.logIn("13800000001");
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_trial).performClick();
        TestEnv.settle();
        System.out.println("TRIAL " + TestEnv.texts(home));
        TestEnv.advance(2000);
        System.out.println("TRIAL2 " + TestEnv.texts(home));
    }
}
