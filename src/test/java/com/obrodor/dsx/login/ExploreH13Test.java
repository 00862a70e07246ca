package com.obrodor.dsx.login;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ExploreH13Test {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void staleToken() {
        TestEnv.logIn("13800000001");
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        drain("after start");
        ApiServer.reset();
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        TestEnv.settle();
        System.out.println("H13 loggedIn=" + UserManager.getInstance().isLoggedIn());
        drain("after mine tab");
        System.out.println("H13 texts " + TestEnv.texts(home));
    }

    static void drain(String label) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("H13 " + label + " started " + next);
        }
    }
}
