/*
 * Defines the JSON shape of a whole order as Gson reads and writes it: one flat object of header,
 * note, total, tax-exemption and sync fields, holding three lists (items, payments and order-level
 * taxes), with each item holding its own list of taxes. The @SerializedName annotations bind Java
 * fields to snake_case keys, and fields without one (revision, items, payments, combo, amount,
 * meta) use the Java name as the key. Money and quantities are BigDecimal, so Gson keeps the JSON
 * number's digits exactly, while timestamps stay as plain strings that nothing here parses. All
 * fields are public and set directly, with no logic attached.
 */
package com.mirafen.pos.order.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The class has only its implicit no-argument constructor, so when Gson builds one the list
 * initializers run, and a payload without items, payments or order_taxes leaves those lists empty
 * rather than null.
 */
public class OrderSnapshot {
  @SerializedName("order_id") public String orderId;
  @SerializedName("order_no") public String orderNo;
  @SerializedName("order_status") public String orderStatus;
  @SerializedName("order_type") public String orderType;
  @SerializedName("order_source") public String orderSource;
  /**
   * ticket_number is a primitive int, so a missing key reads as 0. ticket_number_snapshot is a
   * separate string key, and nothing here keeps the two in step.
   */
  @SerializedName("ticket_number") public int ticketNumber;
  @SerializedName("ticket_number_snapshot") public String ticketNumberSnapshot;
  @SerializedName("order_discount_type") public String orderDiscountType;
  @SerializedName("order_discount_value") public BigDecimal orderDiscountValue;
  @SerializedName("order_discount_amount") public BigDecimal orderDiscountAmount;
  /**
   * This is Long rather than long, so an order with no discount template can carry null instead of
   * 0. menu_id follows the same rule.
   */
  @SerializedName("order_discount_template_id") public Long orderDiscountTemplateId;
  /**
   * The Java name carries a Snapshot suffix that the JSON key order_discount_name lacks.
   * Item.itemDiscountNameSnapshot is mapped the same way, so match payloads by key, not by field
   * name.
   */
  @SerializedName("order_discount_name") public String orderDiscountNameSnapshot;
  @SerializedName("service_charge_entered_amount") public BigDecimal serviceChargeEnteredAmount;
  @SerializedName("store_code") public String storeCode;
  @SerializedName("menu_id") public Long menuId;
  @SerializedName("menu_name_snapshot") public String menuNameSnapshot;
  @SerializedName("store_code_snapshot") public String storeCodeSnapshot;
  @SerializedName("price_group_snapshot") public String priceGroupSnapshot;
  /**
   * This is a primitive boolean, so an absent key reads as false and cannot be told apart from an
   * explicit false. The same holds for is_tax_exempt, is_offline_created and the item and payment
   * flags.
   */
  @SerializedName("tax_included_snapshot") public boolean taxIncludedSnapshot;
  @SerializedName("device_id") public String deviceId;
  @SerializedName("created_by_staff_id") public String createdByStaffId;
  @SerializedName("created_by_staff_name_snapshot") public String createdByStaffNameSnapshot;
  @SerializedName("closed_by_staff_id") public String closedByStaffId;
  @SerializedName("closed_by_staff_name_snapshot") public String closedByStaffNameSnapshot;

  @SerializedName("service_type_snapshot") public String serviceTypeSnapshot;
  @SerializedName("kitchen_note") public String kitchenNote;
  @SerializedName("order_note") public String orderNote;
  @SerializedName("delivery_note") public String deliveryNote;
  @SerializedName("station_number_snapshot") public String stationNumberSnapshot;
  @SerializedName("pickup_status") public String pickupStatus;
  @SerializedName("external_order_id") public String externalOrderId;
  @SerializedName("external_order_status_snapshot") public String externalOrderStatusSnapshot;

