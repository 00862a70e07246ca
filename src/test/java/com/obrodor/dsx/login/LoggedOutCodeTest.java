/*
 * Checks that a request answered with the logged-out code ends the session. Each test logs in,
 * opens a screen, then calls ApiServer.reset so the stub server no longer knows the token, and
 * triggers one request. It waits for the stored token to be emptied, settles, and then calls
 * assertLoggedOutToLogin, which needs both the empty token and a started LoginActivity.
 */
package com.obrodor.dsx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.mine.set.MineSetHome;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.model.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/**
 * The rule: when an action answers a logged-out code (4001: the server no longer knows the
 * token), the app logs out and opens the log-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggedOutCodeTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /**
     * The token must already be empty, and the next queued started intent must name LoginActivity.
     * The assertNotNull message reports a missing log-in screen before getComponent is reached.
     */
    static void assertLoggedOutToLogin() {
        assertTrue(TokenStore.getToken().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the log-in screen was not opened", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aScreensRequest() {
        TestEnv.logIn("13800000001");
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        home.findViewById(R.id.mine_navbar_setting).performClick();
        MineSetHome settings = TestEnv.openNext();
        ApiServer.reset(); // the server forgets every session
        settings.findViewById(R.id.mine_bind_account).performClick();
        TestEnv.openNext(); // the bound accounts screen asks for them
        // Waits for the token to clear, then settles, so that the log-in screen's start has been
        // queued before the check.
        TestEnv.waitFor(() -> TokenStore.getToken().isEmpty());
        TestEnv.settle();
        assertLoggedOutToLogin();
    }

    @Test
    public void aFollow() {
        TestEnv.logIn("13800000001");
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_trial).performClick();
        TestEnv.settle();
        // follow_status must exist on the trial tab's content. The assertNotNull message names a
        // missing topic, rather than failing later on the click.
        View follow = home.findViewById(R.id.follow_status);
        assertNotNull("no topic to follow on the trial tab", follow);
        ApiServer.reset();
        follow.performClick();
        TestEnv.waitFor(() -> TokenStore.getToken().isEmpty());
        TestEnv.settle();
        assertLoggedOutToLogin();
    }
}
