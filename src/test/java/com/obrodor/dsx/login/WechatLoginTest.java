package com.obrodor.dsx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.login.DsxNameAndAvatarActivity;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.login.LoginBindPhone;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;

/**
 * WeChat log-in: the share SDK's stand-in hands the code to the app's WXEntryActivity, which
 * broadcasts it to LoginActivity; an account without a phone then binds one (LoginBindPhone).
 */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** From the log-in screen's WeChat button to the bind-phone screen of a new WeChat account. */
    static LoginBindPhone wechatLogIn() {
        LoginActivity login = LoginTest.openLogin();
        login.findViewById(R.id.login_wechat).performClick();
        TestEnv.idle();
        // WeChat answers the app's entry activity, which hands the code on by broadcast
        Activity entry = TestEnv.openNext();
        assertTrue(entry.getClass().getName().endsWith(".wxapi.WXEntryActivity"));
        TestEnv.waitFor(login::isFinishing);
        return TestEnv.openNext();
    }

    static JSONObject wechatUser() {
        for (JSONObject u : ApiServer.records("users")) {
            if (u.has("wechat_openid") && !"wechat-demo".equals(u.optString("wechat_openid"))) {
                return u;
            }
        }
        return null;
    }

    static void bind(Activity bindPhone, String phone) {
        LoginTest.requestCode(bindPhone, phone);
        LoginTest.logInWithCode(bindPhone, ApiServer.lastCode(phone));
    }

    @Test
    public void wechatLogInThenBindAPhone() {
        LoginBindPhone bindPhone = wechatLogIn();
        JSONObject account = wechatUser();
        assertNotNull("no WeChat account made", account);
        assertEquals(account.optString("uuid"), bindPhone.getIntent().getStringExtra("wechat_uuid"));

        bind(bindPhone, "13900000001");
        TestEnv.waitFor(bindPhone::isFinishing);
        assertEquals("13900000001", ApiServer.record("users", account.optString("uuid")).optString("phone"));
        assertEquals(account.optString("uuid"), UserManager.getInstance().getUserInfo().uuid);
        // a new account has no name yet: the name and avatar screen comes next
        assertTrue(TestEnv.openNext() instanceof DsxNameAndAvatarActivity);
    }

    @Test
    public void aPhoneWithAnAccountOffersThatAccount() {
        LoginBindPhone bindPhone = wechatLogIn();
        bind(bindPhone, "13800000001");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no account dialog", dialog);
        String shown = ((TextView) dialog.findViewById(R.id.dialog_login_name)).getText().toString();
        assertTrue(shown, shown.contains("张三"));

        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        TestEnv.waitFor(bindPhone::isFinishing);
        TestEnv.settle();
        assertEquals("100001", UserManager.getInstance().getUserInfo().uuid);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("", ApiServer.record("users", wechatUser().optString("uuid")).optString("phone"));
    }
}
