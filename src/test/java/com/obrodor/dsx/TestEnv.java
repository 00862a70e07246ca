package com.obrodor.dsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.beans.LoginBean;
import com.obrodor.dsx.home.HomeActivity;
import com.obrodor.dsx.session.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * What tests and the start class share: the API stand-in, waiting for Volley's replies on the
 * main looper, the app's start as Android runs it, and reading a screen's texts.
 */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the API stand-in (once per JVM) with a fresh store. */
    public static void startServer() {
        ApiServer.start();
        ApiServer.reset();
        // the app runs in its default process, named as on a device (WorkManager runs work only there)
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        org.robolectric.shadows.ShadowApplication.setProcessName(packageName);
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = packageName;
    }

    /** Runs the steps while the API stand-in is down, then starts it again with its store. */
    public static void offline(Runnable steps) {
        ApiServer.stop();
        try {
            steps.run();
        } finally {
            ApiServer.start();
        }
    }

    /** Runs the main looper until done holds, for at most 15 s of real time. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            sleep(20);
        }
        idle();
    }

    /**
     * Runs what is due on the main looper for a while, then until each request of the app's
     * Volley queues has had its reply delivered (15 s at most).
     */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            idle();
            sleep(20);
        }
        long end = System.currentTimeMillis() + 15000;
        while (inFlight() && System.currentTimeMillis() < end) {
            idle();
            sleep(20);
        }
        idle();
    }

    /** Whether a request of the app's queues awaits the delivery of its reply. */
    private static boolean inFlight() {
        for (String name : new String[]{"requestQueue", "secondaryQueue"}) {
            RequestQueue queue = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), name);
            Set<?> current = queue == null ? null : ReflectionHelpers.getField(queue, "mCurrentRequests");
            if (current != null) {
                synchronized (current) {
                    if (!current.isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list down as far as it goes, where it asks for its next page, and lets that load. */
    public static void scrollToEnd(ListView rows) {
        for (int i = 0; i < 20; i++) {
            rows.scrollListBy(400);
            advance(20);
        }
        settle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Listener and error listener of one request; await() gives the bean. */
    public static class Reply<T> implements Response.Listener<T>, Response.ErrorListener {
        public T bean;
        public VolleyError error;

        @Override
        public void onResponse(T response) {
            bean = response;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            error = e;
        }

        public T await() {
            waitFor(() -> bean != null || error != null);
            if (error != null) {
                throw new AssertionError("request failed", error);
            }
            return bean;
        }
    }

    /** Sends a request of the app's API on the app's own queue. */
    public static void send(Request<?> request) {
        ((DsxApp) RuntimeEnvironment.getApplication()).addToRequestQueue(request);
    }

    /**
     * Posts an action to the stand-in as the user with this phone, as that user's own app would
     * (the other side of a job, e.g. a letter that arrives); returns the reply {code, message, data}.
     */
    public static org.json.JSONObject postAs(String phone, String action, org.json.JSONObject params) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL(com.obrodor.dsx.api.ApiUrls.appUrl + action).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setRequestProperty("token", ApiServer.tokenFor(phone));
            c.getOutputStream().write(params.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(),
                    java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(action, e);
        }
    }

    /** Logs in with the SMS code the stand-in made, as LoginActivity does. */
    public static void logIn(String phone) {
        Reply<com.obrodor.lib.model.BaseResponse> code = new Reply<>();
        send(DsxApi.getVerifyCode(phone, code, code));
        assertEquals(0, code.await().code);
        Reply<LoginBean> login = new Reply<>();
        send(DsxApi.checkVerifyCode(phone, ApiServer.lastCode(phone), "", login, login));
        assertEquals(0, login.await().code);
        UserManager.getInstance().onLoginSuccess(login.bean.data);
        idle();
    }

    /**
     * Starts the app as Android does: the launcher activity, the permission answer the system
     * gives, the splash delay; then the activity the splash opened.
     */
    public static Activity startApp(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        advance(3500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash opened nothing", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle();
        return home;
    }

    /**
     * Builds and shows the activity that the app started last (as Android would), e.g. after a
     * click; fails when the app started none.
     */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A openNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        try {
            Class<A> type = (Class<A>) Class.forName(next.getComponent().getClassName());
            A activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands the result that child (opened with startActivityForResult by parent) finished with
     * back to parent, as Android does when child closes.
     */
    public static void returnResult(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        settle();
    }

    /** The text of the toast shown last (the app's toasts carry it in their own view), or null. */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        TextView text = toast.getView().findViewById(com.obrodor.lib.AppResources.id.msg);
        return text == null ? null : text.getText().toString();
    }

    /** A user's tap: a second after the last one (the app drops quicker repeats), then the replies. */
    public static void tap(View view) {
        assertNotNull("nothing to tap", view);
        advance(1100);
        view.performClick();
        settle();
    }

    /** Confirms the app's open two-button dialog (its left button). */
    public static void confirm() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        tap(dialog.findViewById(R.id.dsx_dialog_left_btn_text));
    }

    /** Whether the app sent a broadcast with this action. */
    public static boolean broadcastSent(String action) {
        return broadcastCount(action) > 0;
    }

    /** How many broadcasts with this action the app sent. */
    public static long broadcastCount(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).count();
    }

    /** The class name of the activity the app started last (left on the list), or null. */
    public static String startedScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Taps the row at position of a list or grid, as a finger does. */
    public static void clickItem(View list, int position) {
        android.widget.AbsListView view = (android.widget.AbsListView) list;
        view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
        settle();
    }

    /** The first view of that type under root (root itself included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of the shown TextViews under root (a dialog's decor view, say), in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The first shown TextView under root with exactly this text, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
