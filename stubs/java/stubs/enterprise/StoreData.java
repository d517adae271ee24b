package stubs.enterprise;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The one store the enterprise stand-in holds: its data modules, each with a data version. A module's body holds
 * the fields its sync/* answer carries beside code, msg and stamp (a "data" field, or the top-level lists of
 * products, categories, modifiers and menus). change() edits a module and moves its version on.
 */
final class StoreData {
    static final class Module {
        final String dataModule;
        final String event;
        final long id;
        long version = 1;
        String updateTime;
        JsonObject body;

        Module(String dataModule, String event, long id, JsonObject body, String updateTime) {
            this.dataModule = dataModule;
            this.event = event;
            this.id = id;
            this.body = body;
            this.updateTime = updateTime;
        }
    }

    /** sync/* route → module; the data-version names are the enterprise's (tax_rate for tax settings). */
    private final Map<String, Module> byRoute = new LinkedHashMap<>();
    private final Map<String, Module> byName = new LinkedHashMap<>();

    StoreData(long storeId, String storeCode, String now) {
        JsonObject all = JsonParser.parseString(DATA_SET
                .replace("$STORE_ID", Long.toString(storeId))
                .replace("$STORE_CODE", storeCode)).getAsJsonObject();
        add("sync/store-profile", "store_profile", "storeProfileChanged", all, now);
        add("sync/pos-settings", "pos_settings", "posSettingsChanged", all, now);
        add("sync/tax-settings", "tax_rate", "taxChanged", all, now);
        add("sync/categories", "category", "categoryChanged", all, now);
        add("sync/products", "product", "productChanged", all, now);
        add("sync/modifier", "modifier", "modifierChanged", all, now);
        add("sync/menus", "menu", "menuChanged", all, now);
        add("sync/users", "user", "userChanged", all, now);
        add("sync/tables", "table", "storeLayoutChanged", all, now);
    }

    private void add(String route, String name, String event, JsonObject all, String now) {
        Module module = new Module(name, event, byName.size() + 1, all.getAsJsonObject(name), now);
        byRoute.put(route, module);
        byName.put(name, module);
    }

    synchronized JsonObject answer(String route) {
        Module module = byRoute.get(route);
        return module == null ? null : module.body.deepCopy();
    }

    synchronized JsonArray versions(long storeId) {
        JsonArray list = new JsonArray();
        for (Module module : byName.values()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", module.id);
            row.addProperty("storeId", storeId);
            row.addProperty("dataModule", module.dataModule);
            row.add("url", null);
            row.addProperty("updateTime", module.updateTime);
            row.addProperty("version", module.version);
            row.addProperty("localUpdateTime", module.updateTime);
            list.add(row);
        }
        return list;
    }

    /** Applies the edit to the module's body and moves its version on; returns the MQTT event to publish. */
    synchronized Module change(String dataModule, Consumer<JsonObject> edit, String now) {
        Module module = byName.get(dataModule);
        if (module == null) throw new IllegalArgumentException("Unknown data module " + dataModule);
        edit.accept(module.body);
        module.version++;
        module.updateTime = now;
        return module;
    }

    synchronized JsonObject paymentMethods() {
        JsonObject byId = new JsonObject();
        for (var method : byName.get("pos_settings").body.getAsJsonObject("data").getAsJsonArray("paymentMethods")) {
            byId.add(method.getAsJsonObject().get("id").getAsString(), method.deepCopy());
        }
        return byId;
    }

    synchronized String storeName() {
        return byName.get("store_profile").body.getAsJsonObject("data").get("name1").getAsString();
    }

