/*
 * Gson deserializer that turns the grouped settings payload into a PosSettingsResponse whose data
 * is one flat DTO. deserialize reads the code, msg and stamp envelope, then builds a single flat
 * JsonObject from the data object in fixed stages: top-level keys, scalar group members, the
 * dotted PATHS, tip percentages, merged discount templates, key renames inside child arrays, JSON
 * text for two fields, and finally booleans as 1/0. Each stage may overwrite keys set by an
 * earlier one, so stage order decides which value wins. The static helpers keep no state between
 * calls.
 */
package com.mirafen.pos.sync.dto;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/** Flattens grouped backend settings into the local {@link PosSettingsResponse.PosSettingsDto}; values found by their group path override the flattened group fields. */
public final class PosSettingsDeserializer
        implements JsonDeserializer<PosSettingsResponse> {

    /**
     * A bare Gson with no custom adapters, so binding the envelope and the DTO follows default
     * Gson rules rather than the adapters of the Gson that calls this deserializer.
     */
    private static final Gson PLAIN = new Gson();

    // [flat DTO field, canonical dot path]
    private static final String[][] PATHS = {
            {"popupOrderEvent",                   "general.popUpOrderEvent"},
            {"popupBellEvent",                    "general.popUpBellEvent"},
            {"delaySendKitchenOnHoldWithTimer",   "orderWorkflow.delaySendKitchenWithTimer"},
            {"serviceChargeName",                 "payment.serviceCharge.name"},
            {"serviceChargeStatus",               "payment.serviceCharge.status"},
            {"serviceChargeType",                 "payment.serviceCharge.type"},
            {"serviceChargeRateAmount",           "payment.serviceCharge.rateOrAmount"},
            {"serviceChargeAfterDiscount",        "payment.serviceCharge.calculateAfterDiscount"},
            {"serviceChargeAfterTax",             "payment.serviceCharge.calculateAfterTax"},
            {"serviceChargeApplyTax",             "payment.serviceCharge.applyTaxOnServiceCharge"},
            {"serviceChargeNonRevenue",           "payment.serviceCharge.nonRevenue"},
            {"serviceChargeOpenPrice",            "payment.serviceCharge.openPrice"},
            {"serviceChargeApplyToTableType",     "payment.serviceCharge.applyToTableType"},
            {"ticketNumberRangeStart",            "printing.ticketNumberConfig.rangeStart"},
            {"ticketNumberRangeEnd",              "printing.ticketNumberConfig.rangeEnd"},
            {"printTicketNumberForTogo",          "printing.ticketNumberConfig.printForTOGO"},
            {"printTicketNumberForDelivery",      "printing.ticketNumberConfig.printForDelivery"},
            {"printTicketNumberForOther",         "printing.ticketNumberConfig.printForOther"},
            {"printTicketNumberAsQrCode",         "printing.ticketNumberConfig.printAsQRCode"},
            {"receiptCopiesDineIn",               "printing.receiptCopies.dineIn"},
            {"receiptCopiesTakeout",              "printing.receiptCopies.takeout"},
            {"receiptCopiesDelivery",             "printing.receiptCopies.delivery"},
            {"receiptConsolidateIdenticalItems",  "printing.consolidateIdenticalItems"},
            {"receiptMergeIdenticalWeightItems",  "printing.mergeIdenticalWeightItems"},
            {"receiptPrintGuestCount",            "printing.printGuestCount"},
            {"receiptPrintOrderNote",             "printing.printOrderNote"},
            {"receiptPrintItemNote",              "printing.printItemNote"},
            {"receiptPrintZeroPriceModifier",     "printing.printZeroPriceModifier"},
            {"printVipInfo",                      "printing.vipReceiptContent.printVIPInfo"},
            {"printVipBalance",                   "printing.vipReceiptContent.printVIPBalance"},
            {"printVipPoints",                    "printing.vipReceiptContent.printVIPPoints"},
            {"printVipForTakeout",                "printing.vipReceiptContent.printVIPForTakeout"},
            {"printVipForDelivery",               "printing.vipReceiptContent.printVIPForDelivery"},
            {"printChangeSlip",                   "printing.changeSlip.printChangeSlip"},
            {"changeSlipShowOrderNumber",         "printing.changeSlip.showOrderNumber"},
            {"changeSlipShowDateTime",            "printing.changeSlip.showDateTime"},
            {"changeSlipShowServerName",          "printing.changeSlip.showServerName"},
            {"printCustomerReceiptHeader",        "printing.paymentReceiptRules.printCustomerReceiptHeader"},
            {"printMerchantCopy",                 "printing.paymentReceiptRules.printMerchantCopy"},
            {"printMerchantCopyOnReprint",        "printing.paymentReceiptRules.printMerchantCopyOnReprint"},
            {"comboSubcomboPrintTogether",        "printing.comboSubComboPrintTogether"},
            {"kitchenPrintDateTime",              "printing.printDateTime"},
            {"kitchenShowTimeOnly",               "printing.showTimeOnly"},
            {"kitchenPrintTableName",             "printing.printTableName"},
            {"kitchenPrintTableNoFooter",         "printing.printTableNoOnFooter"},
            {"kitchenPrintSeatNumber",            "printing.printSeatNumber"},
            {"printVipRemarkOnKitchen",           "printing.printVIPRemarkOnKitchen"},
            {"labelPrintLeftOffset",              "printing.printLeftOffset"},
            {"labelPrintTopOffset",               "printing.printTopOffset"},
            {"labelVerticalGap",                  "printing.verticalGap"},
            {"labelPrintModifierInSingleLine",    "printing.printModifierInSingleLine"},
            {"enableLdwOnlineOrdering",           "integration.enableLDW"},
            {"vipLevelConfigJson",                "loyalty.vipLevels"},
            {"ticketingDisplayRows",              "general.ticketingSetting.displayRows"},
            {"ticketingTicketKeepTime",           "general.ticketingSetting.ticketKeepTime"},
            {"ticketingDisplayLanguage",          "general.ticketingSetting.displayLanguage"},
            {"ticketingDisplayDirection",         "general.ticketingSetting.displayDirection"},
            {"ticketingTitleFontSize",            "general.ticketingSetting.titleFontSize"},
            {"ticketingPickupNumberFontSize",     "general.ticketingSetting.pickupNumberFontSize"},
            {"ticketingPickupNumberFontWeight",   "general.ticketingSetting.pickupNumberFontWeight"},
            {"ticketingLeftPanelBackgroundColor", "general.ticketingSetting.leftPanelBackgroundColor"},
            {"ticketingRightPanelBackgroundColor","general.ticketingSetting.rightPanelBackgroundColor"},
            {"ticketingPreparingPickupNumberFontColor","general.ticketingSetting.preparingPickupNumberFontColor"},
            {"ticketingReadyPickupNumberFontColor","general.ticketingSetting.readyPickupNumberFontColor"},
    };

    @Override
    public PosSettingsResponse deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext ctx) {
        // A root that is not a JSON object makes getAsJsonObject throw IllegalStateException.
        JsonObject root = jsonElement.getAsJsonObject();
        PosSettingsResponse response = new PosSettingsResponse();

        // Gson.fromJson returns null for a null element, so an absent code, msg or stamp key
        // leaves that field null.
        response.code = PLAIN.fromJson(root.get("code"), Integer.class);
        response.msg = PLAIN.fromJson(root.get("msg"), String.class);
        response.stamp = PLAIN.fromJson(root.get("stamp"), String.class);

        // When data is absent or set to JSON null, only the envelope fields are filled and
        // response.data is not assigned.
        if (!root.has("data") || root.get("data").isJsonNull()) {
            return response;
        }

        JsonObject data = root.getAsJsonObject("data");

        /* Start from the top-level properties, then add the scalar fields of each group and the settings found by their group path. */
        JsonObject flat = data.deepCopy();

        // Copies each group's non-object members to the top level, overwriting top-level keys of
        // the same name. Arrays are copied too, so a group's array such as paymentMethods would
        // land at the top level. When two groups share a key, the later group in this list wins,
        // so printing beats general. Nested objects are skipped here and reached only through
        // PATHS.
        for (String group : new String[]{"general", "orderWorkflow", "payment",
                "printing", "integration", "loyalty"}) {
            JsonElement groupEl = data.get(group);
            if (groupEl == null || !groupEl.isJsonObject()) {
                continue;
            }
            for (Map.Entry<String, JsonElement> entry
                    : groupEl.getAsJsonObject().entrySet()) {
                if (!entry.getValue().isJsonObject()) {
                    flat.add(entry.getKey(), entry.getValue().deepCopy());
                }
            }
        }

        // Dotted paths run after the group copy so they override it; for example,
        // payment.serviceCharge.rateOrAmount becomes serviceChargeRateAmount. A path that does not
        // resolve leaves the flat key as it was, while a leaf holding JSON null is copied as JSON
        // null.
        for (String[] fp : PATHS) {
            copy(flat, data, fp[0], fp[1]);
        }

        // Only the first three entries are used: [10, 15, 18, 20] gives suggestedTipPercent1=10,
        // suggestedTipPercent2=15 and suggestedTipPercent3=18 and drops 20, while a shorter array
        // fills fewer keys.
        JsonElement tips = at(data, "payment.suggestedTipPercentages");
        if (tips != null && tips.isJsonArray()) {
            for (int i = 0; i < Math.min(3, tips.getAsJsonArray().size()); i++) {
                flat.add("suggestedTipPercent" + (i + 1), tips.getAsJsonArray().get(i));
            }
        }

        // Item-level and order-level discount templates are merged into one list.
        if (at(data, "payment.itemDiscountTemplates") != null
                || at(data, "payment.orderDiscountTemplates") != null) {
            // Item templates come first, then order templates. The merged array replaces any
            // discountTemplates key already in flat, and a side that is missing or not an array
            // adds nothing.
            JsonArray combined = new JsonArray();
            append(combined, at(data, "payment.itemDiscountTemplates"));
            append(combined, at(data, "payment.orderDiscountTemplates"));
            flat.add("discountTemplates", combined);
        }

        // Renamed keys are added beside the old ones, not moved:
        // {"paymentName1":"Cash","sortOrder":2} gains name1 and sort and keeps both originals.
        // Every array touched here was deep-copied into flat, so these edits never reach data.
        renameChildren(flat, "paymentMethods", new String[][]{
                {"paymentName1", "name1"}, {"paymentName2", "name2"},
                {"sortOrder", "sort"}});
        renameChildren(flat, "discountTemplates", new String[][]{
                {"value", "discountValue"}, {"sortOrder", "sort"}});
        renameChildren(flat, "logicalPrinters", new String[][]{
                {"sortOrder", "sort"}});

        // Nested JSON values of these fields are kept as JSON text.
        for (String key : new String[]{"serviceChargeApplyToTableType", "vipLevelConfigJson"}) {
            // An array or object is replaced by its JSON text, so [1,2] becomes the string
            // "[1,2]", and a scalar value is left as it is. This runs before normalizeBooleans, so
            // true or false inside that text is not turned into 1 or 0.
            JsonElement el = flat.get(key);
            if (el != null && (el.isJsonArray() || el.isJsonObject())) {
                flat.addProperty(key, el.toString());
            }
        }

        // Booleans are turned into 1/0.
        normalizeBooleans(flat);

        // Gson ignores keys that have no matching field in PosSettingsDto during this binding.
        response.data = PLAIN.fromJson(flat, PosSettingsResponse.PosSettingsDto.class);
        return response;
    }

    /**
     * Walks one dotted segment at a time, so payment.serviceCharge.name reads data.payment, then
     * serviceCharge, then name. Returns null when a segment is missing or its parent is not an
     * object, while a leaf stored as JSON null comes back as JsonNull, not null.
     */
    private static JsonElement at(JsonObject root, String dotPath) {
        JsonElement cur = root;
        for (String key : dotPath.split("\\.")) {
            if (cur == null || !cur.isJsonObject()) {
                return null;
            }
            cur = cur.getAsJsonObject().get(key);
        }
        return cur;
    }

    /**
     * Writes a deep copy, so later edits to flat never change root.
     */
    private static void copy(JsonObject flat, JsonObject root, String name, String dotPath) {
        JsonElement value = at(root, dotPath);
        if (value != null) {
            flat.add(name, value.deepCopy());
        }
    }

    /**
     * Null or non-array sources add nothing, and each child is deep-copied before it is added.
     */
    private static void append(JsonArray target, JsonElement source) {
        if (source != null && source.isJsonArray()) {
            for (JsonElement child : source.getAsJsonArray()) {
                target.add(child.deepCopy());
            }
        }
    }

    /**
     * A missing or non-array field is skipped, as are non-object elements. Each item without its
     * own storeId inherits the top-level storeId from flat, when there is one.
     */
    private static void renameChildren(JsonObject flat, String arrayName, String[][] renames) {
        JsonElement array = flat.get(arrayName);
        if (array == null || !array.isJsonArray()) {
            return;
        }
        for (JsonElement child : array.getAsJsonArray()) {
            if (!child.isJsonObject()) {
                continue;
            }
            JsonObject item = child.getAsJsonObject();
            for (String[] rename : renames) {
                if (item.has(rename[0])) {
                    // Both names now refer to the same JsonElement instance.
                    item.add(rename[1], item.get(rename[0]));
                }
            }
            if (!item.has("storeId") && flat.has("storeId")) {
                item.add("storeId", flat.get("storeId"));
            }
        }
    }

    /**
     * Walks the tree depth-first and replaces each boolean object member with 1 or 0, so
     * {"enabled":true} becomes {"enabled":1}, including in objects nested inside arrays. Boolean
     * elements held directly in an array, such as [true], are left as they are, because only
     * object members get replaced.
     */
    private static void normalizeBooleans(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // Loops over a snapshot of the keys so that replacing values does not run against the
            // live key view.
            for (String key : new ArrayList<>(object.keySet())) {
                JsonElement value = object.get(key);
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                    object.addProperty(key, value.getAsBoolean() ? 1 : 0);
                } else {
                    normalizeBooleans(value);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement value : element.getAsJsonArray()) {
                normalizeBooleans(value);
            }
        }
    }
}