  /**
   * Order-level money totals are stored exactly as received and are never recomputed or
   * cross-checked in this class. Each stays null when its key is absent.
   */
  @SerializedName("items_subtotal") public BigDecimal itemsSubtotal;
  @SerializedName("discount_total") public BigDecimal discountTotal;
  @SerializedName("service_charge_total") public BigDecimal serviceChargeTotal;
  @SerializedName("surcharge_total") public BigDecimal surchargeTotal;
  @SerializedName("tip_total") public BigDecimal tipTotal;
  @SerializedName("tax_total") public BigDecimal taxTotal;
  @SerializedName("cash_rounding_amount") public BigDecimal cashRoundingAmount;
  @SerializedName("final_total") public BigDecimal finalTotal;
  @SerializedName("amount_due") public BigDecimal amountDue;
  @SerializedName("amount_collected") public BigDecimal amountCollected;
  @SerializedName("change_total") public BigDecimal changeTotal;
  public long revision;
  @SerializedName("currency_code") public String currencyCode;
  @SerializedName("schema_version") public String schemaVersion;
  @SerializedName("is_tax_exempt") public boolean taxExempt;
  @SerializedName("tax_exempt_reason") public String taxExemptReason;
  @SerializedName("tax_exempt_approved_by_staff_id") public String taxExemptApprovedByStaffId;
  @SerializedName("tax_exempt_approved_by_staff_name_snapshot") public String taxExemptApprovedByStaffNameSnapshot;
  @SerializedName("tax_exempt_at") public String taxExemptAt;

  @SerializedName("original_order_id") public String originalOrderId;
  @SerializedName("refund_reason") public String refundReason;
  @SerializedName("sync_status") public String syncStatus;
  /**
   * A primitive int, so an order that never carried this key reads as 0 attempts.
   */
  @SerializedName("sync_attempt_count") public int syncAttemptCount;
  @SerializedName("sync_error_message") public String syncErrorMessage;
  @SerializedName("synced_at") public String syncedAt;
  @SerializedName("last_updated_at") public String lastUpdatedAt;
  @SerializedName("is_offline_created") public boolean offlineCreated;
  /**
   * Declared as Object, so Gson fills it with its generic tree form: JSON objects become maps,
   * arrays become lists and numbers become Double, which can drop digits a BigDecimal field would
   * keep. printer_id_snapshot, modifier_snapshot and Payment.meta are typed the same way.
   */
  @SerializedName("source_data_versions") public Object sourceDataVersions;
  @SerializedName("created_at") public String createdAt;
  @SerializedName("accounting_date") public String accountingDate;
  @SerializedName("receipt_province_snapshot") public String receiptProvinceSnapshot;
  @SerializedName("paid_at") public String paidAt;
  @SerializedName("closed_at") public String closedAt;
  @SerializedName("hold_at") public String holdAt;
  @SerializedName("source_entry_mode") public String sourceEntryMode;
  @SerializedName("business_type_snapshot") public String businessTypeSnapshot;
  @SerializedName("send_kitchen_at") public String sendKitchenAt;

  /**
   * Order lines are kept in payload order. The payments and order_taxes lists follow the same
   * empty-by-default rule set by their initializers.
   */
  public List<Item> items = new ArrayList<>();
  public List<Payment> payments = new ArrayList<>();
  @SerializedName("order_taxes") public List<OrderTax> orderTaxes = new ArrayList<>();

