package com.mirafen.pos.order.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a JSON null as null rather than JsonNull, and an object as a JsonObject. Any other JSON
 * value is rejected.
 */
public final class NullableJsonObjectAdapter extends TypeAdapter<JsonObject> {
    @Override
    public void write(JsonWriter out, JsonObject value) throws IOException {
        if (value == null) out.nullValue();
        else out.jsonValue(value.toString());
    }

    @Override
    public JsonObject read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        JsonElement value = JsonParser.parseReader(in);
        if (!value.isJsonObject()) throw new JsonSyntaxException("Expected a JSON object or null");
        return value.getAsJsonObject();
    }
}
