/*
 * Turns an OrderSnapshot into a Gson JsonObject with snake_case keys for upload, plus one static
 * helper that repairs store-code casing in an already serialized payload. The three build
 * overloads funnel into one method that writes top-level scalars and then calls one private helper
 * per nested section (dining, staff, items, taxes, charges, totals, payments, refunds and fixed
 * defaults). Refund orders need the original order snapshot, which feeds surcharge fallbacks and
 * refund linkage. Unsupported or inconsistent input raises IllegalArgumentException, so no partial
 * document is returned. Null values are written as explicit JSON nulls, so each key a helper
 * writes is present.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.order.api.OrderSnapshot;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Holds no fields, so one instance can build any number of documents; every helper returns freshly
 * created JSON trees.
 */
public final class EnterpriseOrderDocumentBuilder {
    /**
     * Passes no original order and no authenticated store, so a REFUND order fails in refunds()
     * and store_code keeps the local value.
     */
    public JsonObject build(OrderSnapshot order) { return build(order, null); }
    /**
     * Without an authenticated store code, canonicalStoreCode returns the local store code
     * unchanged.
     */
    public JsonObject build(OrderSnapshot order, OrderSnapshot original) {
        return build(order, original, null);
    }
    /**
     * Gson's JsonObject keeps insertion order, so the key order of the output follows the order of
     * the calls below. Orders with status VOID or CANCELLED get empty tax and surcharge arrays and
     * a null service charge and tip.
     */
    public JsonObject build(OrderSnapshot order, OrderSnapshot original,
                            String authenticatedStoreCode) {
        // The store code check runs first among the validating steps and throws when the
        // authenticated store differs from the order's store other than by case.
        JsonObject d = new JsonObject(); value(d,"schema_version",order.schemaVersion); value(d,"order_id",order.orderId); value(d,"order_no",order.orderNo); value(d,"ticket_number",order.ticketNumber); value(d,"ticket_number_snapshot",order.ticketNumberSnapshot); value(d,"store_code",canonicalStoreCode(order.storeCode, authenticatedStoreCode));
        value(d,"store_code_snapshot",order.storeCodeSnapshot); value(d,"device_id",order.deviceId); value(d,"station_number_snapshot",order.stationNumberSnapshot); value(d,"business_type_snapshot",order.businessTypeSnapshot); value(d,"menu_id",order.menuId); value(d,"menu_name_snapshot",order.menuNameSnapshot); value(d,"price_group_snapshot",order.priceGroupSnapshot);
        // A JsonObject of source versions is deep-copied so later edits to the document cannot
        // reach the snapshot; any other value is replaced by an object of all-null version keys.
        d.add("source_data_versions", order.sourceDataVersions instanceof JsonObject source ? source.deepCopy() : sourceDataVersions()); value(d,"order_source",order.orderSource); value(d,"source_entry_mode",order.sourceEntryMode); value(d,"external_order_id",order.externalOrderId); value(d,"external_order_status_snapshot",order.externalOrderStatusSnapshot); value(d,"order_type",order.orderType); value(d,"original_order_id",order.originalOrderId); value(d,"order_status",order.orderStatus);
        value(d,"created_at",order.createdAt); value(d,"last_updated_at",order.lastUpdatedAt); value(d,"closed_at",order.closedAt); value(d,"accounting_date",order.accountingDate); value(d,"currency_code",order.currencyCode); value(d,"receipt_province_snapshot",order.receiptProvinceSnapshot); value(d,"tax_included_snapshot",order.taxIncludedSnapshot);
        // items() can throw on combo or discount-type problems before any later section is built.
        d.add("dining",dining(order)); d.add("staff",staff(order)); d.add("order_items",items(order)); d.add("order_taxes", cancelled(order)?new JsonArray():orderTaxes(order));
        // totals() rejects inconsistent cancelled orders, payments() rejects an unknown tip
        // source, and refunds() rejects a missing or unmigrated original; audit is always an empty
        // array.
        d.add("order_service_charge", cancelled(order)?JsonNull.INSTANCE:charge("service_charge",order.orderId,order.serviceChargeTotal)); d.add("order_surcharges", cancelled(order)?new JsonArray():surcharges(order, original)); d.add("order_tip",cancelled(order)?JsonNull.INSTANCE:tip(order)); d.add("totals",totals(order)); d.add("payments",payments(order)); d.add("refunds",refunds(order, original)); d.add("vip",vip()); d.add("offline_sync",offlineSync(order)); d.add("notes",notes(order)); d.add("audit",new JsonArray()); return d; }