  /**
   * client_line_id is the key that the client_line_ids lists in PrintOrderRequest and
   * RefundOrderRequest, and the single client_line_id in SplitOrderItemRequest, carry to name
   * lines.
   */
  public static class Item {
    @SerializedName("order_item_id") public String orderItemId;
    @SerializedName("client_line_id") public String clientLineId;
    @SerializedName("combo_parent_client_line_id") public String comboParentClientLineId;
    @SerializedName("combo_choice_id") public String comboChoiceId;
    @SerializedName("menu_product_link_id") public String menuProductLinkId;
    @SerializedName("product_id") public String productId;
    @SerializedName("variant_id") public String variantId;
    /**
     * categoryId is a nullable Long while product_id and variant_id are strings, so ID types
     * differ per field and must match what the payload sends.
     */
    @SerializedName("category_id") public Long categoryId;
    @SerializedName("product_plu_snapshot") public String productPluSnapshot;
    @SerializedName("product_name1_snapshot") public String productName1Snapshot;
    @SerializedName("product_name2_snapshot") public String productName2Snapshot;
    @SerializedName("variant_name1_snapshot") public String variantName1Snapshot;
    @SerializedName("variant_name2_snapshot") public String variantName2Snapshot;
    @SerializedName("item_discount_template_id") public Long itemDiscountTemplateId;
    @SerializedName("item_discount_type") public String itemDiscountType;
    @SerializedName("item_discount_value") public BigDecimal itemDiscountValue;
    @SerializedName("item_discount_amount") public BigDecimal itemDiscountAmount;
    @SerializedName("item_discount_name") public String itemDiscountNameSnapshot;
    @SerializedName("product_type_snapshot") public String productTypeSnapshot;
    @SerializedName("category_name1_snapshot") public String categoryName1Snapshot;
    @SerializedName("category_name2_snapshot") public String categoryName2Snapshot;
    @SerializedName("category_path_snapshot") public String categoryPathSnapshot;
    @SerializedName("discountable_snapshot") public boolean discountableSnapshot;
    @SerializedName("is_revenue_snapshot") public boolean revenueSnapshot;
    @SerializedName("printer_id_snapshot") public Object printerIdSnapshot;
    @SerializedName("tax_class_code_snapshot") public String taxClassCodeSnapshot;
    @SerializedName("attribute_snapshot") public String attributeSnapshot;
    /**
     * BigDecimal, so a fractional quantity such as 0.375 round-trips without the rounding a double
     * would add. is_weighted and weight_unit sit beside it.
     */
    @SerializedName("quantity") public BigDecimal quantity;
    @SerializedName("is_weighted") public boolean weighted;
    @SerializedName("weight_unit") public String weightUnit;
    @SerializedName("weight_entry_mode") public String weightEntryMode;
    @SerializedName("unit_price_snapshot") public BigDecimal unitPriceSnapshot;
    @SerializedName("price_override_unit_price") public BigDecimal priceOverrideUnitPrice;
    @SerializedName("allocated_display_base_total") public BigDecimal allocatedDisplayBaseTotal;
    @SerializedName("allocated_display_total") public BigDecimal allocatedDisplayTotal;
    @SerializedName("split_group_id") public String splitGroupId;
    /**
     * split_index and split_portions are boxed Integer, so a line without them stays null instead
     * of reading as 0.
     */
    @SerializedName("split_index") public Integer splitIndex;
    @SerializedName("split_portions") public Integer splitPortions;
    @SerializedName("split_display_base_total") public BigDecimal splitDisplayBaseTotal;
    @SerializedName("split_display_total") public BigDecimal splitDisplayTotal;
    /**
     * combo and modifier_origin are kept as raw Gson JsonObject trees, so their members are
     * neither typed nor checked here and readers fetch them by key.
     */
    public JsonObject combo;
    @SerializedName("modifier_origin") public JsonObject modifierOrigin;
    @SerializedName("modifier_snapshot") public Object modifierSnapshot;
    @SerializedName("item_subtotal") public BigDecimal itemSubtotal;
    @SerializedName("item_tax_total") public BigDecimal itemTaxTotal;
    @SerializedName("item_total") public BigDecimal itemTotal;
    @SerializedName("item_status") public String itemStatus;
    @SerializedName("seat_no") public Integer seatNo;
    @SerializedName("delay_send_at") public String delaySendAt;
    @SerializedName("send_to_kitchen_at") public String sendToKitchenAt;
    @SerializedName("kitchen_status") public String kitchenStatus;
    @SerializedName("item_note") public String itemNote;
    @SerializedName("void_reason") public String voidReason;
    @SerializedName("void_by_staff_id") public String voidByStaffId;
    @SerializedName("void_by_staff_name_snapshot") public String voidByStaffNameSnapshot;
    @SerializedName("voided_at") public String voidedAt;
    @SerializedName("adjusted_by_staff_id") public String adjustedByStaffId;
    @SerializedName("adjusted_by_staff_name_snapshot") public String adjustedByStaffNameSnapshot;
    @SerializedName("adjusted_at") public String adjustedAt;
    @SerializedName("original_order_item_id") public String originalOrderItemId;
    @SerializedName("combo_group_id") public String comboGroupId;
    @SerializedName("item_to_go") public boolean itemToGo;
    /**
     * This is the per-line tax breakdown, separate from the order-level orderTaxes list. It stays
     * empty when the line has no taxes key.
     */
    public List<Tax> taxes = new ArrayList<>();
  }

