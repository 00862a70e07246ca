/*
 * Drives the answer composer through Robolectric against the stubbed API server: each test logs
 * in, opens a topic page and taps write_answer to reach the composer. Pictures are made as 8x8
 * single-colour PNGs in the cache folder and handed over by pick, which answers the permission
 * requests and the picker that the "+" tap leads to. Uploads are then checked on the server by
 * reading a pixel's colour back with color. setUp starts the server and registers the picker
 * provider, and tearDown logs out so a login does not carry into the next test. The tag tests in
 * this package also use awaitNext.
 */
package com.obrodor.dsx.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.modules.publish.article.PubArticleActivity;
import com.obrodor.dsx.modules.publish.tags.PubTagsActivity;
import com.obrodor.dsx.modules.topicDetail.DsxTopicDetailActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PubArticleTest {

    /** The system picker's documents provider: hands its picks out as content URIs. */
    public static class Documents extends ContentProvider {
        /**
         * Authority under which setUp registers this provider; uriOf builds every URI it hands out
         * from it.
         */
        static final String AUTHORITY = "test.picker.documents";

        /** A content URI of file, readable through the app's content resolver. */
        static Uri uriOf(File file) throws IOException {
            // The URI carries only the file's name; the stream registered below is what the
            // resolver returns when the app opens it.
            Uri uri = Uri.parse("content://" + AUTHORITY + "/document/" + file.getName());
            // (ParcelFileDescriptor streams do not close under Robolectric on JDK 17, so the
            // resolver gets the file's stream directly)
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStream(uri, new java.io.FileInputStream(file));
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG, whatever file it names.
            return "image/png";
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // No rows are ever offered, so a caller querying a document's columns gets null.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // The server is started before the app, since opening the app sends requests to it.
        TestEnv.startServer();
        // Registering the provider per test lets content URIs built by uriOf resolve under its
        // authority.
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        // as on a device, the shared Pictures folder lies under the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() {
        // UserManager is a single shared instance, so the login is undone here and does not carry
        // into the next test.
        UserManager.getInstance().logout();
    }

    /**
     * Every pixel of the 8x8 image gets the same rgb, so color can read any one pixel back to tell
     * which picture the server stored.
     */
    private static File png(String name, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * The platform's action and extra names for a runtime permission request and its reply; pick
     * matches started intents against them and answers in the same shape.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Taps "+", answers the permission requests as the system does when the user allows them, and
     * picks the files in the system picker the app opened.
     */
    static void pick(PubArticleActivity composer, Uri... uris) {
        // Drains intents the composer started for a result before this tap, so the loop below sees
        // only what the "+" tap brings about.
        while (shadowOf(composer).getNextStartedActivityForResult() != null) {
            // started before: not this pick's
        }
        ViewGroup strip = strip(composer);
        // The strip's last child is the "+" button, placed after any pictures already added.
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        Intent picker = null;
        // Each pass runs the main looper and takes the next intent started for a result;
        // permission requests are granted and answered with RESULT_OK, and the loop ends at the
        // start with request code 30101, taken as the picker. If the app starts nothing more, the
        // assertion fails instead of looping forever.
        while (picker == null) {
            TestEnv.idle();
            ShadowActivity.IntentForResult started = shadowOf(composer).getNextStartedActivityForResult();
            assertNotNull("the picker did not open", started);
            if (REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                String[] names = started.intent.getStringArrayExtra(NAMES);
                // Granting app-wide before replying means a later permission check by the app
                // passes as well.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                int[] granted = new int[names.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                shadowOf(composer).receiveResult(started.intent, Activity.RESULT_OK,
                        new Intent().putExtra(NAMES, names).putExtra(RESULTS, granted));
            } else if (started.requestCode == 30101) {
                picker = started.intent;
            }
        }
        Intent result = new Intent();
        // The picks go back as ClipData with one item per URI, the multi-select reply form; uris
        // must hold at least one URI or uris[0] throws.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        result.setClipData(clip);
        shadowOf(composer).receiveResult(picker, Activity.RESULT_OK, result);
        // Drains the app-wide queue of started activities so awaitNext later finds only the app's
        // own next screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the permission screens and the picker, seen app-wide
        }
    }

    /** The system's drag and drop: started to all, the drop on the target, ended to all. */
    static void drag(ViewGroup strip, View dragged, View target) {
        // Only the target receives the drop; the started and ended events go through the whole
        // strip, and the ended event carries result true, as after a completed drop.
        strip.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, dragged, false));
        target.dispatchDragEvent(drag(DragEvent.ACTION_DROP, dragged, false));
        strip.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, dragged, true));
    }

    private static DragEvent drag(int action, View dragged, boolean result) {
        // The dragged view travels as the local state so the app can tell which picture was
        // dropped; coordinates, clip data and description are left empty.
        return DragEvent.obtain(action, 0, 0, 0, 0, 0, dragged, null, null, null, null, result);
    }

    /**
     * Waits until the app starts one of its activities (after a reply), then shows it; the
     * system's permission screens (the splash asks on start) are passed over.
     */
    static <A extends Activity> A awaitNext() {
        // Intents without a component, such as the system permission screens, are discarded while
        // waiting; the wait ends once an intent naming an app class is queued, which
        // TestEnv.openNext then opens.
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        TestEnv.waitFor(() -> {
            while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null) {
                app.getNextStartedActivity();
            }
            return app.peekNextStartedActivity() != null;
        });
        return TestEnv.openNext();
    }

    private static ViewGroup strip(PubArticleActivity composer) {
        // hsv_images is a horizontal scroll view whose single child holds the picture tiles
        // followed by the "+" button.
        return (ViewGroup) ((ViewGroup) composer.findViewById(R.id.hsv_images)).getChildAt(0);
    }

    /**
     * The topic page from the latest openComposer, kept so a test can tap write_answer on it
     * again.
     */
    private DsxTopicDetailActivity page;

    private PubArticleActivity openComposer(String topicId) {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.logIn("13800000001");
        AppNavigator.openTopicDetailById(home, topicId);
        page = TestEnv.openNext();
        page.findViewById(R.id.write_answer).performClick();
        return TestEnv.openNext();
    }

    @Test
    public void answerWithPicturesUploadsReordersDeletesAndSuggestsTags() throws IOException {
        PubArticleActivity composer = openComposer("1001");
        assertTrue(TestEnv.texts(composer).contains("应届生如何准备产品经理面试？"));
        ((EditText) composer.findViewById(R.id.et_article)).setText("面试前先把产品经理的常见问题过一遍");

        File red = png("red.png", 0xff0000);
        File green = png("green.png", 0x00ff00);
        File blue = png("blue.png", 0x0000ff);
        // One content URI and two file URIs, so both kinds of pick are read and uploaded.
        pick(composer, Documents.uriOf(red),
                Uri.fromFile(green), Uri.fromFile(blue));
        // Three uploads mean every pick was read and sent; the strip then holds three tiles plus
        // the "+" button.
        TestEnv.waitFor(() -> ApiServer.uploads().size() == 3);
        TestEnv.settle();
        assertEquals(4, strip(composer).getChildCount());

        // drag the third picture onto the first, then delete the (new) second one
        View third = strip(composer).getChildAt(2);
        third.performLongClick();
        drag(strip(composer), third, strip(composer).getChildAt(0));
        // Dropping blue onto red moves it to the front, giving blue, red, green; deleting the tile
        // now at index 1 removes red, so blue then green should be sent on.
        strip(composer).getChildAt(1).findViewById(R.id.ll_del).performClick();
        TestEnv.idle();
        assertEquals(3, strip(composer).getChildCount());
        Dialog shown = ShadowDialog.getLatestDialog();
        // Passes when no dialog was shown at all or the latest one is closed.
        assertTrue("a dialog stays open after deleting a picture", shown == null || !shown.isShowing());

        composer.findViewById(R.id.tv_next).performClick();
        PubTagsActivity tags = awaitNext();
        Intent next = tags.getIntent();
        // The tag screen receives the stored paths of the remaining pictures in strip order; color
        // looks each one up among the server's uploads.
        List<String> sent = (List<String>) next.getSerializableExtra("dsx_article_image_urls");
        assertEquals(2, sent.size());
        assertEquals(Arrays.asList(0x0000ff, 0x00ff00), Arrays.asList(color(sent.get(0)), color(sent.get(1))));
        List<String> marked = new ArrayList<>();
        for (DsxTag t : (List<DsxTag>) next.getSerializableExtra("dsx_article_marking_tags")) {
            marked.add(t.tag_name);
        }
        // Both words occur in the answer's text; the composer passes them on as marked tags and
        // the tag screen shows them.
        assertTrue(marked.toString(), marked.containsAll(Arrays.asList("面试", "产品经理")));
        assertTrue(TestEnv.texts(tags).containsAll(Arrays.asList("面试", "产品经理")));
    }

    @Test
    public void atMostNinePicturesThenThePlusButtonGoes() throws IOException {
        PubArticleActivity composer = openComposer("1001");
        Uri[] seven = new Uri[7];
        for (int i = 0; i < seven.length; i++) {
            // Colours 0x101010 through 0x707070 keep the seven pictures distinct.
            seven[i] = Uri.fromFile(png("p" + i + ".png", 0x101010 * (i + 1)));
        }
        pick(composer, seven);
        TestEnv.waitFor(() -> ApiServer.uploads().size() == 7);
        TestEnv.settle();
        // Seven plus three makes ten, one over the limit: only nine uploads arrive, so one of
        // these three is not taken.
        pick(composer, Uri.fromFile(png("a.png", 0xaa0000)), Uri.fromFile(png("b.png", 0x00bb00)),
                Uri.fromFile(png("c.png", 0x0000cc)));
        TestEnv.waitFor(() -> ApiServer.uploads().size() == 9);
        TestEnv.settle();
        assertEquals(9, ApiServer.uploads().size());
        // Nine tiles plus the "+" button at index 9, which is hidden once the strip is full.
        assertEquals(10, strip(composer).getChildCount());
        assertEquals(View.GONE, strip(composer).getChildAt(9).getVisibility());
        // Pictures alone enable Next, with no text written.
        assertTrue(composer.findViewById(R.id.tv_next).isEnabled());
    }

    @Test
    public void backLeavesAnUntouchedComposerButAsksOnceSomethingIsWritten() {
        PubArticleActivity composer = openComposer("1001");
        // With nothing written, Next stays disabled and back leaves at once without a dialog.
        assertFalse(composer.findViewById(R.id.tv_next).isEnabled());
        composer.onBackPressed();
        assertTrue(composer.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        TestEnv.advance(1100);
        page.findViewById(R.id.write_answer).performClick();
        PubArticleActivity again = TestEnv.openNext();
        ((EditText) again.findViewById(R.id.et_article)).setText("写了一半");
        assertTrue(again.findViewById(R.id.tv_next).isEnabled());
        again.onBackPressed();
        // Once text is written, back opens a confirm dialog instead of leaving; confirming it
        // finishes the composer.
        assertFalse(again.isFinishing());
        assertTrue(TestEnv.texts(again).toString(), ShadowDialog.getLatestDialog().isShowing());
        TestEnv.confirm();
        assertTrue(again.isFinishing());
    }

    /** The colour of the picture the server stored under path. */
    private static int color(String path) throws IOException {
        byte[] png = ApiServer.uploads().get(path);
        assertNotNull("not uploaded: " + path, png);
        // getRGB returns ARGB with alpha in the top byte; the mask keeps the RGB part, so a blue
        // upload gives 0xff0000ff & 0xffffff = 0x0000ff.
        return ImageIO.read(new java.io.ByteArrayInputStream(png)).getRGB(0, 0) & 0xffffff;
    }
}
