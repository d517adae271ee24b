package stubs.enterprise;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.enterprise.EnterpriseStandIn.text;

/** The enterprise stand-in's reports, computed from the order documents and cash movements uploaded to it. */
final class Reports {
    private Reports() {}

    /** Range of a report request: accounting dates (ac_time true, inclusive) or a half-open time range. */
    private static final class Range {
        final boolean accounting;
        final String from;
        final String to;

        Range(JsonObject request) {
            accounting = !request.has("ac_time") || request.get("ac_time").getAsBoolean();
            from = text(request, accounting ? "from_date" : "from_date_time");
            to = text(request, accounting ? "to_date" : "to_date_time");
            if (from == null || to == null) throw new IllegalArgumentException("A report range is required");
        }

        boolean includes(String accountingDate, String at) {
            if (accounting) return accountingDate != null && accountingDate.compareTo(from) >= 0 && accountingDate.compareTo(to) <= 0;
            if (at == null) return false;
            Instant instant = OffsetDateTime.parse(at).toInstant();
            return !instant.isBefore(OffsetDateTime.parse(from).toInstant()) && instant.isBefore(OffsetDateTime.parse(to).toInstant());
        }
    }

    static JsonObject dayEnd(JsonObject request, Map<String, JsonObject> orders, Map<String, JsonObject> cashMovements,
                             String storeCode, String storeName) {
        Range range = new Range(request);
        Map<String, JsonObject> orderSummary = new LinkedHashMap<>();
        Map<String, JsonObject> operatingIncome = new LinkedHashMap<>();
        Map<String, JsonObject> refunds = new LinkedHashMap<>();
        Map<String, JsonObject> taxes = new LinkedHashMap<>();
        BigDecimal gross = BigDecimal.ZERO, cashSales = BigDecimal.ZERO, refundTotal = BigDecimal.ZERO;
        BigDecimal taxTotal = BigDecimal.ZERO, serviceFee = BigDecimal.ZERO, surcharge = BigDecimal.ZERO;
        BigDecimal nonRevenuePayments = BigDecimal.ZERO, nonCashTips = BigDecimal.ZERO;
        for (JsonObject order : orders.values()) {
            String status = text(order, "order_status");
            if (!storeCode.equals(text(order, "store_code")) || !("PAID".equals(status) || "REFUNDED".equals(status))
                    || !range.includes(text(order, "accounting_date"), closedAt(order))) continue;
            boolean refund = "REFUND".equals(text(order, "order_type"));
            boolean counted = false;
            for (JsonElement element : array(order, "payments")) {
                JsonObject payment = element.getAsJsonObject();
                if (!"SUCCESS".equals(text(payment, "status")) || text(payment, "voided_at") != null) continue;
                counted = true;
                BigDecimal amount = number(payment, payment.has("tendered_amount") && text(payment, "tendered_amount") != null
                        ? "tendered_amount" : "amount").subtract(number(payment, "change_amount"));
                String name = text(payment, "payment_method_name_snapshot");
                boolean revenue = !payment.has("is_revenue") || payment.get("is_revenue").getAsBoolean();
                gross = gross.add(amount);
                if ("CASH".equalsIgnoreCase(text(payment, "payment_method_type"))) cashSales = cashSales.add(amount);
                else nonCashTips = nonCashTips.add(number(payment, "tip_amount"));
                if (!revenue) nonRevenuePayments = nonRevenuePayments.add(amount);
                if (refund) {
                    refundTotal = refundTotal.add(amount);
                    add(refunds, "payment_method", name, amount, true);
                } else {
                    add(operatingIncome, "payment_method", name, amount, true).addProperty("non_revenue_payment", !revenue);
                }
            }
            if (!counted) continue;
            JsonObject totals = order.getAsJsonObject("totals");
            if (!refund) {
                JsonObject dining = order.has("dining") && order.get("dining").isJsonObject() ? order.getAsJsonObject("dining") : null;
                String serviceType = text(dining, "service_type_snapshot");
                add(orderSummary, "order_type", serviceType == null ? "Other" : serviceType,
                        number(totals, "final_total").subtract(number(totals, "tip_total")), true);
            }
            taxTotal = taxTotal.add(number(totals, "tax_total"));
            serviceFee = serviceFee.add(number(totals, "service_charge_total"));
            surcharge = surcharge.add(number(totals, "surcharge_total"));
            for (JsonElement element : array(order, "order_taxes")) {
                JsonObject tax = element.getAsJsonObject();
                String name = text(tax, "tax_name_snapshot");
                add(taxes, "name", name == null ? text(tax, "tax_code") : name, number(tax, "tax_amount"), false);
            }
        }
        BigDecimal cashIn = BigDecimal.ZERO, cashOut = BigDecimal.ZERO;
        int cashInCount = 0, cashOutCount = 0;
        for (JsonObject movement : cashMovements.values()) {
            if (!storeCode.equals(text(movement, "store_code"))
                    || !range.includes(text(movement, "accounting_date"), text(movement, "occurred_at"))) continue;
            if ("CASH_IN".equals(text(movement, "type"))) { cashIn = cashIn.add(number(movement, "amount")); cashInCount++; }
            else { cashOut = cashOut.add(number(movement, "amount")); cashOutCount++; }
        }

        JsonObject report = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("report_name", "Day End Report");
        header.addProperty("store_name", storeName);
        header.addProperty("store_code", storeCode);
        header.addProperty("from", range.from);
        header.addProperty("to", range.to);
        header.addProperty("station", "All");
        header.addProperty("cashier", "All");
        header.addProperty("print_date", OffsetDateTime.now().toString());
        header.addProperty("time_basis", range.accounting ? "Accounting Day" : "Actual Time");
        header.add("language", request.get("language"));
        header.add("output_format", request.get("output_format"));
        report.add("header", header);
        report.add("order_summary", json(orderSummary));
        report.add("operating_income", json(operatingIncome));
        report.add("refund", json(refunds));
        report.add("taxes", json(taxes));
        JsonObject tips = new JsonObject();
        tips.addProperty("non_cash_tips", nonCashTips);
        tips.addProperty("total_tips", nonCashTips);
        report.add("tips", tips);
        JsonObject cash = new JsonObject();
        cash.addProperty("cash_in_count", cashInCount);
        cash.addProperty("cash_in_amount", cashIn);
        cash.addProperty("cash_out_count", cashOutCount);
        cash.addProperty("cash_out_amount", cashOut);
        cash.addProperty("net_cash_movement", cashIn.subtract(cashOut));
        cash.addProperty("data_status", "AVAILABLE");
        report.add("cash_in_out", cash);
        JsonObject sales = new JsonObject();
        sales.addProperty("gross_sales", gross);
        sales.addProperty("refund", refundTotal);
        sales.addProperty("non_revenue_payments", nonRevenuePayments);
        sales.addProperty("excluded_service_fee", serviceFee);
        sales.addProperty("net_taxes", taxTotal);
        sales.addProperty("surcharge", surcharge);
        sales.addProperty("net_sales", gross.subtract(nonRevenuePayments).subtract(taxTotal).subtract(serviceFee));
        sales.addProperty("net_cash_in_cash_drawer", cashSales.add(cashIn).subtract(cashOut));
        report.add("sales_summary", sales);
        return report;
    }

