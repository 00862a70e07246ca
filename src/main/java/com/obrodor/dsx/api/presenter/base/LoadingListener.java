/*
 * Callback pair for showing and hiding a loading indicator around a request.
 */
package com.obrodor.dsx.api.presenter.base;

public interface LoadingListener {

    void showLoading();

    void hideLoading();
}
