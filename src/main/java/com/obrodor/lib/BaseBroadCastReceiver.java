package com.obrodor.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that hands each broadcast to {@link #onReceiveAction} together with its
 * action.
 */
public abstract class BaseBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        onReceiveAction(context, intent.getAction(), intent);
    }

    protected abstract void onReceiveAction(Context context, String action, Intent intent);
}