    static JsonObject transactions(JsonObject request, Map<String, JsonObject> orders) {
        Range range = new Range(request);
        int page = request.has("page") ? request.get("page").getAsInt() : 1;
        int size = request.has("page_size") ? request.get("page_size").getAsInt() : 20;
        if (page < 1 || size < 1 || size > 200) throw new IllegalArgumentException("Invalid pagination");
        List<String> statuses = strings(request, "statuses");
        if (statuses.isEmpty()) statuses = List.of("PAID", "REFUNDED", "VOID", "CANCELLED");
        List<String> methodIds = strings(request, "payment_method_ids");
        List<String> methodNames = strings(request, "payment_method_names");
        String orderNo = text(request, "order_no");
        String tableName = text(request, "table_name");

        List<JsonObject> rows = new ArrayList<>();
        BigDecimal finalTotal = BigDecimal.ZERO, taxTotal = BigDecimal.ZERO, tipTotal = BigDecimal.ZERO, paid = BigDecimal.ZERO;
        for (JsonObject order : orders.values()) {
            JsonObject dining = order.has("dining") && order.get("dining").isJsonObject() ? order.getAsJsonObject("dining") : null;
            JsonObject totals = order.getAsJsonObject("totals");
            if (!statuses.contains(text(order, "order_status"))
                    || !range.includes(text(order, "accounting_date"), closedAt(order))
                    || (orderNo != null && !String.valueOf(text(order, "order_no")).contains(orderNo))
                    || (tableName != null && !tableName.equalsIgnoreCase(text(dining, "table_name_snapshot")))) continue;
            JsonArray payments = new JsonArray();
            boolean methodMatch = methodIds.isEmpty() && methodNames.isEmpty();
            BigDecimal orderPaid = BigDecimal.ZERO;
            for (JsonElement element : array(order, "payments")) {
                JsonObject payment = element.getAsJsonObject();
                if (!"SUCCESS".equals(text(payment, "status"))) continue;
                JsonObject row = new JsonObject();
                row.add("payment_method_id", payment.get("payment_method_id"));
                row.add("payment_method_name", payment.get("payment_method_name_snapshot"));
                row.add("amount", payment.get("amount"));
                row.add("tip_amount", payment.get("tip_amount"));
                row.add("paid_at", payment.get("paid_at"));
                payments.add(row);
                orderPaid = orderPaid.add(number(payment, "amount").subtract(number(payment, "change_amount")));
                methodMatch |= methodIds.contains(String.valueOf(text(payment, "payment_method_id")))
                        || methodNames.stream().anyMatch(n -> n.equalsIgnoreCase(String.valueOf(text(payment, "payment_method_name_snapshot"))));
            }
            if (!methodMatch) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"order_id", "order_no", "order_type", "order_status", "accounting_date",
                    "created_at", "closed_at"}) row.add(key, order.get(key));
            row.addProperty("table_name", text(dining, "table_name_snapshot"));
            row.addProperty("service_type", text(dining, "service_type_snapshot"));
            for (String key : new String[]{"items_subtotal", "discount_total", "tax_total", "service_charge_total",
                    "tip_total", "final_total"}) row.add(key, totals.get(key));
            row.add("payments", payments);
            row.addProperty("paid_amount", orderPaid);
            rows.add(row);
            finalTotal = finalTotal.add(number(totals, "final_total"));
            taxTotal = taxTotal.add(number(totals, "tax_total"));
            tipTotal = tipTotal.add(number(totals, "tip_total"));
            paid = paid.add(orderPaid);
        }
        rows.sort(Comparator.comparing((JsonObject row) -> String.valueOf(text(row, "closed_at"))).reversed());

        JsonObject data = new JsonObject();
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) pageRows.add(rows.get(i));
        data.add("rows", pageRows);
        JsonObject totals = new JsonObject();
        totals.addProperty("order_count", rows.size());
        totals.addProperty("final_total", finalTotal);
        totals.addProperty("tax_total", taxTotal);
        totals.addProperty("tip_total", tipTotal);
        totals.addProperty("paid_amount", paid);
        data.add("totals", totals);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", page);
        pagination.addProperty("page_size", size);
        pagination.addProperty("total_rows", rows.size());
        pagination.addProperty("total_pages", (rows.size() + size - 1) / size);
        data.add("pagination", pagination);
        return data;
    }

    /** When an order was settled: its last successful payment, else closed_at, else last_updated_at. */
    private static String closedAt(JsonObject order) {
        String last = null;
        for (JsonElement element : array(order, "payments")) {
            JsonObject payment = element.getAsJsonObject();
            String paidAt = text(payment, "paid_at");
            if ("SUCCESS".equals(text(payment, "status")) && paidAt != null
                    && (last == null || OffsetDateTime.parse(paidAt).isAfter(OffsetDateTime.parse(last)))) last = paidAt;
        }
        if (last != null) return last;
        return text(order, "closed_at") != null ? text(order, "closed_at") : text(order, "last_updated_at");
    }

    private static JsonObject add(Map<String, JsonObject> rows, String nameKey, String name, BigDecimal amount, boolean counted) {
        JsonObject row = rows.computeIfAbsent(name, ignored -> {
            JsonObject value = new JsonObject();
            value.addProperty(nameKey, name);
            if (counted) value.addProperty("count", 0);
            value.addProperty("amount", BigDecimal.ZERO);
            return value;
        });
        if (counted) row.addProperty("count", row.get("count").getAsInt() + 1);
        row.addProperty("amount", row.get("amount").getAsBigDecimal().add(amount));
        return row;
    }

    private static JsonArray json(Map<String, JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.values().forEach(array::add);
        return array;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static BigDecimal number(JsonObject object, String key) {
        return text(object, key) == null ? BigDecimal.ZERO : object.get(key).getAsBigDecimal();
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : array(object, key)) {
            if (!element.isJsonNull()) values.add("statuses".equals(key)
                    ? element.getAsString().toUpperCase(Locale.ROOT) : element.getAsString());
        }
        return values;
    }
}
