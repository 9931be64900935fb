/*
 * Callback for an HTTP GET, with one method each for a non-empty body, an empty body and an
 * exception.
 */
package com.talveto.flowertown.utils;

/**
 * Util.invokeAsync 的回调，在UI线程上调用
 */
public interface InvokeListener {
    void onSuccess(String data);

    void onFailure();

    void onError(Exception exception);
}
