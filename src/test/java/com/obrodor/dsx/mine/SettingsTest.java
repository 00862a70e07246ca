/*
 * Drives the settings screen that opens from the mine tab, using app state and stub-server
 * results. The two openSettings helpers log in, start home, open the mine tab and tap the settings
 * button, in that order. Tests check the push toggle through a shared preference, the
 * bound-account page, the about page with its saved QR image, and log-out. The log-out test also
 * checks cleared local tables, the home screen after coming back, and that the server rejects the
 * old token.
 */
package com.obrodor.dsx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.modules.mine.UnloginMineFragment;
import com.obrodor.dsx.modules.mine.set.MineSetAbout;
import com.obrodor.dsx.modules.mine.set.MineSetBindAccount;
import com.obrodor.dsx.modules.mine.set.MineSetHome;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.model.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Settings from the mine tab: push on and off, bound accounts, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Each test starts from freshly seeded server records.
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        // Ends any session a test left open, since the shared UserManager instance outlives the
        // test.
        UserManager.getInstance().logout();
    }

    static MineSetHome openSettings(String phone) {
        // Logging in before the app starts means home opens with the logged-in mine tab.
        TestEnv.logIn(phone);
        return openSettings(TestEnv.startApp(new Intent(Intent.ACTION_MAIN)));
    }

    /** Opens settings from the mine tab of the home screen. */
    static MineSetHome openSettings(Activity home) {
        home.findViewById(R.id.home_tab_mine).performClick();
        // Lets the mine fragment build its views so that the settings button can be found.
        TestEnv.settle();
        home.findViewById(R.id.mine_navbar_setting).performClick();
        return TestEnv.openNext();
    }

    /** The push stand-in keeps its stopped state in its own preferences. */
    static boolean pushStopped() {
        // Reads push_stopped from the jpush_stand_in preferences; it reads false if the flag was
        // never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
                .getBoolean("push_stopped", false);
    }

    /** The cached answers the user has liked. */
    static int cachedLikedTopics() {
        // Counts cached topic rows whose is_praise column is 1; try-with-resources closes the
        // cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DsxContract.Topics.CONTENT_URI, null, "is_praise = 1", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void pushOffAndOnAgain() {
        MineSetHome settings = openSettings("13800000001");
        View closedNote = settings.findViewById(R.id.tv_close_message);
        assertEquals(View.INVISIBLE, closedNote.getVisibility());

        settings.findViewById(R.id.mine_message).performClick();
        // Stopping push waits on a confirm dialog; turning it back on below needs no confirmation.
        TestEnv.confirm();
        assertTrue(pushStopped());
        assertEquals(View.VISIBLE, closedNote.getVisibility());

        settings.findViewById(R.id.mine_message).performClick();
        assertFalse("push not resumed", pushStopped());
        assertEquals(View.INVISIBLE, closedNote.getVisibility());
    }

    @Test
    public void boundAccounts() {
        // This seeded account has a bound phone and a third-party account.
        MineSetHome settings = openSettings("13800000004");
        settings.findViewById(R.id.mine_bind_account).performClick();
        MineSetBindAccount bound = TestEnv.openNext();
        // The bound details load in the background, so the test waits for the phone field to fill
        // before reading it.
        TestEnv.waitFor(() -> ((TextView) bound.findViewById(R.id.tv_bind_phone)).length() > 0);
        assertEquals("13800000004", ((TextView) bound.findViewById(R.id.tv_bind_phone)).getText().toString());
        assertEquals(View.VISIBLE, bound.findViewById(R.id.ll_third_info).getVisibility());
        assertEquals("赵六的微信", ((TextView) bound.findViewById(R.id.tv_wechat_name)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndSavesTheQrImage() {
        MineSetHome settings = openSettings("13800000001");
        settings.findViewById(R.id.mine_set_about).performClick();
        MineSetAbout about = TestEnv.openNext();
        assertEquals("当前版本 V1.0.0", ((TextView) about.findViewById(R.id.tv_version_des)).getText().toString());

        // The permission is granted before the long press so that saving the image is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        about.findViewById(R.id.img_qy_code).performLongClick();
        TestEnv.settle();
        // listFiles returns null if the folder was never created, hence the null check before the
        // count of exactly one non-empty file.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "dashixiong").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // (adding it to the gallery, MediaStore.insertImage, does not run under Robolectric)
    }

    @Test
    public void logOut() {
        TestEnv.logIn("13800000001");
        FragmentActivity home = (FragmentActivity) TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        MineSetHome settings = openSettings(home);
        // The token is kept so that it can be sent again once the session has ended.
        String token = TokenStore.getToken();
        // Some liked topics must be cached first, or the zero count after log-out would prove
        // nothing.
        assertTrue(cachedLikedTopics() > 0);
        settings.findViewById(R.id.mine_set_exit).performClick();
        TestEnv.confirm();
        // Log-out finishes the settings screen when it is done.
        TestEnv.waitFor(settings::isFinishing);

        assertTrue(TokenStore.getToken().isEmpty());
        assertFalse(UserManager.getInstance().isLoggedIn());
        // the tables are cleared of the user's data (the home tags and lists load again for no one)
        assertEquals(0, cachedLikedTopics());
        // back on home: the logged-out mine tab, and neither a second log-out nor the log-in screen
        Screens.clearStarted();
        // Pausing and then resuming home through the hidden performResume(boolean, String) acts
        // like returning to it, so home's resume handling runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back"));
        TestEnv.settle();
        assertNotNull(Screens.fragment(home, UnloginMineFragment.class));
        // Nothing is started on return: neither the log-in screen nor a second log-out.
        assertNull(Screens.started());
        // The log-out broadcast is sent once only.
        assertEquals(1, TestEnv.broadcastCount("com.obrodor.dsx.LOGOUT"));
        // the server forgot the session: the old token is logged out
        TestEnv.Reply<com.obrodor.dsx.beans.LoginBean> reply = new TestEnv.Reply<>();
        // Puts the old token back so that the request is sent under the ended session.
        TokenStore.saveToken(token);
        TestEnv.send(com.obrodor.dsx.api.DsxApi.bindAccount(reply, reply));
        // The test expects code 4001 here rather than a success.
        assertEquals(4001, reply.await().code);
        // Empties the token again so that it does not carry into later tests.
        TokenStore.saveToken("");
    }
}
