/*
 * Watches the activity's decor view on every global layout. On each pass it compares the height of
 * the visible window frame with the last height it recorded. A drop of more than 200 pixels is
 * reported as the keyboard showing, and a rise of more than 200 as it hiding. attach builds the
 * helper and sets the listener, which may be null; while it is null the baseline still moves but
 * nothing is reported.
 */
package com.obrodor.dsx.modules.login;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * @desc: keyboard listener
 */

public class KeyboardVisibilityHelper {

    /**
     * Last accepted frame height in pixels. 0 means nothing has been measured yet, so the first
     * layout only records this baseline.
     */
    int visibleHeight;
    private View decorView;
    private OnKeyboardChangeListener listener;

    public KeyboardVisibilityHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int displayHeight = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = displayHeight;
                    return;
                }
                if (visibleHeight == displayHeight) {
                    return;
                }
                // Example: a baseline of 1800 and a new height of 1000 give onKeyboardShown(800)
                // and a baseline of 1000. A change of 200 or less in either direction reports
                // nothing and keeps the old baseline, so small frame changes are never compared
                // against a moving value.
                if (visibleHeight - displayHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(visibleHeight - displayHeight);
                    }
                    visibleHeight = displayHeight;
                    return;
                }
                if (displayHeight - visibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(displayHeight - visibleHeight);
                    }
                    visibleHeight = displayHeight;
                    return;
                }
            }
        });
    }

    /**
     * No reference to the helper is kept here; it stays reachable through the layout listener
     * registered on the decor view's observer.
     */
    public static void attach(Activity activity, OnKeyboardChangeListener listener) {
        KeyboardVisibilityHelper helper = new KeyboardVisibilityHelper(activity);
        helper.setListener(listener);
    }

    private void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardShown(int heightDifference);

        void onKeyboardHidden(int heightDifference);
    }
}
