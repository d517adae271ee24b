/*
 * Callback that reports a success flag, a typed result and an error together.
 */
package com.mirafen.pos.utils;

public interface ApiCallback<T> {
    void onResult(boolean success, T result, Throwable error);
}