  public static class Payment {
    @SerializedName("payment_id") public String paymentId;
    @SerializedName("payment_sequence") public int paymentSequence;
    @SerializedName("payment_method_id") public String paymentMethodId;
    @SerializedName("payment_method_code") public String paymentMethodCode;
    @SerializedName("payment_method_type") public String paymentMethodType;
    @SerializedName("payment_method_name_snapshot") public String paymentMethodNameSnapshot;
    @SerializedName("is_revenue") public boolean revenue;
    @SerializedName("payment_status") public String paymentStatus;
    @SerializedName("void_source") public String voidSource;
    public BigDecimal amount;
    @SerializedName("surcharge_amount") public BigDecimal surchargeAmount;
    @SerializedName("surcharge_base_amount_snapshot") public BigDecimal surchargeBaseAmountSnapshot;
    @SerializedName("surcharge_rate_snapshot") public BigDecimal surchargeRateSnapshot;
    @SerializedName("tip_amount") public BigDecimal tipAmount;
    @SerializedName("tip_source") public String tipSource;
    @SerializedName("surcharge_name_snapshot") public String surchargeNameSnapshot;
    @SerializedName("tendered_amount") public BigDecimal tenderedAmount;
    @SerializedName("applied_amount") public BigDecimal appliedAmount;
    @SerializedName("change_amount") public BigDecimal changeAmount;
    @SerializedName("transaction_ref") public String transactionRef;
    @SerializedName("void_reason") public String voidReason;
    @SerializedName("shift_id") public String shiftId;
    @SerializedName("cash_drawer_id") public String cashDrawerId;
    @SerializedName("created_by_staff_id") public String createdByStaffId;
    @SerializedName("created_by_staff_name_snapshot") public String createdByStaffNameSnapshot;
    @SerializedName("paid_at") public String paidAt;
    @SerializedName("voided_at") public String voidedAt;
    @SerializedName("voided_by_staff_id") public String voidedByStaffId;
    @SerializedName("voided_by_staff_name_snapshot") public String voidedByStaffNameSnapshot;
    public Object meta;
  }

  /**
   * OrderTax below has the same keys, except that it uses order_tax_id as its ID key and adds the
   * is_tax_exempt flag.
   */
  public static class Tax {
    @SerializedName("order_item_tax_id") public String orderItemTaxId;
    @SerializedName("tax_code") public String taxCode;
    @SerializedName("tax_name_snapshot") public String taxNameSnapshot;
    @SerializedName("tax_type_snapshot") public String taxTypeSnapshot;
    @SerializedName("tax_rate_snapshot") public BigDecimal taxRateSnapshot;
    @SerializedName("rate_type_snapshot") public String rateTypeSnapshot;
    @SerializedName("rate_snapshot") public BigDecimal rateSnapshot;
    @SerializedName("taxable_amount") public BigDecimal taxableAmount;
    @SerializedName("tax_amount") public BigDecimal taxAmount;
    @SerializedName("tax_class_code") public String taxClassCode;
    @SerializedName("tax_class_snapshot") public String taxClassSnapshot;
  }

  public static class OrderTax {
    @SerializedName("order_tax_id") public String orderTaxId;
    @SerializedName("tax_code") public String taxCode;
    @SerializedName("tax_name_snapshot") public String taxNameSnapshot;
    @SerializedName("tax_type_snapshot") public String taxTypeSnapshot;
    @SerializedName("tax_rate_snapshot") public BigDecimal taxRateSnapshot;
    @SerializedName("rate_type_snapshot") public String rateTypeSnapshot;
    @SerializedName("rate_snapshot") public BigDecimal rateSnapshot;
    @SerializedName("taxable_amount") public BigDecimal taxableAmount;
    @SerializedName("tax_amount") public BigDecimal taxAmount;
    @SerializedName("tax_class_code") public String taxClassCode;
    @SerializedName("tax_class_snapshot") public String taxClassSnapshot;
    /**
     * is_tax_exempt appears both here and on the order itself. Each value is read from its own
     * key, and nothing here keeps them equal.
     */
    @SerializedName("is_tax_exempt") public boolean taxExempt;
  }
}
