/*
 * Robolectric tests for push handling. MessageTestSteps.push delivers a broadcast with the given
 * action and extras string, and the tests check which activity the app starts from it. They also
 * check that logging in sends the device's push registration id to ApiServer, and that extras
 * which are not JSON start nothing. setUp starts the server and tearDown logs the user out.
 */
package com.obrodor.dsx.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrodor.dsx.R;
import com.obrodor.dsx.SplashActivity;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.message.DsxMessageActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The cn.jpush library's broadcast action for a notification the user has opened.
     */
    private static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /**
     * An opened notice push starts the app on the notice centre; logged out, it asks for the
     * log-in, and the log-in loads the notices.
     */
    @Test
    public void openedNotificationStartsTheAppOnItsScreen() {
        MessageTestSteps.push(OPENED, "{\"open_type\":\"8\"}");
        // The extras' open_type value is carried unchanged onto the SplashActivity launch intent
        // as a string extra.
        Intent launch = MessageTestSteps.started(SplashActivity.class);
        assertEquals("8", launch.getStringExtra("open_type"));
        TestEnv.startApp(launch);
        // With no session, the notice centre sends the user to LoginActivity and shows the log-in
        // toast once the main looper has settled.
        DsxMessageActivity notices = TestEnv.openNext();
        TestEnv.settle();
        MessageTestSteps.started(LoginActivity.class);
        assertEquals("请先登录", TestEnv.latestToast());

        TestEnv.logIn("13800000001");
        // The already open notice centre fills its list with 6 rows after the log-in, without
        // being reopened.
        MessageTestSteps.awaitRows(notices.findViewById(R.id.dsx_message_list), 6);
        assertTrue(TestEnv.texts(notices).contains("2 条新私信"));
    }

    /** A log-in sends this device's push id with the user to the server. */
    @Test
    public void logInRegistersThePushId() {
        TestEnv.logIn("13800000001");
        // The registration reaches the server asynchronously, so the test waits until ApiServer
        // has recorded one before reading the first.
        TestEnv.waitFor(() -> !ApiServer.registrations().isEmpty());
        JSONObject registration = ApiServer.registrations().get(0);
        // The expected id is taken from JPushInterface itself, so the check holds for whatever id
        // the library reports at test time.
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), registration.optString("reg_id"));
        assertEquals("100001", registration.optString("uuid"));
    }

    /** A push whose extras are not JSON starts nothing. */
    @Test
    public void notificationWithBrokenExtrasStartsNothing() {
        MessageTestSteps.push(OPENED, "open_type=8");
        // The extras cannot be parsed as JSON, so no launch intent is queued and the next started
        // activity is null.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
