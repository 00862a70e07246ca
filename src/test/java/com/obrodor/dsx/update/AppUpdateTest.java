/*
 * Robolectric tests of the update check at app start, with the API stub serving version info and
 * the download. A newer version opens UpdateDialogActivity. The tests cover a download that fails
 * offline and is offered again, a successful download handed to the system installer, the route to
 * an app store, a dialog that back cannot close, and no dialog when no version is offered.
 * serveDownloads has to run before a download is started, because Robolectric does not bring up
 * bound services by itself.
 */
package com.obrodor.dsx.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    /** The system starts FileDownloader's download service when the app binds to it. */
    private static void serveDownloads() {
        // The service is created by hand and its binder registered, so the app's bindService for
        // this component gets a live FileDownloader service.
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        FileDownloadService service = Robolectric.buildService(type).create().get();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
        IBinder binder = service.onBind(new Intent().setComponent(name));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), type), name, binder);
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // This optional-update test passes 2 here; the forced-update test below passes 1.
        ApiServer.offerVersion("1.1.0", 2);
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        UpdateDialogActivity dialog = TestEnv.openNext();
        List<String> texts = TestEnv.texts(dialog);
        assertTrue(texts.toString(), texts.contains("发现新版本") && texts.contains("1. 优化首页加载速度\n2. 修复已知问题"));

        serveDownloads();
        // a download that fails offers the update again
        TestEnv.offline(() -> {
            dialog.findViewById(R.id.update_do_now).performClick();
            TestEnv.waitFor(() -> {
                // Each poll moves the scheduler clock 20 units so delayed posts run; without it
                // waitFor would keep seeing the old screen.
                TestEnv.advance(20);
                return dialog.findViewById(R.id.update_btn_layout).getVisibility() == View.VISIBLE;
            });
        });
        dialog.findViewById(R.id.update_do_now).performClick();
        // (the downloader hands its progress to the screen on short delays: the clock moves on)
        TestEnv.waitFor(() -> {
            TestEnv.advance(20);
            return dialog.findViewById(R.id.finish_install_btn).getVisibility() == View.VISIBLE;
        });
        File apk = new File(dialog.getFilesDir(), "dashixiong_1.1.0.apk");
        // Exactly 64 * 1024 = 65536 bytes are expected, so a file that was only partly written
        // fails here.
        assertEquals(64 * 1024, apk.length());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is exposed through the app's FileProvider authority rather than a file path, and
        // the read-grant flag checked below lets the installer open it.
        assertEquals("content://com.obrodor.dsx.fileprovider/apk/dashixiong_1.1.0.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the mine tab marks the new version
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        View mine = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home_tab_mine").getView();
        assertTrue(mine.findViewById(R.id.setting_badge).isShown());
    }

    /** An optional update left to the phone's app store closes its dialog. */
    @Test
    public void anOptionalUpdateLeftToTheAppStoreClosesItsDialog() {
        // The market link is built from the running package name, so it matches whatever
        // application id the test build has.
        String market = "market://details?id=" + RuntimeEnvironment.getApplication().getPackageName();
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        // A resolver is registered for the market link so that a lookup of activities for it finds
        // one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
        ApiServer.offerVersion("1.1.0", 2);
        TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        UpdateDialogActivity dialog = TestEnv.openNext();
        dialog.findViewById(R.id.update_go_market).performClick();
        assertEquals(market, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // The dialog is finishing right after the click.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() {
        ApiServer.offerVersion("2.0", 1);
        TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        UpdateDialogActivity dialog = TestEnv.openNext();
        // Back is pressed directly on the dialog; a forced update must leave it open.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void theSameVersionIsNotOffered() {
        TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        // Every started activity is drained, not just the first, so a dialog started after some
        // other screen is still caught.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent() != null
                    && UpdateDialogActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
