/*
 * Checks an uploaded order JSON object against schema version 2.5. It rejects the order by
 * throwing an IllegalArgumentException with a short message at the first rule broken. Date, time
 * and UUID fields are checked by parsing them, so a bad value surfaces as that parser's own
 * exception. The single public entry point, validate, checks presence and allowed values first. It
 * then sums active items, order taxes, successful payments and surcharges, and compares those sums
 * with the totals block within a 0.01 tolerance.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Holds only static checks; the private constructor stops instantiation.
 */
public final class OrderUploadValidator {
    private OrderUploadValidator() {}

    public static void validate(JsonObject order) {
        // Uses the present rule: empty arrays and objects pass here, while null values and blank
        // strings count as missing.
        required(order, "schema_version order_id order_no store_code store_code_snapshot device_id business_type_snapshot source_entry_mode order_type created_at last_updated_at accounting_date order_status dining staff order_items order_taxes totals payments refunds vip offline_sync notes audit");
        // Only the exact string 2.5 is accepted; a number-like variant such as 2.50 fails.
        if (!"2.5".equals(text(order, "schema_version"))) invalid("schema_version requires an explicit migration to 2.5");
        uuid(order, "order_id");
        if (text(order,"order_no").length() > 20) invalid("order_no exceeds 20 characters");
        allowed(order, "business_type_snapshot", "RESTAURANT", "FOODCOURT");
        allowed(order, "source_entry_mode", "MANUAL","API","SYSTEM");
        allowed(order, "order_type", "NORMAL", "REFUND");
        allowed(
            order,
            "order_status",
            "OPEN",
            "HOLD",
            "PAID",
            "REFUNDED",
            "VOID",
            "CANCELLED"
        );
        if (present(order, "order_source")) allowed(order, "order_source", "UBER_EATS","DOORDASH","SKIP","FANTUAN","HUNGRYPANDA","EXTERNAL_OTHER","LDW","ROBOT","SYSTEM");
        // Compares instants, so timestamps with different offsets compare correctly; equal times
        // pass.
        if (OffsetDateTime.parse(text(order, "last_updated_at")).toInstant().isBefore(OffsetDateTime.parse(text(order, "created_at")).toInstant())) invalid("last_updated_at precedes creation");
        // Parsed only to reject a malformed date; the result is discarded.
        LocalDate.parse(text(order, "accounting_date"));
        if ("API".equals(text(order, "source_entry_mode"))) required(order, "external_order_id");
        // The nested objects were required above, so these calls check their inner fields.
        required(order.getAsJsonObject("dining"), "service_type_snapshot adult_count child_count");
        required(order.getAsJsonObject("staff"), "created_by_staff_id created_by_staff_name_snapshot");
        required(order.getAsJsonObject("offline_sync"), "sync_status is_offline_created");
        required(order.getAsJsonObject("vip"), "vip_membership_mode_snapshot vip_points_earned vip_points_redeemed vip_credit_used vip_discount_amount vip_earn_base_amount vip_redeem_amount");

        BigDecimal itemsTotal = BigDecimal.ZERO, discountTotal = BigDecimal.ZERO, paymentTotal = BigDecimal.ZERO;
        for (JsonElement element : order.getAsJsonArray("order_items")) {
            JsonObject item = element.getAsJsonObject();
            required(item, "order_item_id product_id product_name1_snapshot product_type_snapshot attribute_snapshot is_revenue_snapshot discountable_snapshot quantity is_weighted unit_price_snapshot item_subtotal item_total printer_id_snapshot item_status kitchen_status modifiers taxes");
            // Unlike required, this accepts an explicit JSON null or an empty string, but the key
            // itself must exist.
            if (!item.has("product_plu_snapshot")) invalid("Missing product_plu_snapshot");
            JsonElement plu = item.get("product_plu_snapshot");
            if (!plu.isJsonNull() && (!plu.isJsonPrimitive() || !plu.getAsJsonPrimitive().isString())) invalid("Invalid product_plu_snapshot type");
            uuid(item, "order_item_id"); pair(item, "product_variant_id", "product_variant_name1_snapshot"); pair(item, "category_id", "category_name1_snapshot");
            // A weighted item must name lb, kg or g; a non-weighted item must not carry a unit at
            // all.
            if (item.get("is_weighted").getAsBoolean()) allowed(item, "weight_unit", "lb", "kg", "g"); else if (present(item, "weight_unit")) invalid("Non-weighted item has weight_unit");
            for (JsonElement modifier : item.getAsJsonArray("modifiers")) required(modifier.getAsJsonObject(), "modifier_group_id modifier_group_name_snapshot modifier_group_type_snapshot modifier_item_id modifier_item_name_snapshot modifier_price_snapshot taxable_snapshot discountable_snapshot modifier_final_price");
            for (JsonElement tax : item.getAsJsonArray("taxes")) tax(tax.getAsJsonObject(), false);
            // Every item is checked structurally, but only ACTIVE items feed the sums compared
            // with totals later.
            if ("ACTIVE".equals(text(item, "item_status"))) {
                itemsTotal = itemsTotal.add(number(item, "item_total"));
                // Both discount parts are required once a discount object is present, and both add
                // to one running discount sum.
                if (present(item, "discount")) { JsonObject discount = item.getAsJsonObject("discount"); discountTotal = discountTotal.add(number(discount, "item_discount_amount")).add(number(discount, "order_discount_amount")); }
            }
        }
        BigDecimal taxTotal = BigDecimal.ZERO;
        // Order-level taxes need two extra fields beyond item taxes; their amounts form the
        // expected tax_total.
        for (JsonElement element : order.getAsJsonArray("order_taxes")) { JsonObject tax = element.getAsJsonObject(); tax(tax, true); taxTotal = taxTotal.add(number(tax,"tax_amount")); }
        // The running state shared by the payment loop and the overpayment check after it. A value
        // of -1 means no successful payment or overpayment tip has been seen yet.
        Set<Integer> sequences = new HashSet<>(); Set<String> transactionRefs = new HashSet<>(); BigDecimal tips = BigDecimal.ZERO; int overpaymentTipSequence = -1; int lastSuccessfulSequence = -1;
        for (JsonElement element : order.getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            required(payment, "payment_id payment_sequence payment_method_id payment_method_name_snapshot payment_method_type amount is_revenue status paid_at created_by_staff_id created_by_staff_name_snapshot");
            uuid(payment, "payment_id"); OffsetDateTime.parse(text(payment, "paid_at"));
            // Sequence numbers must be unique across all payments, whatever their status.
            if (!sequences.add(payment.get("payment_sequence").getAsInt())) invalid("Duplicate payment_sequence");
            BigDecimal tip = present(payment, "tip_amount") ? number(payment,"tip_amount") : BigDecimal.ZERO;
            // An absent tip_source is treated as NONE, which then forces a zero tip.
            String tipSource = present(payment, "tip_source") ? text(payment, "tip_source") : "NONE";
            if (!tipSource.equals("NONE") && !tipSource.equals("TERMINAL") && !tipSource.equals("OVERPAYMENT")) invalid("Invalid tip_source");
            if (tipSource.equals("NONE") && tip.signum() != 0) invalid("NONE tip_source requires zero tip");
            if ("CASH".equals(text(payment,"payment_method_type")) && tip.signum() != 0) invalid("Cash tip must be zero");
            // Only successful payments count toward collected money and tips. The NUL separator
            // keeps method and reference apart, so method A with reference BC never clashes with
            // method AB with reference C.
            if ("SUCCESS".equals(text(payment, "status"))) { paymentTotal = paymentTotal.add(number(payment, "amount")); tips = tips.add(tip); int paymentSequence = payment.get("payment_sequence").getAsInt(); lastSuccessfulSequence = Math.max(lastSuccessfulSequence, paymentSequence); if (tipSource.equals("OVERPAYMENT")) { if (overpaymentTipSequence != -1) invalid("Multiple overpayment tips"); overpaymentTipSequence = paymentSequence; } if (present(payment, "transaction_ref") && !transactionRefs.add(text(payment,"payment_method_id") + "\0" + text(payment,"transaction_ref"))) invalid("Duplicate successful payment reference"); }
        }
        // Example: successful payments with sequences 1 and 2, and an overpayment tip on 1, are
        // rejected. The tip must sit on the highest successful sequence, and the order must be
        // PAID or REFUNDED.
        if (overpaymentTipSequence != -1 && (overpaymentTipSequence != lastSuccessfulSequence || (!"PAID".equals(text(order,"order_status")) && !"REFUNDED".equals(text(order,"order_status"))))) invalid("Overpayment tip requires the final successful payment");
        JsonArray refunds = order.getAsJsonArray("refunds");
        if ("REFUND".equals(text(order,"order_type"))) {
            required(order, "original_order_id"); if (refunds.size() == 0) invalid("Refund details are missing");
            // Each refund's identifiers must be UUIDs and refunded_at must parse. A positive
            // amount is rejected, so 0.00 and -5.00 both pass.
            for (JsonElement element : refunds) { JsonObject refund = element.getAsJsonObject(); required(refund, "refund_id refund_order_id original_order_id amount status refund_reason refunded_at refunded_by_staff_id refunded_by_staff_name_snapshot"); for (String key : new String[]{"refund_id","refund_order_id","original_order_id"}) uuid(refund,key); if (present(refund, "original_payment_id")) uuid(refund, "original_payment_id"); OffsetDateTime.parse(text(refund, "refunded_at")); if (number(refund,"amount").signum() > 0) invalid("Refund amount must be negative or zero"); }
        } else if (refunds.size() != 0 || present(order, "original_order_id")) invalid("Normal order has refund identity");
        // Every audit event needs an id, time and summary; REFUND_CREATED events also need a
        // reason.
        for (JsonElement element : order.getAsJsonArray("audit")) { JsonObject event = element.getAsJsonObject(); required(event, "event_id event_type event_at summary meta"); if ("REFUND_CREATED".equals(text(event, "event_type"))) required(event,"reason"); uuid(event,"event_id"); OffsetDateTime.parse(text(event, "event_at")); }
        JsonObject totals = order.getAsJsonObject("totals"); required(totals, "items_subtotal discount_total tax_total service_charge_total surcharge_total tip_total cash_rounding_amount final_total amount_due change_amount amount_collected");
        // Each sum derived above is compared with its stored total. The service charge counts as
        // zero when order_service_charge is absent.
        equal("items_subtotal", number(totals,"items_subtotal"), itemsTotal); equal("discount_total", number(totals,"discount_total"), discountTotal); equal("tax_total", number(totals,"tax_total"), taxTotal); equal("service_charge_total", number(totals,"service_charge_total"), optionalAmount(order, "order_service_charge", "service_charge_amount")); equal("tip_total", number(totals,"tip_total"), tips);
        if (present(order, "order_tip")) required(order.getAsJsonObject("order_tip"), "tip_staff_id tip_staff_name_snapshot");
        // order_surcharges is required here although the opening field list omits it, so it is
        // checked just before use.
        required(order, "order_surcharges"); BigDecimal surchargeTotal=BigDecimal.ZERO; for(JsonElement s: order.getAsJsonArray("order_surcharges")){JsonObject o=s.getAsJsonObject(); required(o,"surcharge_id payment_id_ref payment_method_id_ref surcharge_name_snapshot surcharge_rate_snapshot surcharge_base_amount_snapshot surcharge_amount"); surchargeTotal=surchargeTotal.add(number(o,"surcharge_amount"));} equal("surcharge_total", number(totals,"surcharge_total"), surchargeTotal);
        // Example: items 20.00, discount 2.00, tax 2.34, service charge 0 and rounding 0.01 give
        // final_total 20.35. Surcharges are added on top for amount_due, and change is taken off
        // successful payments for amount_collected.
        equal("final_total", number(totals,"final_total"), itemsTotal.subtract(discountTotal).add(taxTotal).add(number(totals,"service_charge_total")).add(number(totals,"cash_rounding_amount"))); equal("amount_due", number(totals,"amount_due"), number(totals,"final_total").add(surchargeTotal)); equal("amount_collected", number(totals,"amount_collected"), paymentTotal.subtract(number(totals,"change_amount")));
        // Settled orders must collect the amount due plus tips. Example: due 20.35 with tip 3.00
        // needs 23.35 collected, such as 25.00 paid with 1.65 change.
        if ("PAID".equals(text(order,"order_status")) || "REFUNDED".equals(text(order,"order_status"))) equal("settled amount", number(totals,"amount_collected"), number(totals,"amount_due").add(number(totals,"tip_total")));
    }

