/*
 * Reads the top-level "code" number from an OkHttp response for use in interceptors, and judges
 * failure from the status together with that code.
 */
package com.mirafen.pos.network;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

import okhttp3.Response;

/** Reads the API result code from a response without consuming the original body. */
public final class ApiOutcome {
    private ApiOutcome() {}

    public static Integer code(Response response) {
        if (response.body() == null) return null;
        // peekBody copies at most 64 KiB, so the body stays readable further down the chain. A
        // larger or malformed body, a non-object, or a code that is not an int yields null.
        try (JsonReader reader = new JsonReader(new StringReader(response.peekBody(64 * 1024).string()))) {
            reader.beginObject();
            while (reader.hasNext()) {
                if ("code".equals(reader.nextName())) return reader.peek() == JsonToken.NULL ? null : reader.nextInt();
                reader.skipValue();
            }
        } catch (Exception ignored) {
            return null;
        }
        return null;
    }

    /**
     * A 2xx response with no code counts as not failed.
     */
    public static boolean failed(Response response, Integer code) {
        return !response.isSuccessful() || (code != null && code != 200);
    }
}
