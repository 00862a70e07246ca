/*
 * Item-click counterpart of the click throttle with a 500 ms window: handleItemClick runs only
 * when interceptItemClick accepts the tap.
 */
package com.obrodor.dsx.util;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public abstract class ThrottledItemClickListener implements AdapterView.OnItemClickListener {

    private static int clickIntervalMs = 500;

    private long lastClick = 0L;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (interceptItemClick(parent, view, position, id)) {
            handleItemClick(parent, view, position, id);
        }
    }

    protected boolean interceptItemClick(AdapterView<?> parent, View view, int position, long id) {
        long elapsedMs = SystemClock.elapsedRealtime();
        // One timestamp per listener covers every position, so tapping another row within 500 ms
        // is also dropped; rejected taps leave lastClick unchanged.
        if (elapsedMs - lastClick > clickIntervalMs) {
            lastClick = elapsedMs;
            return true;
        }
        return false;
    }

    protected abstract void handleItemClick(AdapterView<?> parent, View view, int position, long id);

}
