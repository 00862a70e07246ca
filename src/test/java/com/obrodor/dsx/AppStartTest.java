/*
 * Robolectric tests of app start, each run against the test server that setUp starts through
 * TestEnv. The first starts the app from a launcher intent, then checks that home shows a tag text
 * and the first two topics of the server's hot list; the test fetches that list itself through
 * DsxApi to know what to expect. The second checks that SplashActivity asks for no permission when
 * all the listed ones are granted, and that PermissionUtils.requestPermissions returns true for
 * one denied afterwards. The third opens a deep link while the app runs and checks that exactly
 * one HomeActivity start carries the link's open_type.
 */
package com.obrodor.dsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.beans.DsxTopicListResultBean;
import com.obrodor.dsx.home.HomeActivity;
import com.obrodor.lib.util.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Started before every test, so the app's requests have a server to reach.
        TestEnv.startServer();
    }

    @Test
    public void splashOpensHomeWithTheServersTagsAndTopics() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        List<String> texts = TestEnv.texts(home);
        assertTrue(texts.toString(), texts.contains("校招"));

        // The hot tab shows the first topics of the server's hot list.
        TestEnv.Reply<DsxTopicListResultBean> hot = new TestEnv.Reply<>();
        // Asks the server for its hot list directly, passing hot as both listener arguments. The
        // expected topics therefore come from the server instead of being fixed in the test.
        TestEnv.send(DsxApi.getHotArticleList("20", 1, hot, hot));
        String first = hot.await().data.list.get(0).topic;
        // await has already returned, so hot.bean is read without waiting again.
        String second = hot.bean.data.list.get(1).topic;
        // The page fills in asynchronously, so waitFor polls until the first topic appears; the
        // second is then checked once.
        TestEnv.waitFor(() -> TestEnv.texts(home).contains(first));
        assertTrue(TestEnv.texts(home).toString(), TestEnv.texts(home).contains(second));
    }

    /** With every permission granted none is asked for, and one taken back later can be asked for at once. */
    @Test
    public void onlyMissingPermissionsAreAskedFor() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Null means setup of the splash screen made no permission request.
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // Denied after the splash screen is up, so only the direct call below can ask for it.
        app.denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionUtils.requestPermissions(splash, new String[]{Manifest.permission.READ_PHONE_STATE}, 8192));
    }

    @Test
    public void aLinkWhileTheAppRunsOpensHomeOnceWithItsExtras() {
        TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears the activity starts from the first launch, so only the ones caused by the link
        // are counted.
        app.clearNextStartedActivities();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dashixiong://open?open_type=13"));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        // Moves the test clock forward 3500 ms, so starts the splash screen schedules for later
        // have run before the check.
        TestEnv.advance(3500);

        List<Intent> homes = new ArrayList<>();
        // Drains every queued start and keeps only those aimed at HomeActivity.
        for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null
                    && HomeActivity.class.getName().equals(started.getComponent().getClassName())) {
                homes.add(started);
            }
        }
        // Exactly one: the link must open home once, not twice.
        assertEquals(1, homes.size());
        assertEquals("13", homes.get(0).getStringExtra("open_type"));
    }
}
