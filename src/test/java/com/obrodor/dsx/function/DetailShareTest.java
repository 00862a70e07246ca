/*
 * Drives the function detail screen's share button under Robolectric with native graphics, so that
 * the saved share image can be decoded back into pixels. Each test reaches the detail page through
 * openDetail (home, then the function entrance, then the list row at position 1) and taps share.
 * It then answers the activity's permission request through answerAsked, which must run after the
 * tap has made that request. On allow, the test waits for EntityDetailShareActivity to be started,
 * reads the file named by its image_path extra, decodes the QR code with qrText and checks the
 * share report the stub server receives. On deny, it expects a dialog pointing to the settings and
 * no started screen.
 */
package com.obrodor.dsx.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.function.detail.DsxFunctionDetailActivity;
import com.obrodor.dsx.modules.function.list.DsxFunctionListActivtiy;
import com.obrodor.dsx.modules.share.EntityDetailShareActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import apistub.ApiServer;

/** A detail page shared as an image carrying its QR code, saved to the pictures folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailShareTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
        // a device with its shared storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void functionDetailIsSavedAsImageWithItsQrCodeAndShared() throws Exception {
        DsxFunctionDetailActivity detail = openDetail();
        detail.findViewById(R.id.detail_def_share).performClick();
        answerAsked(detail, true);
        TestEnv.advance(600);
        // Polls until the next started activity targets EntityDetailShareActivity. The null checks
        // cover the case where no intent has been started yet and the case of an intent without a
        // component, which would otherwise throw on getClassName.
        TestEnv.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && EntityDetailShareActivity.class.getName().equals(next.getComponent().getClassName());
        });
        EntityDetailShareActivity share = TestEnv.openNext();

        // The saved image's path arrives as the image_path extra; isFile fails the test, with the
        // path as its message, if nothing was written there.
        String path = share.getIntent().getStringExtra("image_path");
        assertTrue(path, new File(path).isFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        // The QR code in the saved file must decode to this exact link string; its tag_id=302 is
        // the same value the share report below must carry.
        assertEquals("http://stage.service.example/dashixiong_download/?open_type=16&tag_id=302&tag_type=1", qrText(saved));
        // Only widths are compared, so the preview must show a bitmap as wide as the saved file.
        // The casts require the preview's drawable to be a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        assertEquals(saved.getWidth(), shown.getWidth());

        share.findViewById(R.id.ll_wx).performClick();
        // The share report reaches the stub server only after the click is handled, so the test
        // waits until ApiServer.shares() is non-empty and then checks only its first entry.
        TestEnv.waitFor(() -> !ApiServer.shares().isEmpty());
        JSONObject reported = ApiServer.shares().get(0);
        assertEquals("1", reported.optString("src"));
        assertEquals("302", reported.optString("tag_id"));
    }

    @Test
    public void deniedStoragePermissionSavesNothingAndPointsToSettings() {
        DsxFunctionDetailActivity detail = openDetail();
        detail.findViewById(R.id.detail_def_share).performClick();
        // Denying grants nothing, so the permission stays refused in the shadow application as
        // well as in the answer array.
        answerAsked(detail, false);
        TestEnv.advance(600);
        TestEnv.settle();
        // getLatestDialog gives the most recently shown dialog; it must still be showing and
        // contain the text that sends the user to the settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(TestEnv.texts(dialog.getWindow().getDecorView()).contains("选择图片需要存储权限，请在设置中开启"));
        // peekNextStartedActivity leaves the intent queued. A null intent, or one with no
        // component, means no explicit screen such as the share screen was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(next == null || next.getComponent() == null);
    }

    /**
     * Waits for Java开发工程师 before touching the rows, so that the view holder at position 1 exists.
     * It then waits for ￥19,000 on the detail page, so callers always start from a loaded page.
     */
    private static DsxFunctionDetailActivity openDetail() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_entrance_function).performClick();
        DsxFunctionListActivtiy list = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("Java开发工程师"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        DsxFunctionDetailActivity detail = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(detail).contains("￥19,000"));
        return detail;
    }

    /** Answers the permission request the activity made, as the user's "allow" or "deny" does. */
    private static void answerAsked(Activity activity, boolean allow) {
        // Settles first so that the request made by the share click has been recorded before
        // getLastRequestedPermission reads it.
        TestEnv.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            // Granting in the shadow application makes the app's later permission checks succeed;
            // the callback below alone would only report the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // There is one answer per requested permission, all the same: a request for two
        // permissions gets two GRANTED or two DENIED entries, as onRequestPermissionsResult
        // expects.
        int[] answers = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Passes the request's own requestCode back, so the activity can match the result to the
        // request it made.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        TestEnv.settle();
    }

    /**
     * Copies the ARGB pixels row by row, with the stride equal to the width, into a luminance
     * source, and lets ZXing's MultiFormatReader find and decode a code. decode throws when it
     * finds none, which fails the calling test.
     */
    private static String qrText(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
