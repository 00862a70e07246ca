package com.obrodor.dsx.trial;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrodor.dsx.TestEnv;

/**
 * The web page side of a hybrid screen, as the WebView would drive it: the page asks for a
 * dashixiong:// link, or finishes loading. Pages do not render under Robolectric.
 */
public final class TrialPage {

    private TrialPage() {
    }

    private static WebView webView(Activity activity) {
        WebView view = TestEnv.find(activity.getWindow().getDecorView(), WebView.class);
        assertNotNull("no web view", view);
        return view;
    }

    /** What the page asked the app to load last. */
    public static String url(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The last script the app ran in the page. */
    public static String script(Activity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /** The page follows a link; true when the app took it over. */
    public static boolean follow(Activity activity, String link) {
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        return client.shouldOverrideUrlLoading(view, link);
    }

    /** The page the app loaded last has finished loading. */
    public static void finished(Activity activity) {
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url(activity), null);
        client.onPageFinished(view, url(activity));
    }
}
