// Stand-in for the CustomPopwindow library (com.example.zhouwei.library.CustomPopWindow), which no
// served registry has: a builder around android.widget.PopupWindow with the members the app calls.
package com.example.zhouwei.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopWindow {

    private View contentView;
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    private int width;
    private int height;
    private PopupWindow popupWindow;

    private CustomPopWindow() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchor, xOff, yOff);
        }
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    /** Spelled as the library spells it. */
    public void dissmiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private CustomPopWindow build() {
        // A size given through size() is used for the window; otherwise it wraps its content.
        int windowWidth = width != 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int windowHeight = height != 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Content is measured when no size was given, so callers can place the window by its size.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (width <= 0) width = contentView.getMeasuredWidth();
        if (height <= 0) height = contentView.getMeasuredHeight();
        popupWindow = new PopupWindow(contentView, windowWidth, windowHeight, focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(outsideTouchable);
        return this;
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow window;

        public PopupWindowBuilder(Context context) {
            window = new CustomPopWindow();
        }

        public PopupWindowBuilder setView(View view) {
            window.contentView = view;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            window.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            window.outsideTouchable = touchable;
            return this;
        }

        /** Window size in pixels; ViewGroup.LayoutParams.WRAP_CONTENT / MATCH_PARENT are accepted. */
        public PopupWindowBuilder size(int width, int height) {
            window.width = width;
            window.height = height;
            return this;
        }

        public CustomPopWindow create() {
            return window.build();
        }
    }
}
