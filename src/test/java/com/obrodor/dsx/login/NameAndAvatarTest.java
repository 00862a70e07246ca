/*
 * Tests the sign-up path for a phone number with no account: it logs in through the log-in screen
 * and lands on the name and avatar screen. They then check what that screen writes into the API
 * server's user record and the session. signUp chains the LoginTest helpers and waits until the
 * server's random name and avatars are shown, and newUser reads the resulting record back by
 * phone. setUp starts the server before each test, and tearDown logs the UserManager singleton out
 * so no session carries into the next test. writePng makes real image files for the picker and
 * crop results.
 */
package com.obrodor.dsx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.login.DsxNameAndAvatarActivity;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.tag.DsxTagListActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.model.TokenStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import apistub.ApiServer;

/** Name and avatar after sign-up (DsxNameAndAvatarActivity), reached by logging in with a new phone. */
@RunWith(RobolectricTestRunner.class)
public class NameAndAvatarTest {

    /**
     * signUp logs in with this number and newUser finds the account by it, so every assertion on
     * the saved user goes through this value.
     */
    static final String NEW_PHONE = "13900000002";

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /**
     * The order matters: lastCode can only return a code after requestCode has made the server
     * issue one. Waiting for the log-in screen to finish before openNext makes the next activity
     * the one that log-in started.
     */
    static DsxNameAndAvatarActivity signUp() {
        LoginActivity login = LoginTest.openLogin();
        LoginTest.requestCode(login, NEW_PHONE);
        LoginTest.logInWithCode(login, ApiServer.lastCode(NEW_PHONE));
        TestEnv.waitFor(login::isFinishing);
        DsxNameAndAvatarActivity screen = TestEnv.openNext();
        // the server's random name and avatars arrive
        TestEnv.waitFor(() -> ((EditText) screen.findViewById(R.id.nameAvatar_name)).length() > 0
                && screen.findViewById(R.id.nameAvatar_unActivedNextBtn).isEnabled());
        return screen;
    }

