/*
 * Mutable holder grouping an activity, a loading listener and a finished flag.
 */
package com.obrodor.dsx.api.presenter.base;

import com.obrodor.dsx.base.BaseActivity;

public class RequestHolder {
    public BaseActivity activity;
    public LoadingListener listener;
    public Boolean finished = false;
}
