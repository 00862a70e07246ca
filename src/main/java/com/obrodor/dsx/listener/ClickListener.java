/*
 * Single-method click callback that receives the clicked view.
 */
package com.obrodor.dsx.listener;

import android.view.View;

public interface ClickListener {
    void onClick(View view);
}
