/*
 * Frame layout that hands the same window insets to each child and asks for insets again whenever
 * a child is added, so children added later are given them too.
 */
package com.obrodor.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * 将 WindowInsets 分发给每一个子 View，
 * 子 View 增加时重新请求 WindowInsets。
 */
public class WindowInsetsFrameLayout extends FrameLayout {
    public WindowInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // This listener replaces any set earlier, and a later call to setOnHierarchyChangeListener
        // would drop the re-request on child add.
        setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                requestApplyInsets();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        // Each child receives the original insets object, so one child consuming them does not
        // hide them from later siblings; the insets are returned unchanged.
        final int mCount = getChildCount();
        for (int index = 0; index < mCount; index++) {
            getChildAt(index).dispatchApplyWindowInsets(windowInsets);
        }
        return windowInsets;
    }
}
