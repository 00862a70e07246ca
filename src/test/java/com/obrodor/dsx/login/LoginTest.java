/*
 * Drives LoginActivity through its own views, with the stub server as the backend. openLogin
 * reaches the screen from home's mine tab. requestCode types a phone, taps get-code and waits for
 * any of the answers the server can give; logInWithCode types a code and taps log in, which must
 * already be enabled. Codes and captchas are never known in advance: tests read them back from
 * ApiServer. tearDown logs out, so each test starts with no session.
 */
package com.obrodor.dsx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.login.LoginAgreement;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.model.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

/**
 * Phone log-in through LoginActivity's own views, reached from the mine tab's log-in entry: SMS
 * and voice codes, the image captcha the server asks for after a few codes, the agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The phone used for every successful log-in here; the server's user for it is named 张三, as
     * phoneAndSmsCodeLogIn checks.
     */
    static final String PHONE = "13800000001";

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
        // mine_unlogin_btn is tapped only after the mine tab has settled. The started activity
        // returned by openNext is typed as LoginActivity through this method's return type.
        home.findViewById(R.id.mine_unlogin_btn).performClick();
        return TestEnv.openNext();
    }

    /**
     * Sets the text directly, so any text watcher on the field runs just as it would on typing; no
     * key events are sent.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the phone, taps "get code" and waits for the server's answer. */
    static void requestCode(Activity login, String phone) {
        // Remembers the last code and toast before the tap, so that a change in either, not its
        // mere presence, counts as an answer. Once any image code exists for the phone, the last
        // condition is true at once.
        String before = ApiServer.lastCode(phone);
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        type(login, R.id.dt_login_phone, phone);
        login.findViewById(R.id.login_code_btn).performClick();
        // answered: a new code, an error toast, or the captcha panel
        TestEnv.waitFor(() -> ApiServer.lastCode(phone) != null && !ApiServer.lastCode(phone).equals(before)
                || org.robolectric.shadows.ShadowToast.getLatestToast() != toast
                || login.findViewById(R.id.rl_verify_code).getVisibility() == View.VISIBLE
                || ApiServer.lastImageCode(phone) != null);
        TestEnv.settle();
    }

    static void logInWithCode(Activity login, String code) {
        type(login, R.id.login_code, code);
        // Typing the code must have enabled log in; checking it here makes the test fail at this
        // point if it did not.
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        login.findViewById(R.id.login_btn).performClick();
        TestEnv.settle();
    }

    @Test
    public void phoneAndSmsCodeLogIn() {
        LoginActivity login = openLogin();
        requestCode(login, PHONE);
        // The code is read back from the stub server, whatever it generated.
        logInWithCode(login, ApiServer.lastCode(PHONE));
        TestEnv.waitFor(login::isFinishing);
        TestEnv.settle();

        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("张三", UserManager.getInstance().getUserInfo().name);
        assertFalse(TokenStore.getToken().isEmpty());
        // Success is also checked through the LOGIN_SUCCESS broadcast and the login_success toast,
        // beyond the session itself.
        assertTrue("LOGIN_SUCCESS not sent", TestEnv.broadcastSent("com.obrodor.dsx.LOGIN_SUCCESS"));
        assertEquals(login.getString(R.string.login_success), TestEnv.latestToast());
    }

    @Test
    public void aWrongPhoneSendsNoCodeAndAWrongCodeLogsNoOneIn() {
        LoginActivity login = openLogin();
        // A ten-digit number is refused: the app shows login_toast_phone_correct, and the server
        // holds no code for that number.
        requestCode(login, "2380000000");
        assertEquals(login.getString(R.string.login_toast_phone_correct), TestEnv.latestToast());
        assertNull(ApiServer.lastCode("2380000000"));

        requestCode(login, PHONE);
        String right = ApiServer.lastCode(PHONE);
        // Two seconds later, a code sure to be wrong is typed: "1111" if the right code is "0000",
        // otherwise "0000".
        TestEnv.advance(2000);
        logInWithCode(login, right.equals("0000") ? "1111" : "0000");
        assertEquals("验证码错误或已过期", TestEnv.latestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
        // the SMS countdown goes on, so no second code can be asked for yet
        assertFalse(login.findViewById(R.id.login_code_btn).isEnabled());
    }

    @Test
    public void aVoiceCodeThatFailsCanBeAskedForAgain() {
        LoginActivity login = openLogin();
        requestCode(login, PHONE);
        // Twenty-two seconds into the countdown, the voice option is offered. Offline, the voice
        // request fails with dsx_net_err, and the button must then be enabled again, so the user
        // can retry.
        TestEnv.advance(22000);
        TestEnv.offline(() -> {
            login.findViewById(R.id.login_btn_voice).performClick();
            TestEnv.waitFor(() -> login.getString(R.string.dsx_net_err).equals(TestEnv.latestToast()));
        });
        assertTrue(login.findViewById(R.id.login_btn_voice).isEnabled());
    }

    @Test
    public void voiceCodeLogIn() {
        LoginActivity login = openLogin();
        requestCode(login, PHONE);
        // the voice choice shows once fewer than 40 s of the SMS countdown remain
        TestEnv.advance(22000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_prompt).getVisibility());
        String sms = ApiServer.lastCode(PHONE);
        login.findViewById(R.id.login_btn_voice).performClick();
        // The voice request replaces the last code the server holds for the phone. The voice
        // button must then be disabled, and the new code must log in.
        TestEnv.waitFor(() -> !sms.equals(ApiServer.lastCode(PHONE)));
        TestEnv.settle();
        assertFalse(login.findViewById(R.id.login_btn_voice).isEnabled());

        logInWithCode(login, ApiServer.lastCode(PHONE));
        TestEnv.waitFor(login::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void imageCaptchaWhenTheServerAsksForIt() {
        LoginActivity login = openLogin();
        View panel = login.findViewById(R.id.rl_verify_code);
        // Two requests in a row are answered with codes and leave the panel hidden. second keeps
        // the latest code, so the test can tell whether a later request issued a new one.
        requestCode(login, PHONE);
        requestCode(login, PHONE);
        assertEquals(View.GONE, panel.getVisibility());
        String second = ApiServer.lastCode(PHONE);

        // the third code in a row: the server answers 1150 and the captcha panel opens
        requestCode(login, PHONE);
        TestEnv.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.img_login_get_img).getVisibility());
        String captcha = ApiServer.lastImageCode(PHONE);

        // A captcha sure to be wrong is typed: "BBBB" if the real one is "AAAA", otherwise "AAAA".
        // The error toast shows, the panel stays, and lastCode still equals second, so no new SMS
        // code was issued.
        type(login, R.id.et_img_code, captcha.equals("AAAA") ? "BBBB" : "AAAA");
        login.findViewById(R.id.bt_login_check_img).performClick();
        TestEnv.settle();
        assertEquals("图片验证码错误", TestEnv.latestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(second, ApiServer.lastCode(PHONE));

        // With the right captcha, the server issues a new code and the panel hides; that code must
        // then log in.
        type(login, R.id.et_img_code, captcha);
        login.findViewById(R.id.bt_login_check_img).performClick();
        TestEnv.waitFor(() -> !second.equals(ApiServer.lastCode(PHONE)));
        TestEnv.settle();
        assertEquals(View.GONE, panel.getVisibility());

        logInWithCode(login, ApiServer.lastCode(PHONE));
        TestEnv.waitFor(login::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void theAgreementShowsItsText() {
        LoginActivity login = openLogin();
        // The agreement opens as its own screen, and its content must contain 占位.
        login.findViewById(R.id.login_treaty).performClick();
        LoginAgreement agreement = TestEnv.openNext();
        String text = ((TextView) agreement.findViewById(R.id.tv_agreement_content)).getText().toString();
        assertTrue(text, text.contains("占位"));
    }
}
