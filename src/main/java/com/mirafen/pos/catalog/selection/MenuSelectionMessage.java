/*
 * Converts a selection snapshot to and from the JSON carried over MQTT, tagging each message with
 * type menu_selected so that parse can discard other kinds of message.
 */
package com.mirafen.pos.catalog.selection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/** MQTT wire adapter for authoritative menu-selection values. */
public final class MenuSelectionMessage {

    public static final String TYPE = "menu_selected";

    /**
     * serializeNulls keeps menuId in the JSON as an explicit null when no menu is selected, rather
     * than dropping the field.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public String type;
    public String menuId;
    public String revision;

    public MenuSelectionMessage() {
    }

    public MenuSelectionMessage(String menuId, String revision) {
        this.type = TYPE;
        this.menuId = menuId;
        this.revision = revision;
    }

    public static String toJson(MenuSelectionSnapshot snapshot) {
        return GSON.toJson(new MenuSelectionMessage(snapshot.selectedMenuId, snapshot.revision));
    }

    /** Malformed or wrong-type payloads yield null, never an error. */
    public static MenuSelectionMessage parse(String payload) {
        if (payload == null || payload.trim().isEmpty()) {
            return null;
        }
        try {
            MenuSelectionMessage message = GSON.fromJson(payload, MenuSelectionMessage.class);
            // Gson returns null for a JSON null literal, and a missing or different type field
            // also leads to a null result.
            return message != null && TYPE.equals(message.type) ? message : null;
        } catch (JsonSyntaxException ignored) {
            return null;
        }
    }
}
