/*
 * Logs in, opens a recommended topic from the trial tab, then its share screen, and checks the
 * card that is drawn: the topic title, the QR code decoded back to its link, and the preview
 * image. Tapping the first share channel must be reported to the ApiServer with the source, the
 * topic and the sharer. Native graphics mode makes the bitmaps hold real pixels, so ZXing can read
 * the code. Logging out after each test keeps the session from carrying into the next one.
 */
package com.obrodor.dsx.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.share.ShareActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.trial.Picker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the card is drawn into a real bitmap
public class ShareTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
        // The share is expected to be counted under this user's id, 100001.
        TestEnv.logIn("13800000001");
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /**
     * Reads back the link in the QR code from the image view's bitmap. The ARGB pixels are copied
     * into a luminance source and binarized with ZXing's HybridBinarizer. The PURE_BARCODE hint
     * tells the reader the image holds only the code, so it does not search for it. If the code
     * cannot be read, decode throws and the test fails.
     */
    private static String qrText(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void aTopicIsSharedAsACardWithItsQrCodeAndCounted() throws Exception {
        // a recommended topic on the trial tab, then its share button
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_trial).performClick();
        TestEnv.settle();
        ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home_tab_trial").getView()
                .findViewById(R.id.trial_recommend_topic).performClick();
        Activity topic = TestEnv.openNext();
        topic.findViewById(R.id.tag_def_share).performClick();
        ShareActivity share = TestEnv.openNext();
        // Half a second of clock time goes by before settling, so the card and its code are drawn
        // before they are checked.
        TestEnv.advance(500);
        TestEnv.settle();

        assertEquals("实习期间应该注意什么？", ((TextView) share.findViewById(R.id.tv_topic_title)).getText().toString());
        // The expected link is the one the card's QR code must carry for this topic, 1006.
        assertEquals("http://stage.service.example/dashixiong_download/?open_type=6&topic_id=1006",
                qrText(share.findViewById(R.id.iv_qr_code)));
        ImageView preview = share.findViewById(R.id.iv_pic);
        assertNotNull("no card image", preview.getDrawable());

        // Tapping the first share channel may ask for permissions, and Picker.allow grants each
        // one it is asked for so the share can carry on.
        share.findViewById(R.id.ll_wx).performClick();
        Picker.allow(share);
        // The share count is sent in the background, so the test waits until the server has
        // recorded one and then checks the first record.
        TestEnv.waitFor(() -> !ApiServer.shares().isEmpty());
        JSONObject counted = ApiServer.shares().get(0);
        assertEquals("1", counted.optString("src"));
        assertEquals("1006", counted.optString("topic_id"));
        assertEquals("100001", counted.optString("by"));
    }
}
