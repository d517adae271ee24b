/*
 * Encodes and decodes the JSON message of type "data_changed" that names which sync modules
 * changed. toJson builds a message with its type set, and parse turns text back into one. parse
 * returns null for blank or malformed text, a different type, or no usable modules. Both
 * directions pass module names through refreshableModules, so only names listed in
 * SyncModules.SECONDARY_REFRESHABLE_MODULES survive.
 */
package com.mirafen.pos.sync.local;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirafen.pos.sync.persistence.SyncModules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class LocalDataChangedMessage {

    public static final String TYPE = "data_changed";

    private static final Gson GSON = new Gson();

    public String type;
    public List<String> modules = new ArrayList<>();

    public LocalDataChangedMessage() {
    }

    private LocalDataChangedMessage(Collection<String> module) {
        this.type = TYPE;
        this.modules = refreshableModules(module);
    }

    public static String toJson(Collection<String> modules) {
        return GSON.toJson(new LocalDataChangedMessage(modules));
    }

    public static LocalDataChangedMessage parse(String message) {
        if (message == null || message.trim().isEmpty()) {
            return null;
        }
        LocalDataChangedMessage parsed;
        try {
            parsed = GSON.fromJson(message, LocalDataChangedMessage.class);
        } catch (JsonSyntaxException exception) {
            return null;
        }
        if (parsed == null || !TYPE.equals(parsed.type)) {
            return null;
        }
        // Example: ["menu", "x", "menu"] becomes ["menu"] if only "menu" is refreshable, since
        // input repeats collapse in the set.
        parsed.modules = refreshableModules(parsed.modules);
        return parsed.modules.isEmpty() ? null : parsed;
    }

    private static List<String> refreshableModules(Collection<String> values) {
        Set<String> requested = new LinkedHashSet<>();
        if (values != null) {
            requested.addAll(values);
        }
        List<String> modules = new ArrayList<>();
        // Walking the known list rather than the input makes the output order follow that list.
        for (String module : SyncModules.SECONDARY_REFRESHABLE_MODULES) {
            if (requested.contains(module)) {
                modules.add(module);
            }
        }
        return modules;
    }
}
