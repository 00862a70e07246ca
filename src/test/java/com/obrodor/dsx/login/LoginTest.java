package com.obrodor.dsx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.model.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/** Phone log-in through LoginActivity's own views, from the mine tab's log-in entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** Home, the mine tab, its log-in button: the log-in screen. */
    static LoginActivity openLogin() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        home.findViewById(R.id.mine_unlogin_btn).performClick();
        return TestEnv.openNext();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneAndSmsCodeLogIn() {
        LoginActivity login = openLogin();
        type(login, R.id.dt_login_phone, "13800000001");
        login.findViewById(R.id.login_code_btn).performClick();
        TestEnv.waitFor(() -> ApiServer.lastCode("13800000001") != null);
        type(login, R.id.login_code, ApiServer.lastCode("13800000001"));
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        login.findViewById(R.id.login_btn).performClick();
        TestEnv.waitFor(login::isFinishing);
        TestEnv.settle();

        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("张三", UserManager.getInstance().getUserInfo().name);
        assertFalse(TokenStore.getToken().isEmpty());
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "com.obrodor.dsx.LOGIN_SUCCESS".equals(i.getAction());
        }
        assertTrue("LOGIN_SUCCESS not sent", sent);
    }
}
