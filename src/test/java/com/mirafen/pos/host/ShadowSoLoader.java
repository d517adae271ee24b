package com.mirafen.pos.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host stand-in: no native libraries load on the JVM, so SoLoader's start does nothing. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, boolean nativeExopackage) {
    }
}
