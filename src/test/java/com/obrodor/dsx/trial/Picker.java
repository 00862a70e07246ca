package com.obrodor.dsx.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obrodor.dsx.TestEnv;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The system's side of picking photos: the permission answers, the picker and the photos it gives. */
public final class Picker {

    private Picker() {
    }

    /**
     * Answers each permission dialog the activity opened with "allow" (as the user does); returns
     * the next other activity it started for a result, or null.
     */
    public static Intent allow(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        while (true) {
            TestEnv.idle();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started == null) {
                return null;
            }
            // the same start as seen by the whole app
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                return started.intent;
            }
            String[] names = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] granted = new int[names.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // the dialog's answer reaches the activity the way the system delivers it
            Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                    ClassParameter.from(String.class, "@android:requestPermissions:"),
                    ClassParameter.from(int.class, started.requestCode),
                    ClassParameter.from(int.class, Activity.RESULT_OK),
                    ClassParameter.from(Intent.class, answer),
                    ClassParameter.from(String.class, "permission"));
        }
    }

    /** Allows what the activity asks, then returns the photo picker it opened. */
    public static Intent opened(Activity activity) {
        Intent picker = allow(activity);
        assertNotNull("no picker opened", picker);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        return picker;
    }

    /** The user picks these photos in the picker the activity opened. */
    public static void pick(Activity activity, Intent picker, Uri... photos) {
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("photos", photos[0]);
        for (int i = 1; i < photos.length; i++) {
            clip.addItem(new ClipData.Item(photos[i]));
        }
        data.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        TestEnv.settle();
    }

    /** The base64 text of a small PNG, as a page sends an icon. */
    public static String base64(String name) throws IOException {
        Uri photo = photo(name, 16, 16);
        return android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(new File(photo.getPath()).toPath()),
                android.util.Base64.NO_WRAP);
    }

    /** A photo (a real PNG file) of the given size in the app's cache. */
    public static Uri photo(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }
}
