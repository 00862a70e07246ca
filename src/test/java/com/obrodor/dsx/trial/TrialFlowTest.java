package com.obrodor.dsx.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.modules.ai.AiActivity;
import com.obrodor.dsx.modules.ocr.crop.DsxCropActivity;
import com.obrodor.dsx.modules.ocr.preview.DsxPreviewActivity;
import com.obrodor.dsx.modules.ocr.tip.DsxCropTipActivity;
import com.obrodor.dsx.modules.trial.DsxTrialActivity;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obrodor.dsx.session.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo pages decode real images
public class TrialFlowTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
        // Every test runs as this logged-in user, and tearDown logs out after it.
        TestEnv.logIn("13800000001");
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** From the trial tab: a history row opens its result page; the page then finishes the JD step. */
    private void finishJdStep() {
        DsxTrialActivity trial = openFromHistory();
        // follow returns true when the screen handles the link. This link closes the trial screen
        // and starts the AI screen, which marks the JD step as done for the import tests.
        assertTrue(TrialPage.follow(trial, "dashixiong://open?open_type=3&code=5"));
        assertTrue(trial.isFinishing());
        Intent ai = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AiActivity.class.getName(), ai.getComponent().getClassName());
    }

    private DsxTrialActivity openFromHistory() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_trial).performClick();
        TestEnv.settle();
        ListView list = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home_tab_trial")
                .getView().findViewById(R.id.page_list);
        // The row at position 1 is clicked through the list's item-click path with id 0, and it
        // opens a trial screen for that history entry.
        list.performItemClick(list.getChildAt(1), 1, 0);
        return TestEnv.openNext();
    }

    private Uri document(String name, String text) throws IOException {
        // Writes the text as UTF-8 into a file of that name in the app's cache and returns its
        // file Uri. The content is plain text whatever the extension says.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(file);
    }

    @Test
    public void anImportedDocumentIsParsedAndHandedToTheCvPage() throws Exception {
        finishJdStep();
        Uri cv = document("张三.简历.pdf", "张三 五年Java开发经验");
        // The document comes in as another app would send it, through ACTION_VIEW with the PDF
        // type.
        TestEnv.startApp(new Intent(Intent.ACTION_VIEW).setDataAndType(cv, "application/pdf"));
        DsxTrialActivity trial = TestEnv.openNext();
        // The page must reach its cvExperience address before the import is handed over, and
        // TrialPage.finished then reports that page as loaded.
        TestEnv.waitFor(() -> TrialPage.url(trial).contains("cvExperience"));
        TrialPage.finished(trial);
        TestEnv.idle();
        String script = TrialPage.script(trial);
        // The text is URL-encoded into the first argument of assignmentCv, and the second argument
        // is the type "pdf".
        assertEquals("javascript:assignmentCv(\"" + URLEncoder.encode("张三 五年Java开发经验") + "\",\"pdf\")", script);
        // A single child in the content view means no loading overlay is left over it.
        assertEquals(1, ((ViewGroup) trial.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void aFailedImportTakesTheLoadingOverlayDown() throws Exception {
        finishJdStep();
        Uri empty = document("empty.pdf", "");
        TestEnv.startApp(new Intent(Intent.ACTION_VIEW).setDataAndType(empty, "application/pdf"));
        DsxTrialActivity trial = TestEnv.openNext();
        TestEnv.settle();
        // An empty file is refused with this toast, and the loading overlay must still be taken
        // down.
        assertEquals("文件为空", TestEnv.latestToast());
        assertEquals(1, ((ViewGroup) trial.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void jdPhotosArePickedCroppedAndParsedForTheJdPage() throws Exception {
        DsxTrialActivity trial = openFromHistory();
        // This link asks for permissions and then opens the photo picker. Picker.opened grants the
        // permissions and asserts that the picker is an ACTION_OPEN_DOCUMENT intent.
        assertTrue(TrialPage.follow(trial, "dashixiong://open?open_type=11"));
        // four photos picked: the JD takes three at most
        Picker.pick(trial, Picker.opened(trial), Picker.photo("jd1.png", 200, 300), Picker.photo("jd2.png", 200, 300),
                Picker.photo("jd3.png", 200, 300), Picker.photo("jd4.png", 200, 300));
        // The crop tip comes first. Once it is dismissed and its result returned, the preview and
        // then the crop screen open, in that order.
        DsxCropTipActivity tip = TestEnv.openNext();
        tip.findViewById(R.id.tv_crop_tip_btn).performClick();
        TestEnv.returnResult(trial, tip);
        DsxPreviewActivity preview = TestEnv.openNext();
        DsxCropActivity crop = TestEnv.openNext();
        // "1/3" shows the fourth photo was dropped, so only three are kept.
        assertTrue(TestEnv.texts(crop).toString(), TestEnv.texts(crop).contains("裁剪 1/3"));
        CropImageView image = crop.findViewById(R.id.cropImageView);
        // The crop view only has an image rectangle once the photo is decoded and laid out, and
        // drag needs it.
        TestEnv.waitFor(() -> image.getWholeImageRect() != null);
        drag(image);
        // Revert becomes enabled once the crop frame has moved, which shows the drag took effect.
        TestEnv.waitFor(() -> crop.findViewById(R.id.tv_bottom_revert).isEnabled());
        crop.findViewById(R.id.tv_crop_next).performClick();
        TestEnv.returnResult(preview, crop);
        assertTrue(TestEnv.texts(preview).toString(), TestEnv.texts(preview).contains("完成(3)"));
        preview.findViewById(R.id.ll_preview_add).performClick();
        // With three photos already held, adding another is refused with this toast.
        assertEquals("最多添加3张图片", TestEnv.latestToast());

        preview.findViewById(R.id.tv_preview_finish).performClick();
        TestEnv.waitFor(preview::isFinishing);
        TestEnv.returnResult(trial, preview);
        // The script is URL-decoded so the file names can be matched. The first photo is replaced
        // by its cropped JPEG, the second and third pass under their own names, and the fourth
        // does not appear.
        String script = URLDecoder.decode(TrialPage.script(trial), "UTF-8");
        assertTrue(script, script.startsWith("javascript:assignmentJd(\"dashixiong_crop_image1.jpeg"));
        assertTrue(script, script.contains("jd2.png") && script.contains("jd3.png") && !script.contains("jd4.png"));
    }

    @Test
    public void thePageSetsItsTitleButtonLogsEventsAndShares() throws Exception {
        DsxTrialActivity trial = openFromHistory();
        // open_type=100 sets the title bar from the dsx_navigation JSON. Here it adds a right-hand
        // button whose text is 保存 and whose action is saveJd.
        TrialPage.follow(trial, "dashixiong://open?open_type=100&dsx_navigation="
                + URLEncoder.encode("{\"right\":{\"text\":\"保存\",\"action\":\"saveJd\"}}", "UTF-8"));
        ViewGroup right = trial.findViewById(R.id.dsx_title_right_content);
        TextView save = (TextView) right.getChildAt(0);
        assertEquals("保存", save.getText().toString());
        save.performClick();
        // Tapping the button calls the JavaScript function named by its action, with an empty
        // string argument.
        assertEquals("javascript:saveJd(\"\")", TrialPage.script(trial));
        // a later title without a right button: the stale button does nothing
        TrialPage.follow(trial, "dashixiong://open?open_type=100&dsx_navigation="
                + URLEncoder.encode("{\"left\":{\"action\":\"close\"}}", "UTF-8"));
        // The clock moves on 1.5 s so that any delayed title update has run before the old button
        // is tapped.
        TestEnv.advance(1500);
        save.performClick();
        assertFalse(trial.isFinishing());

        // The share JSON carries a title, a subtitle, a link and the icon as base64 PNG text, and
        // it is URL-encoded once so it can sit in a link.
        String share = URLEncoder.encode("{\"title\":\"我的模拟投递\",\"sub_title\":\"竞争力64\",\"url\":\"https://h5.testing.example/share\",\"icon_data\":\""
                + Picker.base64("icon.png") + "\"}", "UTF-8");
        // an event the page logs opens no share sheet, even with share data beside it
        assertTrue(TrialPage.follow(trial, "dashixiong://open?open_type=101&log="
                + URLEncoder.encode("{\"path\":\"12-9\",\"business_content\":{\"delivery_id\":\"7002\"}}", "UTF-8")
                + "&share=" + share));
        TestEnv.settle();
        // The event stays stored with its business_content as the JSON string given in the link,
        // and no share panel is pushed, so the back stack stays empty.
        assertEquals("{\"delivery_id\":\"7002\"}", storedEvent("12-9"));
        assertEquals(0, trial.getSupportFragmentManager().getBackStackEntryCount());

        // open_type=102 opens the share panel as one back-stack entry, listing the four channels.
        assertTrue(TrialPage.follow(trial, "dashixiong://open?open_type=102&share=" + share));
        TestEnv.settle();
        assertEquals(1, trial.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(TestEnv.texts(trial).toString(), TestEnv.texts(trial).containsAll(Arrays.asList("微信", "朋友圈", "QQ", "QQ空间")));
        trial.findViewById(R.id.ll_wx).performClick();
        TestEnv.advance(1000);
        // A second after a channel is tapped, the panel has been popped off the back stack.
        assertEquals(0, trial.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** The business content of the stored event of that path (as kept until uploaded). */
    private static String storedEvent(String path) {
        // Queries the analytics content provider for rows with that path and returns the first
        // row's business_content. The test fails if no row exists, and try-with-resources closes
        // the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DsxContract.Analytics.CONTENT_URI,
                null, "path = ?", new String[]{path}, null)) {
            assertTrue("no event " + path, c.moveToFirst());
            return c.getString(c.getColumnIndex("business_content"));
        }
    }

    /** Drags the crop frame's left edge a third of the way in. */
    private static void drag(CropImageView view) {
        android.graphics.Rect whole = view.getWholeImageRect();
        // The displayed image is taken to be scaled to fit and centred. For a 1080×1200 view and a
        // 200×300 image, scale is min(5.4, 4) = 4, and left is (1080 − 800) / 2 = 140.
        float scale = Math.min((float) view.getWidth() / whole.width(), (float) view.getHeight() / whole.height());
        float left = (view.getWidth() - whole.width() * scale) / 2;
        float y = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The touch goes down one pixel inside the image's left edge, at mid-height, to grab the
        // frame's left side. It then moves a third of the view's width to the right, e.g. from 141
        // to 500, and lifts there, with 50 ms between events.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, left + 1, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, left + view.getWidth() / 3f, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, left + view.getWidth() / 3f, y, 0));
    }

    @Test
    public void aDocumentIsNotImportedBeforeTheJdStep() throws Exception {
        Uri cv = document("cv.pdf", "text");
        TestEnv.startApp(new Intent(Intent.ACTION_VIEW).setDataAndType(cv, "application/pdf"));
        DsxTrialActivity trial = TestEnv.openNext();
        // Without the JD step, an incoming document is not taken, and the trial screen finishes
        // straight away.
        assertTrue(trial.isFinishing());
    }
}
