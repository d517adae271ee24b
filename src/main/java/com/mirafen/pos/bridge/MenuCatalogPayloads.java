/*
 * Turns catalog and menu-selection results into nested LinkedHashMap payloads for the bridge, so
 * each response is either a success envelope with ok, data and diagnostics or a failure envelope
 * with ok, an error object of code, message and retryable, and diagnostics. Public entry points
 * choose the envelope, and private builders walk the catalog models from menu to categories,
 * products, sizes and modifier groups. Ids leave as decimal strings and prices as plain decimal
 * strings, while the stored combo-group JSON is reparsed so its ids are strings too.
 * Unavailable-menu and reconcile failures can still carry a data object.
 */
package com.mirafen.pos.bridge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.catalog.CatalogModels;
import com.mirafen.pos.catalog.selection.MenuSelectionResult;
import com.mirafen.pos.catalog.selection.MenuSelectionSnapshot;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MenuCatalogPayloads {
    /**
     * These codes go into error.code of failure envelopes; read failures are marked retryable,
     * while invalid id, unavailable menu and forbidden role are not.
     */
    public static final String CODE_READ_FAILED = "MENU_CATALOG_READ_FAILED";
    public static final String CODE_INVALID_MENU_ID = "MENU_CATALOG_INVALID_ID";
    public static final String CODE_MENU_UNAVAILABLE = "MENU_UNAVAILABLE";
    public static final String CODE_SELECTION_RECONCILE_FAILED = "MENU_SELECTION_RECONCILE_FAILED";
    public static final String CODE_SELECTION_ROLE_FORBIDDEN = "MENU_SELECTION_ROLE_FORBIDDEN";

    private MenuCatalogPayloads() {
    }

    /**
     * A null list yields an empty menus array and null entries are skipped, so the client always
     * receives a list; diagnostics are always empty here.
     */
    public static Map<String, Object> menusSuccess(List<CatalogModels.MenuSummary> menus) {
        List<Map<String, Object>> items = new ArrayList<>();
        if (menus != null) {
            for (CatalogModels.MenuSummary menu : menus) {
                if (menu != null) {
                    items.add(menuSummary(menu));
                }
            }
        }
        Map<String, Object> data = map();
        data.put("menus", items);
        return success(data, Collections.<String>emptyList());
    }

    /**
     * A null snapshot becomes a retryable read failure; otherwise data is built first so it can
     * ride on either envelope. Categories and comboProducts are iterated directly and must not be
     * null.
     */
    public static Map<String, Object> catalogResult(CatalogModels.CatalogSnapshot snapshot) {
        if (snapshot == null) {
            return failure(CODE_READ_FAILED, "Local catalog repository returned no result", true,
                    Collections.singletonList("CatalogSnapshot was null"));
        }
        Map<String, Object> data = map();
        data.put("available", snapshot.isAvailable());
        data.put("requestedMenuId", id(snapshot.requestedMenuId));
        // A missing menu is emitted as an explicit null key rather than omitted.
        data.put("menu", snapshot.menu == null ? null : menu(snapshot.menu));
        List<Map<String, Object>> categories = new ArrayList<>();
        for (CatalogModels.CatalogCategory category : snapshot.categories) {
            categories.add(category(category));
        }
        data.put("categories", categories);
        List<Map<String, Object>> comboProducts = new ArrayList<>();
        for (CatalogModels.CatalogProduct product : snapshot.comboProducts) {
            comboProducts.add(product(product));
        }
        data.put("comboProducts", comboProducts);
        // An unavailable menu is a non-retryable MENU_UNAVAILABLE failure, yet the same data is
        // attached so the client still sees the requested id and whatever categories came back.
        if (!snapshot.isAvailable()) {
            Map<String, Object> response = failure(CODE_MENU_UNAVAILABLE,
                    "Menu " + snapshot.requestedMenuId + " is unavailable", false, snapshot.diagnostics);
            response.put("data", data);
            return response;
        }
        return success(data, snapshot.diagnostics);
    }

    /**
     * Echoes the raw input in diagnostics; a null id is written as the text null, giving Invalid
     * menuId: null.
     */
    public static Map<String, Object> invalidMenuId(String rawMenuId) {
        return failure(CODE_INVALID_MENU_ID, "Menu ID must be a Java Long decimal string", false,
                Collections.singletonList("Invalid menuId: " + (rawMenuId == null ? "null" : rawMenuId)));
    }

    /**
     * Diagnostics read as the exception's simple class name and message, for example an
     * IllegalStateException with no message gives IllegalStateException: no message; the failure
     * is marked retryable.
     */
    public static Map<String, Object> repositoryFailure(Throwable error) {
        return failure(CODE_READ_FAILED, "Failed to read the local catalog", true,
                Collections.singletonList(error == null
                        ? "Unknown local catalog failure"
                        : error.getClass().getSimpleName() + ": " + safeMessage(error)));
    }

    /**
     * Same shape and code as repositoryFailure, only the message and the null fallback differ, so
     * clients cannot tell the two apart by code.
     */
    public static Map<String, Object> executorFailure(Throwable error) {
        return failure(CODE_READ_FAILED, "Catalog background executor is unavailable", true,
                Collections.singletonList(error == null
                        ? "Catalog background executor unavailable"
                        : error.getClass().getSimpleName() + ": " + safeMessage(error)));
    }

    /**
     * Non-retryable; a null role is reported as unregistered.
     */
    public static Map<String, Object> selectionRoleForbidden(String activeRole) {
        return failure(CODE_SELECTION_ROLE_FORBIDDEN,
                "Menu selection is only available on the main BoxApp device", false,
                Collections.singletonList("Current role: " + (activeRole == null ? "unregistered" : activeRole)));
    }

    public static Map<String, Object> selectionResult(MenuSelectionResult result) {
        // A missing result or snapshot is reported through repositoryFailure, so the client sees a
        // retryable MENU_CATALOG_READ_FAILED rather than a selection-specific code.
        if (result == null || result.snapshot == null) {
            return repositoryFailure(new IllegalStateException("Menu selection result was null"));
        }
        Map<String, Object> data = selectionData(result.snapshot, result.unavailable, result.source);
        // When the selected menu is unavailable the selection data is still attached, with
        // unavailable true, alongside the non-retryable error.
        if (result.unavailable) {
            Map<String, Object> response = failure(CODE_MENU_UNAVAILABLE,
                    "The selected menu is unavailable", false, result.diagnostics);
            response.put("data", data);
            return response;
        }
        return success(data, result.diagnostics);
    }

    /**
     * Builds a retryable failure and, when a retained selection is given, attaches it as data with
     * unavailable false; with a null retained snapshot the response has no data key at all.
     */
    public static Map<String, Object> selectionReconcileFailure(Throwable error,
            MenuSelectionSnapshot retained, String source) {
        Map<String, Object> response = failure(CODE_SELECTION_RECONCILE_FAILED,
                "Could not reconcile the menu selection with BoxApp", true,
                Collections.singletonList(error == null
                        ? "Unknown BoxApp selection reconciliation failure"
                        : error.getClass().getSimpleName() + ": " + safeMessage(error)));
        if (retained != null) {
            response.put("data", selectionData(retained, false, source));
        }
        return response;
    }

    /**
     * Success envelope: ok true, data, and a copied diagnostics list that is empty when null.
     */
    private static Map<String, Object> success(Map<String, Object> data, List<String> diagnostics) {
        Map<String, Object> response = map();
        response.put("ok", true);
        response.put("data", data);
        response.put("diagnostics", strings(diagnostics));
        return response;
    }

    /**
     * The failure envelope has no data key; callers that need one put it afterwards, which places
     * it after diagnostics in key order.
     */
    private static Map<String, Object> failure(String code, String message, boolean retryable,
                                               List<String> diagnostics) {
        Map<String, Object> error = map();
        error.put("code", code);
        error.put("message", message);
        error.put("retryable", retryable);
        Map<String, Object> response = map();
        response.put("ok", false);
        response.put("error", error);
        response.put("diagnostics", strings(diagnostics));
        return response;
    }

    /**
     * Assumes snapshot is non-null; selectedMenuId and revision are passed through as they are,
     * unlike catalog ids which go through id().
     */
    private static Map<String, Object> selectionData(MenuSelectionSnapshot snapshot,
            boolean unavailable, String source) {
        Map<String, Object> data = map();
        data.put("selectedMenuId", snapshot.selectedMenuId);
        data.put("revision", snapshot.revision);
        data.put("unavailable", unavailable);
        data.put("source", source);
        return data;
    }

    private static Map<String, Object> menuSummary(CatalogModels.MenuSummary summary) {
        Map<String, Object> data = map();
        data.put("id", id(summary.id));
        data.put("name1", summary.name1);
        data.put("name2", summary.name2);
        data.put("sort", summary.sort);
        data.put("active", summary.active);
        data.put("inactiveReasons", strings(summary.inactiveReasons));
        return data;
    }

    private static Map<String, Object> menu(CatalogModels.CatalogMenu menu) {
        Map<String, Object> data = map();
        data.put("id", id(menu.id));
        data.put("name1", menu.name1);
        data.put("name2", menu.name2);
        data.put("sort", menu.sort);
        data.put("priceGroupId", menu.priceGroupId);
        data.put("active", menu.active);
        data.put("inactiveReasons", strings(menu.inactiveReasons));
        data.put("layout", layout(menu.layout));
        data.put("categoryStyle", style(menu.categoryStyle));
        data.put("productStyle", style(menu.productStyle));
        return data;
    }

    private static Map<String, Object> layout(CatalogModels.MenuLayout layout) {
        // A null layout or style stays null in the payload rather than becoming an empty object.
        if (layout == null) {
            return null;
        }
        Map<String, Object> data = map();
        data.put("productRows", layout.productRows);
        data.put("productColumns", layout.productColumns);
        data.put("productButtonHeight", layout.productButtonHeight);
        data.put("categoryRows", layout.categoryRows);
        data.put("categoryColumns", layout.categoryColumns);
        data.put("categoryButtonHeight", layout.categoryButtonHeight);
        return data;
    }

    private static Map<String, Object> style(CatalogModels.ButtonStyle style) {
        if (style == null) {
            return null;
        }
        Map<String, Object> data = map();
        data.put("backgroundColor", style.backgroundColor);
        data.put("fontSize", style.fontSize);
        data.put("fontColor", style.fontColor);
        return data;
    }

    private static Map<String, Object> category(CatalogModels.CatalogCategory category) {
        Map<String, Object> data = map();
        data.put("id", id(category.id));
        data.put("masterCategoryId", id(category.masterCategoryId));
        data.put("placeholder", category.placeholder);
        data.put("name1", category.name1);
        data.put("name2", category.name2);
        data.put("image", category.image);
        data.put("sort", category.sort);
        data.put("style", style(category.style));
        List<Map<String, Object>> products = new ArrayList<>();
        // products, sizes, modifierGroups and items are iterated without null checks, so the
        // catalog models must supply lists, possibly empty.
        for (CatalogModels.CatalogProduct product : category.products) {
            products.add(product(product));
        }
        data.put("products", products);
        return data;
    }

    private static Map<String, Object> product(CatalogModels.CatalogProduct product) {
        Map<String, Object> data = map();
        data.put("id", id(product.id));
        data.put("menuProductLinkId", id(product.menuProductLinkId));
        data.put("variantId", id(product.variantId));
        data.put("name1", product.name1);
        data.put("name2", product.name2);
        data.put("plu", product.plu);
        data.put("image", product.image);
        data.put("sort", product.sort);
        // Prices go through decimal(), so 12.50 stays 12.50 as text and a null price stays null.
        data.put("price", decimal(product.price));
        data.put("priceStatus", product.priceStatus);
        data.put("priceReason", product.priceReason);
        data.put("rawPriceGroupId", product.rawPriceGroupId);
        data.put("canonicalPriceGroupId", product.canonicalPriceGroupId);
        data.put("hasEligibleVariant", product.hasEligibleVariant);
        data.put("openPrice", product.openPrice);
        data.put("discountable", product.discountable);
        data.put("combo", product.combo);
        data.put("comboType", product.comboType);
        // Combo groups are sent as a JSON string, never null, with their ids rewritten by
        // comboJson.
        data.put("comboGroupsJson", comboJson(product.comboGroupsJson));
        data.put("productCategoryId", id(product.productCategoryId));
        data.put("autoPopupModifierPage", product.autoPopupModifierPage);
        List<Map<String, Object>> sizes = new ArrayList<>();
        for (CatalogModels.CatalogVariant variant : product.sizes) {
            Map<String, Object> size = map();
            size.put("id", id(variant.id));
            size.put("name1", variant.name1);
            size.put("name2", variant.name2);
            size.put("price", decimal(variant.price));
            sizes.add(size);
        }
        data.put("sizes", sizes);
        data.put("weighted", product.weighted);
        data.put("weightUnit", product.weightUnit);
        data.put("priceUnavailable", product.isPriceUnavailable());
        data.put("style", style(product.style));
        List<Map<String, Object>> groups = new ArrayList<>();
        for (CatalogModels.CatalogModifierGroup group : product.modifierGroups) {
            groups.add(modifierGroup(group));
        }
        data.put("modifierGroups", groups);
        return data;
    }

    private static Map<String, Object> modifierGroup(CatalogModels.CatalogModifierGroup group) {
        Map<String, Object> data = map();
        data.put("id", id(group.id));
        data.put("type", group.type);
        data.put("name1", group.name1);
        data.put("name2", group.name2);
        data.put("minQuantity", group.minQuantity);
        data.put("maxQuantity", group.maxQuantity);
        data.put("sort", group.sort);
        data.put("affectsPrice", group.affectsPrice());
        List<Map<String, Object>> items = new ArrayList<>();
        for (CatalogModels.CatalogModifierItem item : group.items) {
            items.add(modifierItem(item));
        }
        data.put("items", items);
        return data;
    }

    private static Map<String, Object> modifierItem(CatalogModels.CatalogModifierItem item) {
        Map<String, Object> data = map();
        data.put("id", id(item.id));
        data.put("name1", item.name1);
        data.put("name2", item.name2);
        data.put("price", decimal(item.price));
        data.put("sort", item.sort);
        data.put("fixedPrice", item.fixedPrice);
        data.put("selectedByDefault", item.selectedByDefault);
        data.put("linkedProductId", id(item.linkedProductId));
        return data;
    }

    /**
     * Ids are sent as decimal strings, so 9007199254740993 reaches the client digit for digit; a
     * null Long stays null.
     */
    private static String id(long value) { return Long.toString(value); }
    private static String id(Long value) { return value == null ? null : value.toString(); }
    /**
     * toPlainString avoids exponent notation, so a value of 1E+1 is written as 10.
     */
    private static String decimal(BigDecimal value) { return value == null ? null : value.toPlainString(); }

    /**
     * Returns a fresh copy, so later changes to the model's list do not alter the payload.
     */
    private static List<String> strings(List<String> values) {
        return values == null ? Collections.<String>emptyList() : new ArrayList<>(values);
    }

    /**
     * Null or blank messages become no message, so diagnostics never end with an empty text.
     */
    private static String safeMessage(Throwable error) {
        String message = error.getMessage();
        return message == null || message.trim().isEmpty() ? "no message" : message;
    }

    /**
     * LinkedHashMap keeps keys in insertion order, which fixes the key order of every payload.
     */
    private static Map<String, Object> map() { return new LinkedHashMap<>(); }

    // Rewrites numeric ids in the combo group JSON as strings; malformed JSON yields an empty array.
    private static String comboJson(String raw) {
        // A null value is treated as no combo groups.
        if (raw == null) {
            return "[]";
        }
        try {
            // Anything other than a top-level array of objects throws here or below, and the catch
            // returns an empty array for the whole value.
            JsonArray groups = JsonParser.parseString(raw).getAsJsonArray();
            for (JsonElement groupElement : groups) {
                JsonObject group = groupElement.getAsJsonObject();
                // stringifyIds touches only id, productId, comboId and categoryId on the group
                // itself; allowedCategories is converted element by element.
                stringifyIds(group);
                stringifyArray(group, "allowedCategories");
                // excludedProducts is skipped when it is not an array, and non-object entries
                // inside it are left alone.
                if (group.has("excludedProducts") && group.get("excludedProducts").isJsonArray()) {
                    for (JsonElement item : group.getAsJsonArray("excludedProducts")) {
                        if (item.isJsonObject()) {
                            stringifyIds(item.getAsJsonObject());
                        }
                    }
                }
                // items, unlike excludedProducts, is read without type checks, so a non-array
                // value or a non-object entry throws and empties the whole result.
                if (group.has("items")) {
                    for (JsonElement item : group.getAsJsonArray("items")) {
                        stringifyIds(item.getAsJsonObject());
                    }
                }
            }
            // Serializes the mutated tree, so a group {"id":7,"items":[{"productId":12}]} comes
            // out as {"id":"7","items":[{"productId":"12"}]}.
            return groups.toString();
        } catch (RuntimeException ignored) {
            return "[]";
        }
    }

    private static void stringifyArray(JsonObject object, String member) {
        // A missing or non-array member is left as it is.
        if (!object.has(member) || !object.get(member).isJsonArray()) {
            return;
        }
        // Builds a new array rather than editing in place; each element is converted with
        // getAsString, so [3,"4"] becomes ["3","4"], and a nested object throws.
        JsonArray converted = new JsonArray();
        for (JsonElement value : object.getAsJsonArray(member)) {
            // JSON nulls are dropped, so the converted array can be shorter than the original.
            if (!value.isJsonNull()) {
                converted.add(value.getAsString());
            }
        }
        object.add(member, converted);
    }

    private static void stringifyIds(JsonObject object) {
        // Only these four member names are converted; other numeric fields keep their JSON type.
        for (String member : new String[]{"id", "productId", "comboId", "categoryId"}) {
            // A JSON null is kept as null; a number or string becomes a string, for example 42
            // becomes "42".
            if (object.has(member) && !object.get(member).isJsonNull()) {
                object.addProperty(member, object.get(member).getAsString());
            }
        }
    }
}
