/*
 * Robolectric shadows that let React Native's native maps and arrays run on the JVM. Writes on the
 * writable shadows land in Java collections held by the readable shadows they extend. React
 * Native's Java side reads them back through the import methods as parallel arrays. Ints are
 * widened to doubles on write, so every number reads back as a double.
 */
package com.mirafen.pos.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in: React Native's native maps and arrays (Arguments.makeNativeMap / makeNativeArray) keep their entries
 * in C++ through JNI; on the JVM they keep them here, and read them back as React Native's Java side imports them.
 */
public final class ShadowNativeCollections {
    private ShadowNativeCollections() {}

    @Implements(ReadableNativeMap.class)
    public static class ShadowReadableNativeMap {
        /**
         * Both maps are keyed alike and keep insertion order, so keys, values and types line up.
         * After put a=1, b="x", then a=null: keys [a, b], values [null, "x"], types [Null,
         * String].
         */
        final Map<String, Object> values = new LinkedHashMap<>();
        final Map<String, ReadableType> types = new LinkedHashMap<>();

        @Implementation
        protected String[] importKeys() {
            return values.keySet().toArray(new String[0]);
        }

        @Implementation
        protected Object[] importValues() {
            return values.values().toArray();
        }

        @Implementation
        protected Object[] importTypes() {
            // Types come back in the same key order as importKeys and importValues, since put
            // writes each key to both maps.
            return types.values().toArray();
        }

        void put(String key, Object value, ReadableType type) {
            values.put(key, value);
            // A null value is typed Null whatever type was passed, so putString("k", null) reads
            // back as a null entry.
            types.put(key, value == null ? ReadableType.Null : type);
        }
    }

    /**
     * The writable shadow extends the readable one, so a WritableNativeMap's writes fill the same
     * collections its import methods read.
     */
    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap extends ShadowReadableNativeMap {
        @Implementation protected void putBoolean(String key, boolean value) { put(key, value, ReadableType.Boolean); }
        @Implementation protected void putDouble(String key, double value) { put(key, value, ReadableType.Number); }
        /**
         * The int is widened to a double, so putInt("n", 3) reads back as the Number 3.0, just as
         * putDouble stores it.
         */
        @Implementation protected void putInt(String key, int value) { put(key, (double) value, ReadableType.Number); }
        @Implementation protected void putNull(String key) { put(key, null, ReadableType.Null); }
        @Implementation protected void putString(String key, String value) { put(key, value, ReadableType.String); }
        /**
         * Nested maps and arrays are stored as the objects passed, so later writes to them show
         * through the parent.
         */
        @Implementation protected void putNativeMap(String key, ReadableNativeMap value) { put(key, value, ReadableType.Map); }
        @Implementation protected void putNativeArray(String key, ReadableNativeArray value) { put(key, value, ReadableType.Array); }
    }

    @Implements(ReadableNativeArray.class)
    public static class ShadowReadableNativeArray {
        /**
         * The two lists are index-aligned: entry i of importArray has type entry i of
         * importTypeArray.
         */
        final List<Object> values = new ArrayList<>();
        final List<ReadableType> types = new ArrayList<>();

        @Implementation
        protected Object[] importArray() {
            return values.toArray();
        }

        @Implementation
        protected Object[] importTypeArray() {
            return types.toArray();
        }

        void push(Object value, ReadableType type) {
            values.add(value);
            // As for maps, a null value is always typed Null.
            types.add(value == null ? ReadableType.Null : type);
        }
    }

    @Implements(WritableNativeArray.class)
    public static class ShadowWritableNativeArray extends ShadowReadableNativeArray {
        @Implementation protected void pushNull() { push(null, ReadableType.Null); }
        @Implementation protected void pushBoolean(boolean value) { push(value, ReadableType.Boolean); }
        @Implementation protected void pushDouble(double value) { push(value, ReadableType.Number); }
        /**
         * Widened to a double, as putInt does for maps.
         */
        @Implementation protected void pushInt(int value) { push((double) value, ReadableType.Number); }
        @Implementation protected void pushString(String value) { push(value, ReadableType.String); }
        @Implementation protected void pushNativeArray(ReadableNativeArray value) { push(value, ReadableType.Array); }
        @Implementation protected void pushNativeMap(ReadableNativeMap value) { push(value, ReadableType.Map); }
    }
}
