package com.mirafen.pos.host;

import android.content.SharedPreferences;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.concurrent.Callable;

/**
 * The secondary POS of a main and a secondary run as two devices in one test process. Both share the process's MyApp
 * and Room database; each has its own SharedPreferences (activation state, menu selection, stores), as each device
 * has its own storage. Work run through {@link #call} or {@link #run} on the calling thread, and every thread started
 * from there (the secondary's executors, its MQTT client's threads, ...), is the secondary's and reads and writes
 * its preferences; every other thread is the main's. Tests that use it name {@link Preferences} in their @Config
 * shadows.
 */
public final class SecondaryDevice {
    private static final InheritableThreadLocal<Boolean> SECONDARY = new InheritableThreadLocal<>();

    private SecondaryDevice() {}

    public interface Work {
        void run() throws Exception;
    }

    /** Runs work as the secondary device. */
    public static <T> T call(Callable<T> work) throws Exception {
        Boolean before = SECONDARY.get();
        SECONDARY.set(true);
        try {
            return work.call();
        } finally {
            SECONDARY.set(before);
        }
    }

    public static void run(Work work) throws Exception {
        call(() -> {
            work.run();
            return null;
        });
    }

    /** The preferences of the device whose thread asks: the secondary's are stored under their own file names. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Preferences extends ShadowContextImpl {
        @Implementation
        @Override
        protected SharedPreferences getSharedPreferences(String name, int mode) {
            return super.getSharedPreferences(Boolean.TRUE.equals(SECONDARY.get()) ? "secondary_" + name : name, mode);
        }
    }
}
