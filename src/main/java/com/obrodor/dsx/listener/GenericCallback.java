/*
 * Callback for failure, result and notify; the generic methods' type parameters shadow the
 * interface's.
 */
package com.obrodor.dsx.listener;

public interface GenericCallback<T,K,M,N> {
    void onFailure(int code, String message);
    <T, K> void onResult(T t, K k);
    <M, N> void onNotify(M m, N n);
}