    /**
     * Same key set as a source version object, with every version unknown.
     */
    private JsonObject sourceDataVersions() { JsonObject o=new JsonObject(); nil(o,"product"); nil(o,"category"); nil(o,"modifier"); nil(o,"menu"); nil(o,"table_floor"); nil(o,"table_layout"); nil(o,"tax_rate"); nil(o,"pos_settings"); return o; }

    /**
     * Table, area and delivery data are never filled here, and both guest counts are written as 0.
     */
    private JsonObject dining(OrderSnapshot order) { JsonObject o=new JsonObject(); nil(o,"table_id"); nil(o,"table_name_snapshot"); nil(o,"table_type_snapshot"); value(o,"service_type_snapshot",order.serviceTypeSnapshot); nil(o,"area_id"); nil(o,"area_name_snapshot"); value(o,"adult_count",0); value(o,"child_count",0); value(o,"hold_at",order.holdAt); value(o,"send_kitchen_at",order.sendKitchenAt); nil(o,"delivery_address"); return o; }

    /**
     * Staff IDs go through numericId, so a non-numeric ID aborts the build instead of being sent
     * as text.
     */
    private JsonObject staff(OrderSnapshot order) { JsonObject o=new JsonObject(); numericId(o, "created_by_staff_id",order.createdByStaffId); value(o,"created_by_staff_name_snapshot",order.createdByStaffNameSnapshot); numericId(o, "closed_by_staff_id",order.closedByStaffId); value(o,"closed_by_staff_name_snapshot",order.closedByStaffNameSnapshot); return o; }

    /**
     * Produces one output object per snapshot item, in snapshot order, including voided or
     * returned lines.
     */
    private JsonArray items(OrderSnapshot order) { JsonArray a=new JsonArray(); for(OrderSnapshot.Item item:order.items){
        // A combo child, or a COMBO product, without combo data is rejected rather than sent as
        // loose lines.
        if((item.comboParentClientLineId != null || "COMBO".equals(item.productTypeSnapshot)) && item.combo == null) throw new IllegalArgumentException("Combo snapshot mapping needs support; do not upload flattened selections");
        // Price fields subtract modifier charges, while item_total keeps the full subtotal.
        // Example: unit price 12.00, quantity 2, subtotal 27.00, one "add" modifier at 1.50 gives
        // unit_price_snapshot 10.50, item_subtotal 24.00 and item_total 27.00. A RETURNED line on
        // a NORMAL order is reported ACTIVE. Combo data drops combo_selection_seq, and a child
        // line gets its parent's order_item_id by matching clientLineId; the last match wins, and
        // no match throws. Discount and price override are JSON null when absent.
        JsonObject o=new JsonObject(); value(o,"order_item_id",item.orderItemId); numericId(o, "product_id",item.productId); value(o,"product_plu_snapshot",item.productPluSnapshot); value(o,"product_name1_snapshot",item.productName1Snapshot); value(o,"product_name2_snapshot",item.productName2Snapshot); value(o,"product_type_snapshot",item.productTypeSnapshot); value(o,"attribute_snapshot",item.attributeSnapshot); numericId(o, "product_variant_id",item.variantId); value(o,"product_variant_name1_snapshot",item.variantName1Snapshot); value(o,"product_variant_name2_snapshot",item.variantName2Snapshot); value(o,"category_id",item.categoryId); value(o,"category_name1_snapshot",item.categoryName1Snapshot); value(o,"category_name2_snapshot",item.categoryName2Snapshot); value(o,"category_path_snapshot",item.categoryPathSnapshot); value(o,"is_revenue_snapshot",item.revenueSnapshot); value(o,"discountable_snapshot",item.discountableSnapshot); value(o,"quantity",item.quantity); value(o,"seat_no",item.seatNo); value(o,"is_weighted",item.weighted); value(o,"weight_unit",item.weightUnit); ModifierCharges charges = modifierCharges(item); value(o,"unit_price_snapshot",number(item.unitPriceSnapshot).subtract(charges.perUnitAndFixed)); value(o,"item_subtotal",number(item.itemSubtotal).subtract(charges.line)); value(o,"item_total",item.itemSubtotal); o.add("printer_id_snapshot",item.printerIdSnapshot instanceof JsonElement v?v.deepCopy():new JsonArray()); value(o,"item_note",item.itemNote); value(o,"item_to_go",item.itemToGo); value(o,"item_status", "NORMAL".equals(order.orderType) && "RETURNED".equals(item.itemStatus)?"ACTIVE":item.itemStatus); value(o,"void_reason",item.voidReason); numericId(o, "void_by_staff_id",item.voidByStaffId); value(o,"void_by_staff_name_snapshot",item.voidByStaffNameSnapshot); value(o,"voided_at",item.voidedAt); value(o,"kitchen_status",item.kitchenStatus); value(o,"send_to_kitchen_at",item.sendToKitchenAt); value(o,"delay_send_at",item.delaySendAt); o.add("modifiers",modifiers(item.modifierSnapshot)); if(item.combo == null) nil(o,"combo"); else { JsonObject c=item.combo.deepCopy(); c.remove("combo_selection_seq"); if(item.comboParentClientLineId!=null){OrderSnapshot.Item parent=null; for(OrderSnapshot.Item p:order.items)if(item.comboParentClientLineId.equals(p.clientLineId))parent=p; if(parent==null)throw new IllegalArgumentException("Combo parent snapshot missing"); c.addProperty("parent_order_item_id",parent.orderItemId);} o.add("combo",c);} o.add("discount",discount(order,item)); o.add("price_override", priceOverride(item)); o.add("taxes",itemTaxes(item)); a.add(o);} return a; }

