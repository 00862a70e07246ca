package com.obrodor.dsx.mine;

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
public class MineExploreTest {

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
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        System.out.println("UNLOGIN " + TestEnv.texts(home));
        TestEnv.logIn("13800000001");
        home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        TestEnv.settle();
        System.out.println("LOGIN " + TestEnv.texts(home));
    }
}
