package com.mirafen.pos.host;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirafen.pos.MainActivity;
import com.mirafen.pos.bridge.NativePermissionsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plays the JS UI's part toward the app's native modules on a main POS (host/MainPos): the launcher activity is
 * started, so React Native creates the modules of the app's package; JS values reach a module as the bridge hands
 * them over (maps and arrays that convert deeply in toHashMap/toArrayList, numbers as doubles); and before a
 * protected call the UI asks the main for a grant (POST /permissions/native with the staff session) and installs it
 * with NativePermissions.installGrant.
 */
public final class JsUi {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final MainPos pos;
    private final Map<String, NativeModule> modules;

    /** A module method call as JS makes it, settling the promise it is given. */
    public interface Call {
        void run(Promise promise) throws Exception;
    }

    public JsUi(MainPos pos) {
        this.pos = pos;
        pos.host.launch(MainActivity.class);
        modules = pos.host.modules();
    }

    @SuppressWarnings("unchecked")
    public <M extends NativeModule> M module(String name) {
        NativeModule module = modules.get(name);
        if (module == null) throw new AssertionError("No native module " + name + " in " + modules.keySet());
        return (M) module;
    }

    /** Gets and installs the grant for one call of the action with these arguments (sent as JSON, as JS does). */
    public void allow(String action, Object... args) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.add("args", GSON.toJsonTree(args));
        body.addProperty("request_id", UUID.randomUUID().toString());
        JsonObject answer = pos.post("/permissions/native", body);
        if (pos.status != 200) throw new AssertionError("No grant for " + action + ": " + answer);
        RecordingPromise installed = new RecordingPromise();
        ((NativePermissionsModule) module("NativePermissions"))
                .installGrant(action, answer.get("grant_token").getAsString(), installed);
        if (installed.await(5).rejected()) throw new AssertionError("Grant not installed: " + installed.message);
    }

    /** Calls a module method and waits for its promise to settle. */
    public RecordingPromise call(Call call) throws Exception {
        RecordingPromise promise = new RecordingPromise();
        call.run(promise);
        return promise.await(60);
    }

    /** As call, failing the test when the promise is rejected; the resolved value. */
    @SuppressWarnings("unchecked")
    public <T> T resolved(Call call) throws Exception {
        RecordingPromise promise = call(call);
        if (promise.rejected()) {
            throw new AssertionError("Rejected " + promise.code + ": " + promise.message, promise.error);
        }
        return (T) promise.value;
    }

    /** A JS object as a module receives it. */
    public static ReadableMap map(JsonObject object) {
        JsMap map = new JsMap();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            String key = entry.getKey();
            if (value.isJsonNull()) map.putNull(key);
            else if (value.isJsonObject()) map.putMap(key, map(value.getAsJsonObject()));
            else if (value.isJsonArray()) map.putArray(key, array(value.getAsJsonArray()));
            else if (value.getAsJsonPrimitive().isBoolean()) map.putBoolean(key, value.getAsBoolean());
            else if (value.getAsJsonPrimitive().isNumber()) map.putDouble(key, value.getAsDouble());
            else map.putString(key, value.getAsString());
        }
        return map;
    }

    /** A JS array as a module receives it. */
    public static ReadableArray array(JsonArray values) {
        JsArray array = new JsArray();
        for (JsonElement value : values) {
            if (value.isJsonNull()) array.pushNull();
            else if (value.isJsonObject()) array.pushMap(map(value.getAsJsonObject()));
            else if (value.isJsonArray()) array.pushArray(array(value.getAsJsonArray()));
            else if (value.getAsJsonPrimitive().isBoolean()) array.pushBoolean(value.getAsBoolean());
            else if (value.getAsJsonPrimitive().isNumber()) array.pushDouble(value.getAsDouble());
            else array.pushString(value.getAsString());
        }
        return array;
    }

    private static Object plain(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    /** As React Native's ReadableNativeMap, toHashMap converts nested maps and arrays too. */
    private static final class JsMap extends JavaOnlyMap {
        @Override
        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> values = new HashMap<>();
            for (Map.Entry<String, Object> entry : super.toHashMap().entrySet()) {
                values.put(entry.getKey(), plain(entry.getValue()));
            }
            return values;
        }
    }

    private static final class JsArray extends JavaOnlyArray {
        @Override
        public ArrayList<Object> toArrayList() {
            ArrayList<Object> values = new ArrayList<>();
            for (Object value : super.toArrayList()) values.add(plain(value));
            return values;
        }
    }
}
