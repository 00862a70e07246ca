/*
 * Callback that reports a failure as a numeric code with a message.
 */
package com.obrodor.dsx.listener;

public interface CodeErrorCallback {
    void onCodeError(int code, String message);
}
