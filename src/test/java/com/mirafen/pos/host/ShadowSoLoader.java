package com.mirafen.pos.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: no native libraries load on the JVM, so SoLoader's start does nothing and a library
 * load (React Native's JS engine, asked for when its ReactInstanceManager is built) loads nothing.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, boolean nativeExopackage) {
    }

    @Implementation
    public static boolean loadLibrary(String shortName) {
        return true;
    }
}
