/*
 * Gson-bound request body that opens a new order. The header says who created it, where it came
 * from (entry mode, source, external order id and status), its service type and station, and its
 * notes. The opening lines arrive either as a single firstItem or as a firstItems list. Each Item
 * carries product identity, quantity and pricing, an optional discount or price override, combo
 * linkage, modifiers and weighing data. Three transient Item fields are skipped by Gson in both
 * directions, so only code running after parsing can fill them.
 */
package com.mirafen.pos.order.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class CreateOrderRequest {
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("created_by_staff_id")
    public String createdByStaffId;
    @SerializedName("created_by_staff_name")
    public String createdByStaffName;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("source_entry_mode")
    public String sourceEntryMode;
    @SerializedName("order_source")
    public String orderSource;
    @SerializedName("external_order_id")
    public String externalOrderId;
    @SerializedName("external_order_status")
    public String externalOrderStatus;
    @SerializedName("receipt_province")
    public String receiptProvince;
    @SerializedName("service_type")
    public String serviceType;
    @SerializedName("station_number")
    public String stationNumber;
    @SerializedName("delivery_note")
    public String deliveryNote;
    @SerializedName("order_note")
    public String orderNote;
    @SerializedName("kitchen_note")
    public String kitchenNote;
    @SerializedName("first_item")
    public Item firstItem;
    @SerializedName("first_items")
    public List<Item> firstItems;

    public static class Item {
        @SerializedName("product_id")
        public String productId;
        @SerializedName("variant_id")
        public String variantId;
        @SerializedName("menu_product_link_id")
        public String menuProductLinkId;
        @SerializedName("client_line_id")
        public String clientLineId;
        @SerializedName("product_plu")
        public String productPlu;
        @SerializedName("product_name1")
        public String productName1;
        @SerializedName("product_name2")
        public String productName2;
        /**
         * BigDecimal keeps the exact decimal digits of the JSON number, so a fractional quantity
         * such as 0.375 is not rounded through a double.
         */
        public BigDecimal quantity;
        @SerializedName("unit_price")
        public BigDecimal unitPrice;
        @SerializedName("item_discount_type")
        public String itemDiscountType;
        @SerializedName("item_discount_value")
        public BigDecimal itemDiscountValue;
        @SerializedName("item_discount_template_id")
        public Long itemDiscountTemplateId;
        @SerializedName("price_override_unit_price")
        public BigDecimal priceOverrideUnitPrice;
        @SerializedName("item_note")
        public String itemNote;
        /**
         * A primitive boolean: a missing or null key leaves it false. By contrast, the boxed
         * seatNo and comboSelectionSeq stay null when absent.
         */
        @SerializedName("item_to_go")
        public boolean itemToGo;
        @SerializedName("seat_no")
        public Integer seatNo;
        @SerializedName("combo_group_id")
        public String comboGroupId;
        @SerializedName("combo_choice_id")
        public String comboChoiceId;
        @SerializedName("combo_parent_client_line_id")
        public String comboParentClientLineId;
        @SerializedName("combo_selection_seq")
        public Integer comboSelectionSeq;
        @SerializedName("product_type")
        public String productType;
        public String adjustedByStaffName;
        public String adjustedByStaffId;
        /**
         * NullableJsonObjectAdapter replaces Gson's default handling for this field when reading
         * and writing. How null or non-object input is treated is decided by that adapter.
         */
        @JsonAdapter(NullableJsonObjectAdapter.class)
        @SerializedName("modifier_origin")
        public JsonObject modifierOrigin;
        /**
         * A JsonElement accepts any JSON shape (object, array or primitive) and keeps it as a raw
         * tree without mapping it to a Java type.
         */
        @SerializedName("modifier_snapshot")
        public JsonElement modifierSnapshot;
        @SerializedName("weight_entry_mode")
        public String weightEntryMode;
        @SerializedName("weight_unit")
        public String weightUnit;
        @SerializedName("attribute")
        public String attribute;
        /**
         * Primitive like itemToGo, so it defaults to false unless the client sends true.
         */
        @SerializedName("duplicate_weight_acknowledged")
        public boolean duplicateWeightAcknowledged;
        /**
         * Transient fields are neither read from nor written to JSON by Gson. The validated combo,
         * validated modifier line price and modifier line menu link id therefore exist only in
         * memory after code sets them.
         */
        public transient JsonObject validatedCombo;
        public transient BigDecimal validatedModifierLinePrice;
        public transient String modifierLineMenuLinkId;
    }
}