    /**
     * Item taxes need the five base fields; order taxes, flagged by order, also need a name and an
     * exemption flag.
     */
    private static void tax(JsonObject tax, boolean order) { required(tax, "tax_code tax_rate_snapshot tax_class_snapshot taxable_amount tax_amount"); if (order) required(tax,"tax_name_snapshot is_tax_exempt"); }
    /**
     * Field lists are split on single spaces, so a doubled space would produce an empty name that
     * is never present.
     */
    private static void required(JsonObject object,String fields){for(String field:fields.split(" "))if(!present(object,field))invalid("Missing "+field);}
    /**
     * Numbers, booleans, arrays and objects count as present even when zero, false or empty. Only
     * null, an absent key or a string that is blank after trimming does not.
     */
    private static boolean present(JsonObject object,String key){return object!=null&&object.has(key)&&!object.get(key).isJsonNull()&&(!object.get(key).isJsonPrimitive()||!object.get(key).getAsJsonPrimitive().isString()||!object.get(key).getAsString().trim().isEmpty());}
    /**
     * Accepts both values present or both absent, and rejects an id without its name or a name
     * without its id.
     */
    private static void pair(JsonObject o,String id,String name){if(present(o,id)!=present(o,name))invalid("Incomplete pair "+id+"/"+name);}
    /**
     * number calls required first, so a missing amount fails with a Missing message rather than a
     * Gson error. text and uuid assume the key exists.
     */
    private static String text(JsonObject o,String k){return o.get(k).getAsString();} private static BigDecimal number(JsonObject o,String k){required(o,k);return o.get(k).getAsBigDecimal();} private static BigDecimal optionalAmount(JsonObject o,String key,String amount){return present(o,key)?number(o.getAsJsonObject(key),amount):BigDecimal.ZERO;} private static void uuid(JsonObject o,String k){UUID.fromString(text(o,k));}
    /**
     * equal allows a difference of up to 0.01 inclusive: 10.00 against 10.01 passes, while 10.00
     * against 10.02 fails. allowed requires the field first, then matches exact case.
     */
    private static void allowed(JsonObject o,String k,String...values){required(o,k);for(String v:values)if(v.equals(text(o,k)))return;invalid("Unsupported "+k);} private static void equal(String field,BigDecimal actual,BigDecimal expected){if(actual.subtract(expected).abs().compareTo(new BigDecimal("0.01"))>0)invalid("Inconsistent "+field);} private static void invalid(String message){throw new IllegalArgumentException(message);}
}
