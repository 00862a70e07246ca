/*
 * Static helpers for Android views, text, files and manifest meta-data; calls do not depend on
 * each other except where noted. The three getMetaData readers share metaData(), which reads the
 * application meta-data Bundle through the Context from AppContext.get(). randomSample draws from
 * one Random shared across calls. Helpers that read files, hidden fields or the package manager
 * catch failures and return null, a default or nothing instead of throwing.
 */
package com.obrodor.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Random;

/**
 * Small Android helpers: sizes, text checks, keyboard, manifest meta-data, files.
 */
public class AndroidUtils {

    /**
     * One shared instance, so repeated randomSample calls draw from a single sequence.
     */
    private static final Random RANDOM = new Random();

    public static int dpToPx(Context context, float dp) {
        // applyDimension scales by display density and Math.round rounds half up: at density 2.75,
        // 10dp gives 27.5 and then 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isEmptyOrNull(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        // Same test as isEmptyOrNull, so whitespace counts as content; isBlank is the variant that
        // ignores it.
        return isEmptyOrNull(text);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        // trim drops every char up to and including space, so "  \t" counts as blank.
        return text == null || text.trim().length() == 0;
    }

    /** True when text is a non-empty run of decimal digits. */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only 0-9, while signs,
            // points and spaces fail, so "-1" gives false.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The display length of text: each code point counts 1, and each printable ASCII char
     * (space to '~') only half, so "a中" gives 1.5.
     */
    public static float countEditLength(String text) {
        if (text == null) {
            return 0;
        }
        // Counting code points makes a surrogate pair such as an emoji count once. Those chars lie
        // outside the ASCII range, so nothing is subtracted for them. "ab" gives 2 - 0.5 - 0.5 =
        // 1.0, and tabs or newlines count a full 1.
        float length = text.codePointCount(0, text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= ' ' && c <= '~') {
                length -= 0.5f;
            }
        }
        return length;
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on the view that has focus;
        // SHOW_IMPLICIT is a request the system may decline.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by window token, so any view attached to the keyboard's window can close
            // it.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] readFileBytes(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // Missing paths and directories return null without logging.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Presized to the file length so the buffer usually does not have to grow while
            // reading.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.log("readFileBytes " + path + ": " + e);
            return null;
        } finally {
            // The stream is closed on every path, and a failure to close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Sets the cursor drawable of an EditText. */
    public static void setCursorDrawable(EditText editText, int drawableRes) {
        // On API 29 and later the public setter is used. Earlier versions write the private field
        // by reflection, and a failure there is only logged, so the default cursor stays.
        if (Build.VERSION.SDK_INT >= 29) {
            editText.setTextCursorDrawable(drawableRes);
            return;
        }
        try {
            // The field is declared on TextView, so it is looked up there and set on the EditText
            // subclass.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.setInt(editText, drawableRes);
        } catch (Exception e) {
            Logger.log("setCursorDrawable: " + e);
        }
    }

    /** A price with thousands separators and at most two decimals: "12345.5" gives "12,345.5". */
    public static String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return price;
        }
        try {
            // BigDecimal keeps the exact decimal, and DecimalFormat rounds half-even to two
            // places: "12345.678" gives "12,345.68" and "0.5" gives "0.5". Separators follow the
            // default locale.
            return new DecimalFormat("#,##0.##").format(new BigDecimal(price.trim()));
        } catch (NumberFormatException e) {
            // Text that is not a plain decimal, such as "abc" or "1,000", is returned unchanged.
            return price;
        }
    }

    /** The Activity behind a Context, unwrapping ContextWrappers; null if there is none. */
    public static FragmentActivity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            // The search stops at the first Activity it meets, so an Activity that is not a
            // FragmentActivity gives null. A Context that is not a wrapper ends the loop.
            if (context instanceof Activity) {
                return context instanceof FragmentActivity ? (FragmentActivity) context : null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static Bundle metaData() {
        try {
            Context context = AppContext.get();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            // Any failure, such as a missing package, gives null, so every getter falls back to
            // its default.
            return null;
        }
    }

    /** An application meta-data value from the manifest as text. */
    public static String getMetaData(String key, String defValue) {
        Bundle metaData = metaData();
        // A key with a null value is also handled: it falls through to the null check that returns
        // the default.
        if (metaData == null || !metaData.containsKey(key)) {
            return defValue;
        }
        Object value = metaData.get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static boolean getMetaDataBoolean(String key, boolean defValue) {
        Bundle metaData = metaData();
        if (metaData == null || !metaData.containsKey(key)) {
            return defValue;
        }
        Object value = metaData.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // parseBoolean is true only for "true" in any case, so "yes" or 1 gives false, not
        // defValue.
        return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
    }

    public static int getMetaDataInt(String key, int defValue) {
        Bundle metaData = metaData();
        if (metaData == null || !metaData.containsKey(key)) {
            return defValue;
        }
        Object value = metaData.get(key);
        if (value instanceof Integer) {
            // Integers stored in the manifest return directly. Anything else is parsed from its
            // text, so a Float 3.0 ("3.0") or a null value ("null") falls back to defValue.
            return (Integer) value;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * k distinct numbers picked at random from 1..n (1-based), in random order; fewer when
     * k > n.
     */
    public static int[] randomSample(int n, int k) {
        // k is clamped to 0..n: n=3 and k=5 give 3, and k=-1 gives 0.
        k = Math.max(0, Math.min(n, k));
        int[] pool = new int[n];
        for (int i = 0; i < n; i++) {
            pool[i] = i + 1;
        }
        // partial Fisher-Yates shuffle
        for (int i = 0; i < k; i++) {
            // j falls in i..n-1, so slot i gets a uniformly chosen remaining value. With n=5 and
            // k=2, slot 0 draws from all five and slot 1 from the other four.
            int j = i + RANDOM.nextInt(n - i);
            int tmp = pool[i];
            pool[i] = pool[j];
            pool[j] = tmp;
        }
        int[] result = new int[k];
        // Only the first k shuffled slots are the sample; the rest of the pool is discarded.
        System.arraycopy(pool, 0, result, 0, k);
        return result;
    }

    /** True when the TextView's text is cut off with an ellipsis. */
    public static boolean isEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // The layout is null until the view has been laid out, so a call made earlier always
        // returns false.
        if (layout == null) {
            return false;
        }
        for (int line = 0; line < layout.getLineCount(); line++) {
            // Every line is checked, because with a multi-line limit the ellipsis is on the last
            // visible line, not the first.
            if (layout.getEllipsisCount(line) > 0) {
                return true;
            }
        }
        return false;
    }
}
