/*
 * Records how a module settled a Promise. resolve stores the value, and every reject overload
 * passes its parts to the four-argument form. A latch of one lets the test thread block in await
 * until the first settlement. The fields are volatile so the test thread reads what a module's
 * thread wrote.
 */
package com.mirafen.pos.host;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Host stand-in for the JS side of a React Native Promise: records how a module method settled it. */
public final class RecordingPromise implements Promise {
    /**
     * The count only drops once, so await returns after the first settle; a later settle still
     * overwrites the fields.
     */
    private final CountDownLatch settled = new CountDownLatch(1);
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile Throwable error;

    /** Waits for the module to settle the promise; fails the test if it never does. */
    public RecordingPromise await(long seconds) throws InterruptedException {
        if (!settled.await(seconds, TimeUnit.SECONDS)) throw new AssertionError("Promise not settled in " + seconds + " s");
        return this;
    }

    public boolean rejected() {
        // A resolve sets neither code nor error, so it reads as not rejected; a reject given a
        // code or a throwable reads as rejected.
        return code != null || error != null;
    }

    @Override public void resolve(Object value) {
        this.value = value;
        settled.countDown();
    }

    @Override public void reject(String code, String message) { reject(code, message, null, null); }
    @Override public void reject(String code, Throwable throwable) { reject(code, null, throwable, null); }
    @Override public void reject(String code, String message, Throwable throwable) { reject(code, message, throwable, null); }
    @Override public void reject(Throwable throwable) { reject(null, null, throwable, null); }
    @Override public void reject(Throwable throwable, WritableMap userInfo) { reject(null, null, throwable, userInfo); }
    @Override public void reject(String code, WritableMap userInfo) { reject(code, null, null, userInfo); }
    @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { reject(code, null, throwable, userInfo); }
    @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message, null, userInfo); }
    @Override public void reject(String message) { reject(null, message, null, null); }

    @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        this.code = code;
        // With no message the throwable's message is used: reject("E", new IOException("down"))
        // leaves message "down", code "E".
        this.message = message != null ? message : throwable == null ? null : throwable.getMessage();
        this.error = throwable;
        settled.countDown();
    }
}
