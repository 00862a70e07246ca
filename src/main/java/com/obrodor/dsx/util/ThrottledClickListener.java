/*
 * doClick runs only for clicks more than MIN_CLICK_INTERVAL ms after the last accepted one;
 * subclasses extend interceptOnClick with further checks.
 */
package com.obrodor.dsx.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防multi click
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private static int MIN_CLICK_INTERVAL = 1000;

    private long mLastClick = 0;

    @Override
    public void onClick(View v) {
        if (interceptOnClick(v)) {
            doClick(v);
        }
    }

    protected boolean interceptOnClick(View v) {
        // a click within the interval after the last accepted one is throttled
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Strictly greater, so a click exactly 1000 ms later is dropped; rejected clicks leave
        // mLastClick unchanged.
        if ((elapsedRealtime - mLastClick) > MIN_CLICK_INTERVAL) {
            mLastClick = elapsedRealtime;
            return true;
        }
        return false;
    }

    protected abstract void doClick(View v);

}