    /**
     * Both amounts start at 0.00, so an item that skips the calculation subtracts nothing from its
     * prices.
     */
    private static final class ModifierCharges { BigDecimal perUnitAndFixed = BigDecimal.ZERO.setScale(2); BigDecimal line = BigDecimal.ZERO.setScale(2); }

    private static ModifierCharges modifierCharges(OrderSnapshot.Item item) { ModifierCharges charges = new ModifierCharges(); if(item.priceOverrideUnitPrice!=null || item.splitGroupId!=null || item.allocatedDisplayBaseTotal!=null || !(item.modifierSnapshot instanceof JsonArray modifiers)) return charges; BigDecimal quantity = item.quantity == null ? BigDecimal.ZERO : item.quantity; BigDecimal subtotal = item.itemSubtotal == null ? BigDecimal.ZERO : item.itemSubtotal; if(quantity.signum()<=0||subtotal.signum()<=0) return charges; BigDecimal add=BigDecimal.ZERO, fixed=BigDecimal.ZERO; for(JsonElement value:modifiers){ if(!value.isJsonObject()) continue; JsonObject m=value.getAsJsonObject(); if(!m.has("price")||m.get("price").isJsonNull()) continue; String mode=m.has("priceMode")&&!m.get("priceMode").isJsonNull()?m.get("priceMode").getAsString():""; int qty=m.has("qty") && !m.get("qty").isJsonNull()?m.get("qty").getAsInt():1; BigDecimal amount=m.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(qty)); if("add".equals(mode)) add=add.add(amount); else if("fixed".equals(mode)) fixed=fixed.add(amount); } BigDecimal line=add.multiply(quantity).add(fixed).setScale(2,RoundingMode.HALF_UP); if(line.compareTo(subtotal)>0) return charges; charges.perUnitAndFixed=add.add(fixed).setScale(2,RoundingMode.HALF_UP); charges.line=line; return charges; }

    /**
     * Works on a deep copy, so the snapshot's modifier array is left untouched. Group and item IDs
     * become numbers through numericId, local camelCase keys are dropped, and modifier_qty
     * defaults to 1. Every element must be a JSON object, because getAsJsonObject throws
     * otherwise.
     */
    private JsonArray modifiers(Object source) { JsonArray a=source instanceof JsonArray input?input.deepCopy():new JsonArray(); for(JsonElement element:a){ JsonObject m=element.getAsJsonObject(); for(String k:new String[]{"modifier_group_id","modifier_item_id"}) if(m.has(k)&&!m.get(k).isJsonNull()) numericId(m,k,m.get(k).getAsString()); for(String k:new String[]{"optionId","groupId","groupType","label","price","priceMode","qty","commandOptionId","commandGroupId"}) m.remove(k); if(!m.has("modifier_qty")) m.addProperty("modifier_qty",1); } return a; }

    /**
     * Template with zero amounts at two decimals and null types, filled in by discount().
     */
    private JsonObject emptyDiscount() { JsonObject o=new JsonObject(); nil(o,"item_discount_type"); value(o,"item_discount_amount",zero()); nil(o,"order_discount_type"); value(o,"order_discount_amount",zero()); nil(o,"discount_template_id"); nil(o,"discount_template_name_snapshot"); nil(o,"discount_by_staff_id"); nil(o,"discount_by_staff_name_snapshot"); return o; }
    /**
     * Template with every override field null, filled in by priceOverride().
     */
    private JsonObject emptyPriceOverride() { JsonObject o=new JsonObject(); nil(o,"original_unit_price"); nil(o,"override_unit_price"); nil(o,"reason"); nil(o,"approved_by_staff_id"); nil(o,"approved_by_staff_name_snapshot"); return o; }
    /**
     * The total discount is itemSubtotal minus itemTotal, and a zero difference yields null.
     * Without an item discount amount or an order discount type, the whole difference counts as
     * item discount; otherwise the item part is itemDiscountAmount (0 if null) and the order part
     * is the remainder. Example: subtotal 20.00, total 17.00, item discount 1.00 gives item 1.00
     * and order 2.00. Template data comes from the item when it has a template ID, and from the
     * order otherwise.
     */
    private JsonObject discount(OrderSnapshot order, OrderSnapshot.Item item) { JsonObject o=emptyDiscount(); BigDecimal d=number(item.itemSubtotal).subtract(number(item.itemTotal)); if(d.signum()==0) return null; BigDecimal itemDiscount=number(item.itemDiscountAmount); if(item.itemDiscountAmount==null&&order.orderDiscountType==null)itemDiscount=d; BigDecimal orderDiscount=d.subtract(itemDiscount); value(o,"item_discount_type",itemDiscount.signum()==0?null:discountType(item.itemDiscountType)); value(o,"item_discount_amount",itemDiscount); value(o,"order_discount_type",orderDiscount.signum()==0?null:discountType(order.orderDiscountType)); value(o,"order_discount_amount",orderDiscount); value(o,"discount_template_id",item.itemDiscountTemplateId!=null?item.itemDiscountTemplateId:order.orderDiscountTemplateId); value(o,"discount_template_name_snapshot",item.itemDiscountTemplateId!=null?item.itemDiscountNameSnapshot:order.orderDiscountNameSnapshot); numericId(o, "discount_by_staff_id",item.adjustedByStaffId); value(o,"discount_by_staff_name_snapshot",item.adjustedByStaffNameSnapshot); return o; }

    /**
     * Maps local types case-insensitively to "Percent" or "Fixed" and treats a missing type as
     * "Fixed"; any other value throws. Called only for a non-zero discount part.
     */
    private String discountType(String type) { if(type==null) return "Fixed"; if("PERCENT".equalsIgnoreCase(type)) return "Percent"; if("AMOUNT".equalsIgnoreCase(type)||"FIXED".equalsIgnoreCase(type)) return "Fixed"; throw new IllegalArgumentException("Unsupported discount type "+type); }

    /**
     * Null when no override price is set; the pre-override price reported is the item's
     * unitPriceSnapshot.
     */
    private JsonObject priceOverride(OrderSnapshot.Item item) { JsonObject o=emptyPriceOverride(); if(item.priceOverrideUnitPrice==null)return null; value(o,"original_unit_price",item.unitPriceSnapshot); value(o,"override_unit_price",item.priceOverrideUnitPrice); numericId(o, "approved_by_staff_id",item.adjustedByStaffId); value(o,"approved_by_staff_name_snapshot",item.adjustedByStaffNameSnapshot); return o; }

    /**
     * One object per item tax entry, copied field by field.
     */
    private JsonArray itemTaxes(OrderSnapshot.Item item) { JsonArray a=new JsonArray(); for(OrderSnapshot.Tax t:item.taxes){ JsonObject o=new JsonObject(); value(o,"order_item_tax_id",t.orderItemTaxId); value(o,"tax_code",t.taxCode); value(o,"tax_name_snapshot",t.taxNameSnapshot); value(o,"tax_rate_snapshot",t.taxRateSnapshot); value(o,"tax_class_snapshot",t.taxClassSnapshot); value(o,"taxable_amount",t.taxableAmount); value(o,"tax_amount",t.taxAmount); a.add(o); } return a; }

    /**
     * Same shape as item taxes plus the exemption flag; totals() does not recompute these amounts.
     */
    private JsonArray orderTaxes(OrderSnapshot order) { JsonArray a=new JsonArray(); for(OrderSnapshot.OrderTax t:order.orderTaxes){ JsonObject o=new JsonObject(); value(o,"order_tax_id",t.orderTaxId); value(o,"tax_code",t.taxCode); value(o,"tax_name_snapshot",t.taxNameSnapshot); value(o,"tax_rate_snapshot",t.taxRateSnapshot); value(o,"tax_class_snapshot",t.taxClassSnapshot); value(o,"taxable_amount",t.taxableAmount); value(o,"tax_amount",t.taxAmount); value(o,"is_tax_exempt",t.taxExempt); a.add(o); } return a; }

    // A paid or refunded order whose stored final total also counts tip and surcharge is reported with the recomputed total.
    private JsonObject totals(OrderSnapshot order) { JsonObject o=new JsonObject(); if(cancelled(order)){ if(order.items.stream().anyMatch(i->"ACTIVE".equals(i.itemStatus))||order.payments.stream().anyMatch(p->"SUCCESS".equals(p.paymentStatus))) throw new IllegalArgumentException("Cancelled order still has active items or successful payments"); for(String key:new String[]{"items_subtotal","discount_total","tax_total","service_charge_total","surcharge_total","tip_total","cash_rounding_amount","final_total","amount_due","change_amount","amount_collected"}) value(o,key,BigDecimal.ZERO); return o; } value(o,"items_subtotal",order.itemsSubtotal); value(o,"discount_total",order.discountTotal); value(o,"order_discount_type",order.orderDiscountType); value(o,"order_discount_value",order.orderDiscountValue); value(o,"order_discount_amount",order.orderDiscountAmount); value(o,"tax_total",order.taxTotal); value(o,"service_charge_total",order.serviceChargeTotal); value(o,"surcharge_total",order.surchargeTotal); value(o,"tip_total",order.tipTotal); value(o,"cash_rounding_amount",order.cashRoundingAmount); BigDecimal verifiedFinalTotal=number(order.itemsSubtotal).subtract(number(order.discountTotal)).add(number(order.taxTotal)).add(number(order.serviceChargeTotal)).add(number(order.cashRoundingAmount)); BigDecimal finalTotal=number(order.finalTotal); BigDecimal localPaidTotal=verifiedFinalTotal.add(number(order.tipTotal)).add(number(order.surchargeTotal)); if(("PAID".equals(order.orderStatus)||"REFUNDED".equals(order.orderStatus))&&finalTotal.subtract(localPaidTotal).abs().compareTo(new BigDecimal("0.01"))<=0&&finalTotal.subtract(verifiedFinalTotal).abs().compareTo(new BigDecimal("0.01"))>0) finalTotal=verifiedFinalTotal; value(o,"final_total",finalTotal); value(o,"amount_due",finalTotal.add(number(order.surchargeTotal))); value(o,"change_amount",order.changeTotal==null&&order.payments.isEmpty()?BigDecimal.ZERO:order.changeTotal); value(o,"amount_collected",order.amountCollected==null&&order.payments.isEmpty()?BigDecimal.ZERO:order.amountCollected); return o; }

    /**
     * tip_amount is written as 0 when missing. A missing tip source becomes "NONE" only for a zero
     * tip; a non-zero tip with no source throws. Meta is deep-copied when present and null
     * otherwise.
     */
    private JsonArray payments(OrderSnapshot order) { JsonArray a=new JsonArray(); for(OrderSnapshot.Payment p:order.payments){ JsonObject o=new JsonObject(); value(o,"payment_id",p.paymentId); value(o,"payment_sequence",p.paymentSequence); numericId(o, "payment_method_id",p.paymentMethodId); value(o,"payment_method_code",p.paymentMethodCode); value(o,"payment_method_name_snapshot",p.paymentMethodNameSnapshot); value(o,"payment_method_type",p.paymentMethodType); value(o,"amount",p.amount); value(o,"tendered_amount",p.tenderedAmount); value(o,"applied_amount",p.appliedAmount); value(o,"change_amount",p.changeAmount); value(o,"tip_amount",number(p.tipAmount)); String tipSource=p.tipSource; if(tipSource==null&&number(p.tipAmount).signum()==0) tipSource="NONE"; if(tipSource==null) throw new IllegalArgumentException("Payment tip source is unknown; support required"); value(o,"tip_source",tipSource); value(o,"is_revenue",p.revenue); value(o,"transaction_ref",p.transactionRef); numericId(o, "created_by_staff_id",p.createdByStaffId); value(o,"created_by_staff_name_snapshot",p.createdByStaffNameSnapshot); numericId(o, "cash_drawer_id",p.cashDrawerId); value(o,"shift_id",p.shiftId); if(p.meta instanceof JsonElement m)o.add("meta",m.deepCopy()); else nil(o,"meta"); value(o,"status",p.paymentStatus); value(o,"paid_at",p.paidAt); value(o,"voided_at",p.voidedAt); numericId(o, "voided_by_staff_id",p.voidedByStaffId); value(o,"voided_by_staff_name_snapshot",p.voidedByStaffNameSnapshot); value(o,"void_reason",p.voidReason); value(o,"void_source",p.voidSource); a.add(o); } return a; }

    /**
     * Membership data is never mapped: mode is NO_MEMBERSHIP and all amounts are 0.00.
     */
    private JsonObject vip() { JsonObject o=new JsonObject(); nil(o,"vip_member_id"); nil(o,"vip_member_phone_snapshot"); value(o,"vip_membership_mode_snapshot","NO_MEMBERSHIP"); nil(o,"vip_level_snapshot"); nil(o,"vip_price_group_snapshot"); value(o,"vip_points_earned",zero()); value(o,"vip_points_redeemed",zero()); value(o,"vip_credit_used",zero()); nil(o,"ow_transaction_ref"); value(o,"vip_discount_amount",zero()); value(o,"vip_earn_base_amount",zero()); value(o,"vip_redeem_amount",zero()); return o; }

    /**
     * Every built document starts as PENDING with zero attempts; only the offline-created flag
     * comes from the order.
     */
    private JsonObject offlineSync(OrderSnapshot order) { JsonObject o=new JsonObject(); value(o,"sync_status","PENDING"); value(o,"is_offline_created",order.offlineCreated); nil(o,"synced_at"); value(o,"sync_attempt_count",0); nil(o,"sync_error_message"); return o; }
    /**
     * Copies the three note fields as they are, nulls included.
     */
    private JsonObject notes(OrderSnapshot order) { JsonObject o=new JsonObject(); value(o,"order_note",order.orderNote); value(o,"delivery_note",order.deliveryNote); value(o,"kitchen_note",order.kitchenNote); return o; }
    /**
     * Null when the amount is null or zero. The ID hashes orderId plus ":" plus prefix, so
     * rebuilding the same order yields the same charge ID.
     */
    private JsonElement charge(String prefix,String orderId,BigDecimal amount){ if(number(amount).signum()==0) return JsonNull.INSTANCE; JsonObject o=new JsonObject(); value(o,prefix+"_id",stableId(orderId+":"+prefix)); value(o,prefix+"_amount",amount); return o; }
    /**
     * A non-zero tip is credited to the order's creator, not to the staff on individual payments.
     */
    private JsonElement tip(OrderSnapshot order){ if(number(order.tipTotal).signum()==0) return JsonNull.INSTANCE; JsonObject o=new JsonObject(); numericId(o, "tip_staff_id",order.createdByStaffId); value(o,"tip_staff_name_snapshot",order.createdByStaffNameSnapshot); return o; }
    /**
     * Only SUCCESS payments with a non-zero surcharge produce an entry. Name and rate fall back to
     * the linked original payment. A missing base amount is derived only when an original is
     * linked, as amount minus tip minus surcharge. Example: 53.00 - 5.00 - 1.00 gives 47.00.
     */
    private JsonArray surcharges(OrderSnapshot order, OrderSnapshot original){ JsonArray a=new JsonArray(); for(OrderSnapshot.Payment p:order.payments){ if(!"SUCCESS".equals(p.paymentStatus)||number(p.surchargeAmount).signum()==0)continue; OrderSnapshot.Payment origin = linkedOriginalPayment(order, p, original); JsonObject o=new JsonObject(); value(o,"surcharge_id",stableId(p.paymentId+":surcharge")); value(o,"payment_id_ref",p.paymentId); numericId(o, "payment_method_id_ref",p.paymentMethodId); value(o,"surcharge_name_snapshot",p.surchargeNameSnapshot!=null?p.surchargeNameSnapshot:origin==null?null:origin.surchargeNameSnapshot); value(o,"surcharge_rate_snapshot",p.surchargeRateSnapshot!=null?p.surchargeRateSnapshot:origin==null?null:origin.surchargeRateSnapshot); value(o,"surcharge_base_amount_snapshot",p.surchargeBaseAmountSnapshot!=null?p.surchargeBaseAmountSnapshot:origin==null?null:number(p.amount).subtract(number(p.tipAmount)).subtract(number(p.surchargeAmount))); value(o,"surcharge_amount",p.surchargeAmount); a.add(o); } return a; }
    /**
     * Finds the payment in the original order that a refund payment reverses, or null when none
     * can be found.
     */
    private OrderSnapshot.Payment linkedOriginalPayment(OrderSnapshot order, OrderSnapshot.Payment payment, OrderSnapshot original){
        // Only refund orders with an original snapshot can be linked.
        if(!"REFUND".equals(order.orderType)||original==null) return null;
        JsonObject meta=payment.meta instanceof JsonObject object?object:null;
        // An explicit original_payment_id in the payment meta takes priority over the amount
        // heuristic below.
        String id=meta!=null&&meta.has("original_payment_id")&&!meta.get("original_payment_id").isJsonNull()?meta.get("original_payment_id").getAsString():null;
        // An explicit ID that matches nothing returns null and does not fall back to the
        // heuristic.
        if(id != null) return original.payments.stream().filter(p->id.equals(p.paymentId)).findFirst().orElse(null);
        // Without an explicit ID, the link is inferred only when the original has exactly one
        // successful payment.
        List<OrderSnapshot.Payment> successful=original.payments.stream().filter(p->"SUCCESS".equals(p.paymentStatus)).collect(Collectors.toList());
        if(successful.size()!=1) return null;
        OrderSnapshot.Payment candidate=successful.get(0);
        // The original's net payment (amount minus change) must equal the refund's absolute
        // amount. Example: 60.00 paid with 10.00 change matches a refund payment of -50.00.
        return number(candidate.amount).subtract(number(original.changeTotal)).compareTo(number(payment.amount).abs())==0?candidate:null;
    }
    /**
     * Non-refund orders get an empty array. A refund needs an original with schemaVersion exactly
     * "2.5". Every refund payment, whatever its status, becomes one entry with a negative amount.
     * An explicit original_payment_id must match a SUCCESS payment in the original, or the build
     * throws.
     */
    private JsonArray refunds(OrderSnapshot order, OrderSnapshot original){ JsonArray a=new JsonArray(); if(!"REFUND".equals(order.orderType))return a; if(original==null)throw new IllegalArgumentException("Refund requires its original order"); if(!"2.5".equals(original.schemaVersion))throw new IllegalArgumentException("Refund original requires an explicit migration to 2.5"); for(OrderSnapshot.Payment p:order.payments){ JsonObject meta=p.meta instanceof JsonObject m?m:null; String original_payment_id=meta!=null&&meta.has("original_payment_id")&&!meta.get("original_payment_id").isJsonNull()?meta.get("original_payment_id").getAsString():null; if(original_payment_id!=null&&original.payments.stream().noneMatch(o->original_payment_id.equals(o.paymentId)&&"SUCCESS".equals(o.paymentStatus)))throw new IllegalArgumentException("Refund original payment is not available"); JsonObject o=new JsonObject(); value(o,"refund_id",stableId(p.paymentId+":refund")); value(o,"refund_order_id",order.orderId); value(o,"original_order_id",order.originalOrderId); value(o,"original_payment_id",original_payment_id); value(o,"amount",number(p.amount).abs().negate()); value(o,"status",p.paymentStatus); value(o,"refund_reason",order.refundReason); value(o,"refunded_at",p.paidAt); numericId(o, "refunded_by_staff_id",p.createdByStaffId); value(o,"refunded_by_staff_name_snapshot",p.createdByStaffNameSnapshot); value(o,"refund_transaction_ref",p.transactionRef); a.add(o); } return a; }
    /**
     * Name-based (MD5, version 3) UUID, so equal input strings always give equal IDs across
     * devices and rebuilds.
     */
    private static String stableId(String value){ return UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)).toString(); }
    /**
     * Treats null as zero with scale 0, so the null-safe arithmetic in the helpers never hits a
     * NullPointerException.
     */
    private static BigDecimal number(BigDecimal value){ return value==null?BigDecimal.ZERO:value; }
    /**
     * VOID and CANCELLED are the only statuses that zero out totals and drop taxes, surcharges,
     * service charge and tip.
     */
    private static boolean cancelled(OrderSnapshot order){ return "VOID".equals(order.orderStatus)||"CANCELLED".equals(order.orderStatus); }
    /** Enterprise canonical casing overrides local display casing after auth. */
    static String canonicalStoreCode(String localStoreCode, String authenticatedStoreCode) {
        // A blank or missing authenticated code leaves the local code as it is. Otherwise both
        // values are trimmed and must match ignoring case, or the build throws. The authenticated
        // casing is returned; for example, local " s01 " with authenticated "S01" gives "S01".
        if(authenticatedStoreCode==null||authenticatedStoreCode.trim().isEmpty()) return localStoreCode; String canonical=authenticatedStoreCode.trim(); if(localStoreCode==null||!canonical.equalsIgnoreCase(localStoreCode.trim())) throw new IllegalArgumentException("Order belongs to a different authenticated store"); return canonical;
    }

    /**
     * Rewrites the payload's store code to the canonical casing when the two
     * differ only in case, and revalidates it. Returns null otherwise.
     */
    public static String repairRejectedStoreCasing(String payloadJson, String canonicalStoreCode) {
        // The payload must parse to a JSON object with a string store_code; Gson throws otherwise.
        JsonObject payload = JsonParser.parseString(payloadJson).getAsJsonObject();
        String localCode = payload.get("store_code").getAsString();
        // An exact match leaves nothing to repair, so null tells the caller not to resend.
        if(localCode.equals(canonicalStoreCode)) return null;
        // Codes that differ beyond letter case are a different store and are not rewritten.
        if(!localCode.equalsIgnoreCase(canonicalStoreCode)) return null;
        payload.addProperty("store_code", canonicalStoreCode);
        // The rewritten payload is validated again before it is serialized back to a string.
        OrderUploadValidator.validate(payload);
        return payload.toString();
    }
    /**
     * A null string is written as an explicit JSON null, so the key is still present.
     */
    private void value(JsonObject o,String k,String v){ if(v==null) nil(o,k); else o.addProperty(k,v); }
    /**
     * Same null handling for numbers; a BigDecimal keeps its scale in the output.
     */
    private void value(JsonObject o,String k,Number v){ if(v==null) nil(o,k); else o.addProperty(k,v); }
    private void value(JsonObject o,String k,boolean v){ o.addProperty(k,v); }
    /**
     * Writes an explicit JSON null rather than omitting the key.
     */
    private void nil(JsonObject o,String k){ o.add(k,JsonNull.INSTANCE); }
    /**
     * Returns a new zero with two decimals, unlike number(), whose zero has scale 0.
     */
    private BigDecimal zero() { return new BigDecimal("0.00"); }
    /**
     * A blank or null ID becomes JSON null; otherwise the trimmed text must parse as a long, so "
     * 42 " becomes 42. Non-numeric or out-of-range values throw, and the message names only the
     * key.
     */
    private void numericId(JsonObject o,String key,String value){ if(value==null||value.trim().isEmpty()){nil(o,key);return;} try{o.addProperty(key,Long.parseLong(value.trim()));}catch(NumberFormatException e){throw new IllegalArgumentException("Invalid Enterprise numeric ID: "+key);} }
}
