/*
 * Robolectric tests for editing the logged-in user's profile. openEditProfile logs in, starts the
 * home screen, switches to the mine tab and opens the edit screen; the tests then change the
 * nickname, the avatar and the interest tags, and read the results back from ApiServer's users
 * record 100001. The save button is taken as the first child of the title bar's right container,
 * and findTag walks the view tree to find a TagItemView by its text. NameAndAvatarTest.writePng
 * supplies the image files returned as picker and crop results.
 */
package com.obrodor.dsx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.login.NameAndAvatarTest;
import com.obrodor.dsx.modules.mine.DsxEditUserInfoActivity;
import com.obrodor.dsx.modules.tag.DsxEditUserTagActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.widget.taglist.TagItemView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/** Edit profile from the mine tab: nickname, avatar, interest tags. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    static DsxEditUserInfoActivity openEditProfile() {
        // Logging in before the app starts means the mine tab shows the logged-in header, which is
        // where mine_nameInfo lives; settle lets the tab switch finish first.
        TestEnv.logIn("13800000001");
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        home.findViewById(R.id.mine_nameInfo).performClick();
        return TestEnv.openNext();
    }

    static View saveButton(Activity activity) {
        // Relies on the save button being the first child of dsx_title_right_content on both the
        // profile screen and the tag screen.
        return ((ViewGroup) activity.findViewById(R.id.dsx_title_right_content)).getChildAt(0);
    }

    /**
     * Depth-first search that checks root itself, then each child in order. It returns the first
     * TagItemView whose text equals name, or null if there is none.
     */
    static TagItemView findTag(View root, String name) {
        if (root instanceof TagItemView && name.contentEquals(((TextView) root).getText())) {
            return (TagItemView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TagItemView found = findTag(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads user 100001's interest_tags ids as strings, so numeric ids compare equal to text such
     * as "3".
     */
    static List<String> savedInterestTags() {
        JSONArray ids = ApiServer.record("users", "100001").optJSONArray("interest_tags");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            out.add(ids.optString(i));
        }
        return out;
    }

    @Test
    public void nicknameAndAvatar() throws Exception {
        DsxEditUserInfoActivity edit = openEditProfile();
        EditText name = edit.findViewById(R.id.editUserInfo_name);
        assertEquals("张三", name.getText().toString());
        assertFalse(saveButton(edit).isEnabled());
        name.setText("张三丰");
        saveButton(edit).performClick();
        // The save is sent asynchronously; waitFor polls the server record, then settle lets the
        // reply update UserManager's user info.
        TestEnv.waitFor(() -> "张三丰".equals(ApiServer.record("users", "100001").optString("name")));
        TestEnv.settle();
        assertEquals("张三丰", UserManager.getInstance().getUserInfo().name);
        assertFalse(saveButton(edit).isEnabled());

        ShadowActivity shadow = shadowOf(edit);
        // The avatar click starts a picker for a result. The test answers it with a 120x160 PNG
        // file written to the cache directory.
        edit.findViewById(R.id.editUserInfo_avatar).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File picture = new File(edit.getCacheDir(), "album.png");
        NameAndAvatarTest.writePng(picture, 120, 160);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picker result makes the screen start a crop for a result carrying an EXTRA_OUTPUT
        // uri. The test writes a 120x120 PNG at that path and returns the same uri, the way a crop
        // app would.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        NameAndAvatarTest.writePng(new File(output.getPath()), 120, 120);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The upload is finished once the server's avatar path no longer equals that path.
        TestEnv.waitFor(() -> !"/upload/avatar/100001.png".equals(ApiServer.record("users", "100001").optString("avatar")));
        TestEnv.settle();
        assertEquals(ApiServer.record("users", "100001").optString("avatar"), UserManager.getInstance().getUserInfo().avatar);
    }

    @Test
    public void interestTags() {
        DsxEditUserInfoActivity edit = openEditProfile();
        EditText name = edit.findViewById(R.id.editUserInfo_name);
        name.setText("张三丰"); // typed, not saved yet
        edit.findViewById(R.id.ll_edit_tag_box).performClick();
        DsxEditUserTagActivity tags = TestEnv.openNext();
        // Tag categories load from the server, so the test waits until the tag it will add has
        // been drawn.
        TestEnv.waitFor(() -> findTag(tags.findViewById(R.id.editUserTag_tag_category_list), "薪资") != null);
        TextView count = tags.findViewById(R.id.editUserTag_selectedCount);
        // The counter starts at the user's 4 saved tags and goes up by one for each tag selected,
        // so one more tap gives 5.
        assertEquals("4", count.getText().toString());

        findTag(tags.findViewById(R.id.editUserTag_tag_category_list), "薪资").performClick();
        assertEquals("5", count.getText().toString());
        saveButton(tags).performClick();
        // The tag screen finishes after the save is answered, so isFinishing marks that the save
        // is done.
        TestEnv.waitFor(tags::isFinishing);
        // The saved ids must now include 3 and number five, matching the counter.
        assertTrue(savedInterestTags().toString(), savedInterestTags().contains("3"));
        assertEquals(5, savedInterestTags().size());

        // back on the profile screen the new tag shows, and the typed name is kept
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(edit);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(edit);
        assertNotNull(findTag(edit.findViewById(R.id.editUserInfo_tags_layout), "薪资"));
        assertEquals("张三丰", name.getText().toString());
    }
}