    private static final String DATA_SET = """
        {
          "store_profile": {"data": {
            "storeId": $STORE_ID, "code": "$STORE_CODE", "name1": "Test Store", "name2": "Test Store",
            "businessType": "RESTAURANT", "countryCode": "CA", "provinceCode": "ON", "currencyCode": "CAD",
            "timeZone": "America/Toronto",
            "receiptHeader": {"line1": "Test Store", "line2": "12 Queen St W", "line3": "Toronto ON M5H 2N2",
                              "taxRegistrationNo": "123456789RT0001", "logoUrl": null},
            "receiptFooter": ["Thank you", "Please come again"]}},

          "pos_settings": {"data": {
            "id": 1, "storeId": $STORE_ID, "posMenuLanguage": "en", "posUiLanguage": "en", "receiptLanguage": "en",
            "priceIncludesTax": 0, "enableCashInOut": 1, "enableOrderDiscount": 1, "enableItemDiscount": 1,
            "enablePriceOverride": 1, "roundCashAmount": 0, "accountingDayCutTime": "04:00",
            "nonCashTipDeductFromNetSales": 0, "membershipMode": "NO_MEMBERSHIP",
            "paymentGatewayProvider": "MiraFen",
            "general": {"popUpOrderEvent": false, "idleAutoLogoutTimeout": 0},
            "payment": {
              "enableSuggestedTips": true, "suggestedTipPercentages": [10, 15, 18, 20],
              "serviceCharge": {"name": "Service Charge", "status": false, "type": "PERCENT", "rateOrAmount": 10,
                                "calculateAfterDiscount": true, "calculateAfterTax": false,
                                "applyTaxOnServiceCharge": false, "nonRevenue": true, "openPrice": false},
              "itemDiscountTemplates": [{"id": 1, "name": "Item 10%", "discountScope": "ITEM",
                                         "discountType": "PERCENT", "value": 10, "sortOrder": 1, "status": 1}],
              "orderDiscountTemplates": [{"id": 2, "name": "Order $5", "discountScope": "ORDER",
                                          "discountType": "FIXED", "value": 5, "sortOrder": 2, "status": 1}]},
            "printing": {"receiptCopies": {"dineIn": 1, "takeout": 1, "delivery": 1}, "printOrderNote": true},
            "paymentMethods": [
              {"id": 1, "paymentName1": "Cash", "paymentName2": "Cash", "paymentType": "CASH", "paymentGateway": 0,
               "sortOrder": 1, "status": 1, "nonRevenue": 0, "noChange": 0, "kioskAvailable": 0},
              {"id": 2, "paymentName1": "Card", "paymentName2": "Card", "paymentType": "CREDIT_CARD",
               "paymentGateway": 1, "sortOrder": 2, "status": 1, "nonRevenue": 0, "noChange": 1, "kioskAvailable": 1,
               "surchargeRate": 0},
              {"id": 3, "paymentName1": "Gift Card", "paymentName2": "Gift Card", "paymentType": "OTHER",
               "paymentGateway": 0, "sortOrder": 3, "status": 1, "nonRevenue": 1, "noChange": 1,
               "kioskAvailable": 0}],
            "logicalPrinters": [
              {"id": 1, "printerName": "Kitchen", "printMode": "COMBINED", "sortOrder": 1, "status": 1,
               "itemNameFontSize": 2, "modifierFontSize": 1, "productPrintLanguage": "name1",
               "modifierPrintLanguage": "name1", "printShortName": 0}]}},

          "tax_rate": {"data": [
            {"taxClassCode": "STD", "taxItems": [
              {"code": "HST", "name": "HST", "rate": 13, "type": "SALES", "rateType": "PERCENT",
               "startDate": "2020-01-01", "endDate": null}]}]},

          "category": {
            "categories": [
              {"id": 11, "name1": "Mains", "name2": "Mains", "code": "MAIN", "level": 1, "sort": 1, "status": 1,
               "disabled": false, "printerId": 1, "storeId": $STORE_ID, "taxClassCode": "STD", "discountable": 1,
               "fullName": "Mains", "shortName": "Mains"},
              {"id": 12, "name1": "Drinks", "name2": "Drinks", "code": "DRINK", "level": 1, "sort": 2, "status": 1,
               "disabled": false, "printerId": 1, "storeId": $STORE_ID, "taxClassCode": "STD", "discountable": 1,
               "fullName": "Drinks", "shortName": "Drinks"}],
            "modifierGroups": [{"id": 1, "categoryId": 11, "modifierGroupId": 31}]},

          "product": {
            "products": [
              {"id": 21, "categoryId": 11, "storeId": $STORE_ID, "name1": "Burger", "name2": "Burger",
               "shortName": "Burger", "priceA": 12.50, "plu": "1001", "sort": 1, "status": 1, "isCombo": 0,
               "isDiscountable": 1, "isScaleItem": 0, "isOpenPrice": 0, "nonRevenue": 0, "isPayout": 0,
               "hideReceipt": 0, "printerId": 1, "taxClassCode": "STD", "modifierIds": [31]},
              {"id": 22, "categoryId": 12, "storeId": $STORE_ID, "name1": "Cola", "name2": "Cola",
               "shortName": "Cola", "priceA": 2.50, "plu": "2001", "sort": 1, "status": 1, "isCombo": 0,
               "isDiscountable": 1, "isScaleItem": 0, "isOpenPrice": 0, "nonRevenue": 0, "isPayout": 0,
               "hideReceipt": 0, "printerId": 1, "taxClassCode": "STD"},
              {"id": 23, "categoryId": 11, "storeId": $STORE_ID, "name1": "Burger Combo", "name2": "Burger Combo",
               "shortName": "Combo", "priceA": 14.00, "plu": "3001", "sort": 2, "status": 1, "isCombo": 1,
               "comboType": 1, "isDiscountable": 1, "isScaleItem": 0, "isOpenPrice": 0, "nonRevenue": 0,
               "isPayout": 0, "hideReceipt": 0, "printerId": 1, "taxClassCode": "STD"}],
            "variants": [
              {"id": 40, "productId": 21, "name1": "Regular", "name2": "Regular", "priceA": 12.50, "status": 1,
               "sort": 1, "isDefault": 1, "isCombo": 0},
              {"id": 41, "productId": 22, "name1": "Regular", "name2": "Regular", "priceA": 2.50, "status": 1,
               "sort": 1, "isDefault": 1, "isCombo": 0},
              {"id": 42, "productId": 22, "name1": "Large", "name2": "Large", "priceA": 3.25, "status": 1,
               "sort": 2, "isDefault": 0, "isCombo": 0},
              {"id": 43, "productId": 23, "name1": "Regular", "name2": "Regular", "priceA": 14.00, "status": 1,
               "sort": 1, "isDefault": 1, "isCombo": 1}],
            "modifierGroups": [{"id": 51, "productId": 21, "modifierGroupId": 31}],
            "combos": [
              {"id": 61, "productId": 23, "name1": "Burger", "minQuantity": 1, "maxQuantity": 1, "sort": 1},
              {"id": 62, "productId": 23, "name1": "Drink", "minQuantity": 1, "maxQuantity": 1, "sort": 2}],
            "comboItems": [
              {"id": 71, "comboId": 61, "productId": 21, "price": 0, "sort": 1},
              {"id": 72, "comboId": 62, "productId": 22, "price": 0, "sort": 1}]},

          "modifier": {
            "modifierGroups": [
              {"id": 31, "name1": "Cheese", "name2": "Cheese", "type": 0, "minQuantity": 0, "maxQuantity": 2,
               "status": 1, "sort": 1, "isEmenu": 0, "isOnline": 0, "isAll": 0, "storeId": $STORE_ID}],
            "modifierItems": [
              {"id": 32, "groupId": 31, "name1": "Cheddar", "name2": "Cheddar", "price": 1.00, "status": 1,
               "sort": 1, "isDefault": 0, "isFixedPrice": 0},
              {"id": 33, "groupId": 31, "name1": "Swiss", "name2": "Swiss", "price": 1.25, "status": 1,
               "sort": 2, "isDefault": 0, "isFixedPrice": 0}]},

          "menu": {
            "menus": [
              {"id": 81, "ownerStoreId": $STORE_ID, "name1": "All Day", "name2": "All Day", "fullName": "All Day",
               "status": 1, "priceGroupId": "A", "sort": 1, "productColumns": 4, "productRows": 5,
               "categoryColumns": 4, "categoryRows": 1}],
            "menuCategories": [
              {"id": 82, "menuId": 81, "name1": "Mains", "name2": "Mains", "level": 1, "sort": 1, "originId": 11},
              {"id": 83, "menuId": 81, "name1": "Drinks", "name2": "Drinks", "level": 1, "sort": 2, "originId": 12}],
            "menuCategoryProducts": [
              {"id": 84, "categoryId": 82, "productId": 21, "displayName1": "Burger", "sort": 1},
              {"id": 85, "categoryId": 82, "productId": 23, "displayName1": "Burger Combo", "sort": 2},
              {"id": 86, "categoryId": 83, "productId": 22, "displayName1": "Cola", "sort": 1}]},

          "user": {"data": [
            {"id": 1001, "firstName": "Mia", "lastName": "Manager", "loginName": "mia", "pinCode": "1234",
             "storeId": $STORE_ID,
             "permissions": ["pos.order.create", "pos.order.void", "pos.order.hold", "pos.order.unhold",
                             "pos.order.recall", "pos.order.send_kitchen", "pos.order.resend_kitchen",
                             "pos.order.delete_item", "pos.order.tax_exempt", "pos.order.sold_out",
                             "pos.order.switch_table", "pos.payment.pay", "pos.payment.refund",
                             "pos.payment.drawer", "pos.payment.cash_io", "pos.price.item", "pos.price.order",
                             "pos.price.item_open", "pos.price.order_open", "pos.price.change",
                             "pos.price.override", "pos.price.tax_free", "pos.report.view",
                             "pos.report.transaction", "pos.setting.view", "pos.setting.edit",
                             "pos.ticket.reset"],
             "permissionDetails": [
               {"permissionId": 1, "key": "pos.price.item", "isConfigurable": 1, "maxAmount": null,
                "maxPercentage": 100},
               {"permissionId": 2, "key": "pos.price.order", "isConfigurable": 1, "maxAmount": null,
                "maxPercentage": 100}]},
            {"id": 1002, "firstName": "Sam", "lastName": "Server", "loginName": "sam", "pinCode": "0420",
             "storeId": $STORE_ID,
             "permissions": ["pos.order.create", "pos.order.hold", "pos.order.unhold", "pos.order.send_kitchen",
                             "pos.payment.pay", "pos.payment.cash_io", "pos.price.item"],
             "permissionDetails": [
               {"permissionId": 1, "key": "pos.price.item", "isConfigurable": 1, "maxAmount": 5,
                "maxPercentage": 10}]}]},

          "table": {"data": [
            {"id": 91, "storeId": $STORE_ID, "floorId": 1, "menuId": 81, "name": "T1", "section": "Main",
             "capacity": 4, "shape": "RECT", "type": "DINE_IN", "x": 20, "y": 20, "w": 80, "h": 80, "rotation": 0,
             "color": "#FFFFFF", "border": "#333333", "fontColor": "#000000", "fontSize": 14, "isBold": 0,
             "status": 1, "isDiscount": 0, "discountRate": 0, "isServiceCharge": 0},
            {"id": 92, "storeId": $STORE_ID, "floorId": 1, "menuId": 81, "name": "T2", "section": "Main",
             "capacity": 2, "shape": "ROUND", "type": "DINE_IN", "x": 120, "y": 20, "w": 60, "h": 60,
             "rotation": 0, "color": "#FFFFFF", "border": "#333333", "fontColor": "#000000", "fontSize": 14,
             "isBold": 0, "status": 1, "isDiscount": 0, "discountRate": 0, "isServiceCharge": 1}]}
        }
        """;
}