    /**
     * Returns null when no record has the phone; callers use the result directly, so a missing
     * account fails the test with an exception rather than a failed assertion.
     */
    static JSONObject newUser() {
        for (JSONObject u : ApiServer.records("users")) {
            if (NEW_PHONE.equals(u.optString("phone"))) {
                return u;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cropped picture is decoded for real
    public void anAlbumPictureCroppedSquareAndAName() throws IOException {
        DsxNameAndAvatarActivity screen = signUp();
        ShadowActivity shadow = shadowOf(screen);

        // the avatar opens the picker; its last item is the album
        screen.findViewById(R.id.nameAvatar_avatar).performClick();
        TestEnv.settle();
        ViewGroup avatars = screen.findViewById(R.id.random_avatars);
        // The last child of the avatar row is the album entry; the children before it are the
        // random avatars.
        avatars.getChildAt(avatars.getChildCount() - 1).performClick();
        TestEnv.settle();
        // The shadow records each startActivityForResult intent without launching anything, so the
        // test has to answer it itself with receiveResult.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // 300 by 200 is not square, which makes the 1:1 crop request below meaningful.
        File picture = new File(screen.getCacheDir(), "album.png");
        writePng(picture, 300, 200);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The default of 0 makes a missing aspect extra fail rather than pass.
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.getIntExtra("aspect_y", 0));
        // the crop screen writes the square picture where it was told to
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // a cropped picture that cannot be read is not saved as no avatar
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2, 3});
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        ((EditText) screen.findViewById(R.id.nameAvatar_name)).setText("新同学");
        screen.findViewById(R.id.nameAvatar_unActivedNextBtn).performClick();
        TestEnv.settle();
        // With an unreadable picture, the screen neither calls saveUserInfo nor finishes, so the
        // user is not saved without an avatar.
        assertEquals(0, ApiServer.calls("user/saveUserInfo"));
        assertFalse(screen.isFinishing());

        // No new crop result is delivered here, only a valid 200 by 200 PNG written to the same
        // output path, so the screen reads that path again when next is tapped.
        writePng(new File(output.getPath()), 200, 200);
        screen.findViewById(R.id.nameAvatar_unActivedNextBtn).performClick();
        TestEnv.waitFor(screen::isFinishing);

        JSONObject user = newUser();
        assertEquals("新同学", user.optString("name"));
        String avatar = user.optString("avatar");
        // An uploaded picture gets a path under /upload/avatar/ with no /r after it, unlike the
        // random avatar in the next test.
        assertTrue(avatar, avatar.startsWith("/upload/avatar/") && !avatar.contains("/r"));
        // sent as a JPEG, as its data URL says
        byte[] bytes = ApiServer.uploads().get(avatar);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG that was written is re-encoded
        // as JPEG before upload.
        assertTrue(avatar, avatar.endsWith(".jpg") && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
        assertEquals(avatar, UserManager.getInstance().getUserInfo().avatar);
        assertTrue(UserManager.getInstance().isLoggedIn());
        // then the tag choice
        assertTrue(TestEnv.openNext() instanceof DsxTagListActivity);
    }

    @Test
    public void theRandomNameAndAvatar() {
        DsxNameAndAvatarActivity screen = signUp();
        String name = ((EditText) screen.findViewById(R.id.nameAvatar_name)).getText().toString();
        screen.findViewById(R.id.nameAvatar_unActivedNextBtn).performClick();
        TestEnv.waitFor(screen::isFinishing);
        // The name the server filled in is saved unchanged when the user keeps it.
        assertEquals(name, newUser().optString("name"));
        // A kept random avatar is saved under /upload/avatar/r, which the album test asserts is
        // absent.
        assertTrue(newUser().optString("avatar"), newUser().optString("avatar").startsWith("/upload/avatar/r"));
    }

    /** Then the tag choice: the chosen tags are saved, and a dialog says they are followed now. */
    @Test
    public void theChosenTagsAreSavedAndTheDialogSaysSo() {
        DsxNameAndAvatarActivity screen = signUp();
        screen.findViewById(R.id.nameAvatar_unActivedNextBtn).performClick();
        TestEnv.waitFor(screen::isFinishing);
        DsxTagListActivity tags = TestEnv.openNext();
        View categories = tags.findViewById(R.id.tag_category_list);
        // The categories load from the server, so the test waits for the row before tapping it.
        TestEnv.waitFor(() -> TestEnv.withText(categories, "薪资") != null);
        TestEnv.tap(TestEnv.withText(categories, "薪资"));
        TestEnv.tap(tags.findViewById(R.id.tagList_confirm));
        // The tag id is stored as a JSON string, so the check looks for the quoted "3" in the
        // array's text.
        assertTrue(newUser().optJSONArray("interest_tags").toString(), newUser().optJSONArray("interest_tags").toString().contains("\"3\""));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        List<String> shown = TestEnv.texts(dialog.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(tags.getString(R.string.reg_set_tag_follow_confirm)));
        assertEquals(tags.getString(R.string.reg_dialog_ok),
                ((TextView) dialog.findViewById(R.id.single_btn_text)).getText().toString());
        TestEnv.tap(dialog.findViewById(R.id.single_btn_text));
        // The dialog's only button closes the tag screen as well.
        assertTrue(tags.isFinishing());
    }

    @Test
    public void aBlankNameCannotBeSavedAndBackLogsOut() {
        DsxNameAndAvatarActivity screen = signUp();
        EditText name = screen.findViewById(R.id.nameAvatar_name);
        name.setText("   ");
        // Blanks alone count as no name: the button stays disabled both for spaces and for empty
        // text.
        assertFalse(screen.findViewById(R.id.nameAvatar_unActivedNextBtn).isEnabled());
        name.setText("");
        assertFalse(screen.findViewById(R.id.nameAvatar_unActivedNextBtn).isEnabled());

        screen.onBackPressed();
        // Backing out of this screen clears the token, and the record keeps no name; optString
        // gives "" for a missing key.
        assertTrue(TokenStore.getToken().isEmpty());
        assertEquals("", newUser().optString("name"));
    }

    public static void writePng(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One solid colour is enough, because only the size and the format matter to the tests.
        bitmap.eraseColor(Color.rgb(0x33, 0x99, 0xCC));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
