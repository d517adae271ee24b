/*
 * Drives the order lifecycle end to end against a running main POS. Each test starts its own
 * MainPos with optional settings changes and creates orders from the catalog helpers. It then
 * edits, sends, pays, splits, refunds, prints and uploads them over the HTTP API, checking the
 * returned totals and statuses. Request bodies are built with pos.body from the latest order
 * returned, so each test carries the order forward from one answer to the next. The expected
 * amounts fit a 12.50 burger, a 3.25 cola and 13% tax rounded per line, so a burger alone totals
 * 14.13 and both together 17.80.
 */
package com.mirafen.pos;

import static com.mirafen.pos.host.MainPos.amount;
import static com.mirafen.pos.host.MainPos.burger;
import static com.mirafen.pos.host.MainPos.cola;
import static com.mirafen.pos.host.MainPos.combo;
import static com.mirafen.pos.host.MainPos.comboChild;
import static com.mirafen.pos.host.MainPos.id;
import static com.mirafen.pos.host.MainPos.item;
import static com.mirafen.pos.host.MainPos.json;
import static com.mirafen.pos.host.MainPos.payment;
import static com.mirafen.pos.host.MainPos.revision;
import static com.mirafen.pos.host.MainPos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.host.Activations;
import com.mirafen.pos.host.MainPos;
import com.mirafen.pos.host.Worker;
import com.mirafen.pos.order.persistence.entity.OrderSyncOutboxEntity;
import com.mirafen.pos.order.sync.OrderUploadValidator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.UUID;

/**
 * The order jobs as the JS UI and secondaries run them: through the main's HTTP API on loopback with a staff
 * session, behind a verified licence, on a store synced from the enterprise stand-in (host/MainPos).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Each test sets this with its own settings; it stays null if MainPos.start fails, which
     * tearDown allows for.
     */
    private MainPos pos;

    @After
    public void tearDown() {
        // Stops the main after every test, so each test runs only against the main it started
        // itself.
        if (pos != null) pos.stop();
    }

    /** O1: catalog prices, a priced modifier, a combo with its children, HST and a 10% service charge; then get. */
    @Test
    public void o1_createAndGet() throws Exception {
        // Turns on the service charge in the store settings before the main starts; the totals
        // below show it as 10% of the items subtotal.
        pos = MainPos.start(settings -> serviceCharge(settings).addProperty("status", true));
        JsonObject order = pos.create(burger("b1", "13.50", "[{'optionId':'32','groupId':'31'}]"), combo("c1"),
                comboChild("c1", "c1a", "21", "61", "71"), comboChild("c1", "c1b", "22", "62", "72"));
        // Four lines: the burger, the combo and its two children, each child kept as an item of
        // its own.
        assertEquals(4, order.getAsJsonArray("items").size());
        assertEquals("Cheddar", item(order, "b1").getAsJsonArray("modifier_snapshot").get(0).getAsJsonObject()
                .get("label").getAsString());
        // A combo child carries a combo object whose id is the last value passed to comboChild.
        assertEquals("71", item(order, "c1a").getAsJsonObject("combo").get("id").getAsString());
        // 27.50 taxed at 13% is 3.575, rounded to 3.58; the service charge is 10% of 27.50, or
        // 2.75; the final 27.50 + 3.58 + 2.75 = 33.83 shows the service charge is not taxed.
        amount("27.50", order, "items_subtotal");
        amount("3.58", order, "tax_total");
        amount("2.75", order, "service_charge_total");
        amount("33.83", order, "final_total");
        assertEquals("HST", order.getAsJsonArray("order_taxes").get(0).getAsJsonObject().get("tax_code").getAsString());

        // Reading the order back by id must give the same order number and final total as the
        // create answer.
        JsonObject read = pos.answered(200, pos.get("/orders/" + id(order)));
        assertEquals(order.get("order_no"), read.get("order_no"));
        assertEquals(order.get("final_total"), read.get("final_total"));
    }

    /**
     * O2: draft replace, price override and item discount, order discount, open service charge, type, tax exemption,
     * then the order discount template chosen with its type in long form.
     */
    @Test
    public void o2_editOrder() throws Exception {
        // The service charge is on with an open price, so an amount can be entered, and tax
        // exemption is allowed.
        pos = MainPos.start(settings -> {
            serviceCharge(settings).addProperty("status", true);
            serviceCharge(settings).addProperty("openPrice", true);
            settings.addProperty("taxExemptEnable", 1);
        });
        JsonObject order = pos.create(burger("b1"));
        // The draft body keeps the order's fields but empties the items and then adds two fresh
        // lines, so the PUT replaces the whole item list: 12.50 + 3.25 = 15.75.
        JsonObject draft = pos.body(order, "'order_note':'no onions','items':[]");
        draft.getAsJsonArray("items").add(burger("b1"));
        draft.getAsJsonArray("items").add(cola("b2"));
        order = pos.answered(200, pos.put("/orders/" + id(order) + "/draft", draft));
        amount("15.75", order, "items_subtotal");

        // The cola's unit price is overridden to 3.00; the burger then takes 10% off its 12.50,
        // which is 1.25.
        order = pos.act(order, "/items/adjust", "'client_line_id':'b2','price_override_unit_price':3.00");
        order = pos.act(order, "/items/adjust", "'client_line_id':'b1','item_discount_type':'PERCENT',"
                + "'item_discount_value':10,'item_discount_template_id':1");
        amount("1.25", item(order, "b1"), "item_discount_amount");
        // A fixed 2.00 off the whole order is shared over the lines by their net amounts, as the
        // tax check below works out.
        order = pos.act(order, "/discount", "'order_discount_type':'FIXED','order_discount_value':2.00");
        amount("2.00", order, "order_discount_amount");
        // With openPrice set, the entered 5.00 is used as the charge instead of the 10% rate.
        order = pos.act(order, "/service-charge", "'service_charge_amount':5.00");
        amount("5.00", order, "service_charge_entered_amount");
        // The same change sent with the session pos.login gives for 0420 is refused with 403, and
        // the header names pos.price.change as the permission that session lacks.
        HttpURLConnection unpriced = StaffAndCatalogJobsTest.send("/orders/" + id(order) + "/service-charge",
                pos.body(order, "'service_charge_amount':9.00").toString(), "x-staff-session", pos.login("0420"));
        assertEquals(403, unpriced.getResponseCode());
        assertEquals("pos.price.change", unpriced.getHeaderField("X-Required-Permission"));
        order = pos.act(order, "/service-type", "'service_type':'FOODCOURT_TOGO'");
        assertEquals("FOODCOURT_TOGO", order.get("service_type_snapshot").getAsString());
        // 11.25 and 3.00 less their shares of the 2.00 order discount (1.58, 0.42), taxed per line.
        amount("1.60", order, "tax_total");
        order = pos.act(order, "/tax-exemption", "'is_tax_exempt':true,'tax_exempt_reason':'Diplomat'");
        assertTrue(order.get("is_tax_exempt").getAsBoolean());
        // Once exempt, tax drops to zero and the total is 15.50 of items less the 1.25 and 2.00
        // discounts plus the 5.00 service charge, or 17.25.
        amount("0.00", order, "tax_total");
        amount("17.25", order, "final_total");
        assertEquals("no onions", order.get("order_note").getAsString());
        // The long form FIXED AMOUNT with a template id is accepted and replaces the earlier 2.00
        // discount with 5.00.
        order = pos.act(order, "/discount", "'order_discount_type':'FIXED AMOUNT','order_discount_value':5,"
                + "'order_discount_template_id':2");
        amount("5.00", order, "order_discount_amount");
    }

    /** O3: send and manual K, unsend, void a sent item, then a hold whose kitchen send is delayed runs when due. */
    @Test
    public void o3_kitchen() throws Exception {
        pos = MainPos.start(null);
        JsonObject order = pos.create(burger("b1"), cola("b2"));
        // Only b1 goes to the kitchen, and the send queues a KITCHEN_PRINT job under the order id.
        order = pos.act(order, "/kitchen/send", "'client_line_ids':['b1']");
        assertEquals("K", item(order, "b1").get("kitchen_status").getAsString());
        assertTrue(pos.workTypes(id(order)).contains("KITCHEN_PRINT"));
        // b2 is marked MANUAL_K and then unsent back to NEW, so it is still unsent for the delayed
        // send below.
        order = pos.act(order, "/kitchen/manual-k", "'client_line_ids':['b2']");
        assertEquals("MANUAL_K", item(order, "b2").get("kitchen_status").getAsString());
        order = pos.act(order, "/kitchen/unsend", "'client_line_ids':['b2']");
        assertEquals("NEW", item(order, "b2").get("kitchen_status").getAsString());
        // Voiding the sent burger takes it out of the subtotal, leaving the 3.25 cola.
        order = pos.act(order, "/items/void", "'client_line_ids':['b1'],'void_reason':'Dropped'");
        assertEquals("VOID", item(order, "b1").get("item_status").getAsString());
        amount("3.25", order, "items_subtotal");

        // Holding with a send time one second ahead keeps the order on HOLD and b2 unsent until
        // that time passes.
        order = pos.act(order, "/hold", "'delay_send_at':'" + OffsetDateTime.now().plusSeconds(1) + "'");
        assertEquals("HOLD", order.get("order_status").getAsString());
        assertEquals("NEW", item(order, "b2").get("kitchen_status").getAsString());
        String path = "/orders/" + id(order);
        // Polls the order until the delayed send has marked b2 K, giving up after the limit passed
        // to waitFor.
        waitFor("the delayed kitchen send", () -> "K".equals(item(pos.get(path).getAsJsonObject("order"), "b2")
                .get("kitchen_status").getAsString()), 30);
    }

    /** O4: hold and resume; a paid order's recall preview and recall; void; cancel of an unsent order. */
    @Test
    public void o4_holdRecallVoidCancel() throws Exception {
        pos = MainPos.start(null);
        // An order can be held straight after it is created and then resumed to OPEN.
        JsonObject order = pos.act(pos.create(burger("b1")), "/hold", "");
        assertEquals("HOLD", order.get("order_status").getAsString());
        order = pos.act(order, "/resume", "");
        assertEquals("OPEN", order.get("order_status").getAsString());
        // 20.00 with method 1 covers the 14.13 burger, so the order is PAID.
        order = pos.pay(order, "1", "20.00", "");
        assertEquals("PAID", order.get("order_status").getAsString());

        // Uses post rather than answered, so the preview's body is printed if the status check
        // fails.
        JsonObject preview = pos.post("/orders/" + id(order) + "/recall/preview", json("{}"));
        assertEquals(preview.toString(), 200, pos.status);
        assertTrue(preview.toString(), preview.get("recall_available").getAsBoolean());
        // The cash to hand back is the 14.13 order total, not the 20.00 tendered, since 5.87
        // already went back as change.
        amount("14.13", preview, "cash_to_return");
        order = pos.act(order, "/recall", "'recall_reason':'Wrong table'");
        assertEquals("OPEN", order.get("order_status").getAsString());
        // The recall queues a CASH_DRAWER_OPEN job for the order.
        assertTrue(pos.workTypes(id(order)).contains("CASH_DRAWER_OPEN"));
        order = pos.act(order, "/void", "'void_reason':'Customer left'");
        assertEquals("VOID", order.get("order_status").getAsString());

        // A new order that was never sent is cancelled rather than voided and ends CANCELLED.
        JsonObject other = pos.create(cola("c1"));
        assertEquals("CANCELLED", pos.act(other, "/cancel", "'void_reason':'Mistake'").get("order_status").getAsString());
    }

    /** O5: split-order EVEN (preview saves nothing), AMOUNT and ITEM; split an item, preview it, and undo it. */
    @Test
    public void o5_split() throws Exception {
        pos = MainPos.start(null);
        JsonObject even = pos.act(pos.create(burger("b1"), cola("b2")), "/kitchen/manual-k", "");
        // The preview answers with two bills, yet the order's revision is unchanged afterwards,
        // which shows the preview saved nothing.
        JsonObject preview = pos.post("/orders/" + id(even) + "/split-order/preview",
                pos.body(even, "'method':'EVEN','bill_count':2"));
        assertEquals(preview.toString(), 200, pos.status);
        assertEquals(2, preview.getAsJsonArray("orders").size());
        assertEquals(revision(even), revision(pos.get("/orders/" + id(even)).getAsJsonObject("order")));
        // 17.80 in two bills.
        JsonArray bills = splitOrder(even, "'method':'EVEN','bill_count':2");
        amount("8.90", bills.get(0).getAsJsonObject(), "final_total");
        amount("8.90", bills.get(1).getAsJsonObject(), "final_total");

        JsonObject byAmount = pos.act(pos.create(burger("b1"), cola("b2")), "/kitchen/manual-k", "");
        // The given amounts 10.00 and 7.80 add up to the 17.80 total and become the bills' totals.
        bills = splitOrder(byAmount, "'method':'AMOUNT','amounts':[10.00,7.80]");
        amount("10.00", bills.get(0).getAsJsonObject(), "final_total");
        amount("7.80", bills.get(1).getAsJsonObject(), "final_total");

        JsonObject byItem = pos.act(pos.create(burger("b1"), cola("b2")), "/kitchen/manual-k", "");
        // assignments maps each line id to a bill index: the burger bill is 12.50 with tax, or
        // 14.13, and the cola bill is 3.25 with tax, or 3.67.
        bills = splitOrder(byItem, "'method':'ITEM','bill_count':2,'assignments':{'b1':0,'b2':1}");
        amount("14.13", bills.get(0).getAsJsonObject(), "final_total");
        amount("3.67", bills.get(1).getAsJsonObject(), "final_total");

        JsonObject order = pos.create(burger("b1"));
        // Splitting one burger into two portions previews two lines, and doing it turns the one
        // line into two.
        JsonObject portions = pos.answered(200, pos.post("/orders/" + id(order) + "/items/split/preview",
                pos.body(order, "'client_line_id':'b1','portions':2")));
        assertEquals(2, portions.getAsJsonArray("items").size());
        order = pos.act(order, "/items/split", "'client_line_id':'b1','portions':2");
        JsonArray lines = order.getAsJsonArray("items");
        assertEquals(2, lines.size());
        // Each portion shows 12.50 / 2 = 6.25, while the order total stays 14.13.
        amount("6.25", lines.get(0).getAsJsonObject(), "split_display_total");
        amount("14.13", order, "final_total");
        // The second portion's line id is generated, so it is read back before the undo; the undo
        // leaves one line with the original id b1.
        String portion = lines.get(1).getAsJsonObject().get("client_line_id").getAsString();
        order = pos.act(order, "/items/split/undo", "'client_line_id':'" + portion + "'");
        assertEquals(1, order.getAsJsonArray("items").size());
        assertEquals("b1", order.getAsJsonArray("items").get(0).getAsJsonObject().get("client_line_id").getAsString());
    }

    /**
     * O6: a part payment voided; cash that settles rounds to 0.05 and gives change; an overpaid non-cash tender
     * needs the warning acknowledged and keeps the excess as a tip.
     */
    @Test
    public void o6_payment() throws Exception {
        // Cash rounding is on, and the overpayment warning is set at 10%.
        pos = MainPos.start(settings -> {
            settings.addProperty("roundCashAmount", 1);
            settings.addProperty("overPaymentWarningPercent", 10);
        });
        // 10.00 falls short of 14.13, so the order stays OPEN with a part payment.
        JsonObject order = pos.pay(pos.create(burger("b1")), "1", "10.00", "");
        assertEquals("OPEN", order.get("order_status").getAsString());
        String paymentId = order.getAsJsonArray("payments").get(0).getAsJsonObject().get("payment_id").getAsString();
        // Voiding that cash payment leaves it VOIDED, so the next 20.00 has to cover the whole
        // total.
        order = pos.act(order, "/payment/void-cash", "'payment_id':'" + paymentId + "'");
        assertEquals("VOIDED", order.getAsJsonArray("payments").get(0).getAsJsonObject().get("payment_status").getAsString());
        order = pos.pay(order, "1", "20.00", "");
        assertEquals("PAID", order.get("order_status").getAsString());
        // Cash rounds 14.13 to the nearest 0.05, which is 14.15, a rounding of 0.02, so 20.00
        // gives 5.85 change.
        amount("0.02", order, "cash_rounding_amount");
        amount("5.85", order, "change_total");
        // A settled cash payment queues both a receipt print and a drawer open.
        assertTrue(pos.workTypes(id(order)).containsAll(List.of("RECEIPT_PRINT", "CASH_DRAWER_OPEN")));

        JsonObject other = pos.create(burger("b1"));
        // Tender 3 is not rounded: 20.00 on 14.13 is 5.87 over, about 42%, past the 10% warning,
        // so without the acknowledgement it is refused with 400.
        JsonObject refused = pos.post("/orders/" + id(other) + "/payment/complete", pos.body(other, payment("3", "20.00")));
        assertEquals(refused.toString(), 400, pos.status);
        assertTrue(refused.get("message").getAsString().contains("overpayment"));
        other = pos.pay(other, "3", "20.00", ",'overpayment_warning_acknowledged':true");
        JsonObject tip = other.getAsJsonArray("payments").get(0).getAsJsonObject();
        // Once acknowledged, the 5.87 excess is kept on the payment as a tip with source
        // OVERPAYMENT.
        amount("5.87", tip, "tip_amount");
        assertEquals("OVERPAYMENT", tip.get("tip_source").getAsString());
    }

    /** O7: refund quote; a refund session (open, cash leg, finish) for one line; the rest recorded as an external refund. */
    @Test
    public void o7_refunds() throws Exception {
        pos = MainPos.start(null);
        // The sale is paid exactly: 14.13 for the burger and 3.67 for the cola.
        JsonObject sale = pos.pay(pos.create(burger("b1"), cola("b2")), "1", "17.80", "");
        String saleId = id(sale);
        // Quoting one burger returns its taxed price.
        JsonObject quote = pos.post("/orders/" + saleId + "/refund/quote", pos.body(sale, "'item_quantities':{'b1':1}"));
        assertEquals(quote.toString(), 200, pos.status);
        amount("14.13", quote, "amount");

        String session = openRefund(pos, sale, "'item_quantities':{'b1':1}");
        // One cash leg covers the whole 14.13 and is sent as version 1 of the new session.
        JsonObject leg = refundLeg(pos, saleId, session, 1, "14.13");
        assertEquals(leg.toString(), 200, pos.status);
        // Finishing names the session and the version the leg answer returned; the result is a
        // separate REFUND order with a negative total.
        JsonObject refund = pos.answered(200, pos.post("/orders/" + saleId + "/refund/session/finish", json(
                "{'session_id':'" + session + "','version':" + leg.get("version").getAsLong() + ",'device_id':'"
                + pos.deviceId + "','reason':'Cold'}")));
        assertEquals("REFUND", refund.get("order_type").getAsString());
        amount("-14.13", refund, "final_total");

        // The sale is read again, so the external refund's body is built from the sale as it
        // stands after the first refund.
        sale = pos.get("/orders/" + saleId).getAsJsonObject("order");
        // With no item quantities given, the external refund covers what is left, the cola's 3.67,
        // and points back at the sale.
        JsonObject external = pos.answered(200, pos.post("/orders/" + saleId + "/refund", pos.body(sale,
                "'payment_method_id':'1','externally_completed':true,'reason':'Spilled','external_reference':'EXT-1'")));
        assertEquals(saleId, external.get("original_order_id").getAsString());
        amount("-3.67", external, "final_total");
    }

    /** O8: the status list, search by order number, by dates with paging, and the device's recoverable orders. */
    @Test
    public void o8_listAndSearch() throws Exception {
        pos = MainPos.start(null);
        JsonObject first = pos.create(burger("b1"));
        pos.create(cola("c1"));
        // Both new orders are OPEN and are listed.
        assertEquals(2, pos.get("/orders?status=OPEN").getAsJsonArray("orders").size());
        // A search by order number matches exactly one order, the first.
        JsonObject byNumber = pos.get("/orders?order_no=" + first.get("order_no").getAsString());
        assertEquals(byNumber.toString(), 1, byNumber.get("total").getAsInt());
        assertEquals(id(first), id(byNumber.getAsJsonArray("orders").get(0).getAsJsonObject()));
        // A + in a query string is read as a space, so the offset's sign is sent as %2B; a UTC
        // time prints with Z and needs no change.
        String from = OffsetDateTime.now().minusHours(1).toString().replace("+", "%2B");
        String to = OffsetDateTime.now().plusHours(1).toString().replace("+", "%2B");
        // With two orders in the window and one per page, page 2 holds one of 2 orders over 2
        // pages, and the answer also carries the current accounting date.
        JsonObject page = pos.get("/orders?start_at=" + from + "&end_at=" + to + "&page=2&page_size=1");
        assertEquals(page.toString(), 2, page.get("total").getAsInt());
        assertEquals(2, page.get("total_pages").getAsInt());
        assertEquals(1, page.getAsJsonArray("orders").size());
        assertNotNull(page.get("current_accounting_date"));
        // Both open orders made on this device are recoverable by its id.
        assertEquals(2, pos.get("/orders/recoverable?device_id=" + pos.deviceId).getAsJsonArray("orders").size());
    }

    /** O10: an order sent to the kitchen shows on the pickup board; ready, then cleared off it. */
    @Test
    public void o10_pickupBoard() throws Exception {
        pos = MainPos.start(null);
        // Sending the order to the kitchen puts it on the pickup board as PREPARING.
        JsonObject order = pos.act(pos.create(burger("b1")), "/kitchen/send", "");
        JsonArray tickets = pos.get("/pickup/board").getAsJsonArray("tickets");
        assertEquals(1, tickets.size());
        assertEquals("PREPARING", tickets.get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("READY", pos.post("/pickup/" + id(order) + "/ready", json("{}")).get("pickup_status").getAsString());
        assertEquals("READY", pos.get("/pickup/board").getAsJsonArray("tickets").get(0).getAsJsonObject()
                .get("status").getAsString());
        // Clearing marks the order PICKED_UP and takes it off the board.
        assertEquals("PICKED_UP", pos.post("/pickup/" + id(order) + "/clear", json("{}")).get("pickup_status").getAsString());
        assertEquals(0, pos.get("/pickup/board").getAsJsonArray("tickets").size());
    }

    /**
     * R1: each print request queues the work the print queue prints for this (restaurant) order, a reprint as the
     * receipt print; kinds it cannot print (a summary outside food court, a kitchen print) are refused, nothing queued.
     */
    @Test
    public void r1_printRequestsQueueWork() throws Exception {
        pos = MainPos.start(null);
        JsonObject order = pos.act(pos.create(burger("b1")), "/kitchen/send", "");
        // Each row pairs a print_kind with the work type expected in the queue, or with null where
        // the request must be refused.
        String[][] kinds = {{"RECEIPT", "RECEIPT_PRINT"}, {"REPRINT", "RECEIPT_PRINT"}, {"LABEL", "LABEL_PRINT"},
                {"RESEND", "KITCHEN_RESEND_PRINT"}, {"SUMMARY", null}, {"KITCHEN", null}};
        for (String[] kind : kinds) {
            // Only RESEND names a line, b1, which was already sent; the other kinds pass null.
            JsonObject print = pos.body(order, "'print_kind':'" + kind[0] + "','client_line_ids':"
                    + ("RESEND".equals(kind[0]) ? "['b1']" : "null"));
            JsonObject answer = pos.post("/orders/" + id(order) + "/print", print);
            // Queued work is looked up by the request's own request_id, so each kind is checked
            // apart from the others.
            List<String> queued = pos.workTypes(print.get("request_id").getAsString());
            if (kind[1] == null) {
                pos.answered(400, answer);
                assertTrue(kind[0], queued.isEmpty());
            } else {
                // Each accepted answer replaces order, so the next request body is built from the
                // latest order.
                order = pos.answered(200, answer);
                assertTrue(kind[0], queued.contains(kind[1]));
            }
        }
    }

    /**
     * O9: the documents frozen for upload (a paid combo order with a modifier, its refund, a voided order, split
     * bills) pass the upload contract and reach the enterprise as frozen.
     */
    @Test
    public void o9_upload() throws Exception {
        pos = MainPos.start(null);
        JsonObject sale = pos.pay(pos.create(burger("b1", "13.50", "[{'optionId':'32','groupId':'31'}]"), combo("c1"),
                comboChild("c1", "c1a", "21", "61", "71"), comboChild("c1", "c1b", "22", "62", "72")), "1", "35.00", "");
        JsonObject refund = pos.answered(200, pos.post("/orders/" + id(sale) + "/refund", pos.body(sale,
                "'payment_method_id':'1','externally_completed':true,'reason':'Cold','external_reference':'EXT-1'")));
        // A voided order and the two bills of an even split complete the five documents checked
        // below.
        JsonObject voided = pos.act(pos.create(cola("v1")), "/void", "'void_reason':'Mistake'");
        JsonObject open = pos.act(pos.create(burger("b1"), cola("b2")), "/kitchen/manual-k", "");
        JsonArray bills = splitOrder(open, "'method':'EVEN','bill_count':2");
        for (JsonObject order : List.of(sale, refund, voided, bills.get(0).getAsJsonObject(), bills.get(1).getAsJsonObject())) {
            String orderId = id(order);
            // Waits until the enterprise holds the order, failing at once if the outbox state
            // becomes NEEDS_SUPPORT, with the outbox's last error as the message.
            waitFor("the upload of " + orderId, () -> {
                OrderSyncOutboxEntity outbox = Worker.call(() -> pos.db().orderDao().getOutbox(orderId));
                assertNotEquals(outbox.lastError, "NEEDS_SUPPORT", outbox.state);
                return pos.enterprise.orders().containsKey(orderId);
            }, 90);
            // The payload frozen in the outbox must pass OrderUploadValidator and must equal the
            // JSON the enterprise received.
            OrderSyncOutboxEntity outbox = Worker.call(() -> pos.db().orderDao().getOutbox(orderId));
            JsonObject frozen = JsonParser.parseString(outbox.payloadJson).getAsJsonObject();
            OrderUploadValidator.validate(frozen);
            assertEquals(frozen, pos.enterprise.orders().get(orderId));
        }
    }

    /** A2: a read-only licence refuses order writes (create and draft replace) with 4031; reads go on. */
    @Test
    public void a2_readOnlyLicenceRefusesOrderWrites() throws Exception {
        pos = MainPos.start(null);
        JsonObject order = pos.create(burger("b1"));
        // Moves the licence end one day into the past with no grace, which the licence rules treat
        // as expired and read-only.
        new ActivationStateStore(pos.app).updateLicenseWindow(
                Activations.utc(System.currentTimeMillis() - 86_400_000L), null, null);
        // Both create and draft replace answer HTTP 403 with code 4031, while reading the order
        // still answers 200.
        assertEquals(4031, pos.post("/orders", pos.newOrder(burger("b1"))).get("code").getAsInt());
        assertEquals(403, pos.status);
        assertEquals(4031, pos.put("/orders/" + id(order) + "/draft", pos.body(order, "'items':[]")).get("code").getAsInt());
        pos.answered(200, pos.get("/orders/" + id(order)));
    }

    // ---- Helpers (the refund ones shared with OrderRulesTest) ----

    static JsonObject serviceCharge(JsonObject settings) {
        // Needs settings.payment.serviceCharge to exist; Gson returns null for a missing member,
        // so the chained call throws.
        return settings.getAsJsonObject("payment").getAsJsonObject("serviceCharge");
    }

    private JsonArray splitOrder(JsonObject order, String fields) throws Exception {
        // Splits the order and returns the resulting bills, failing with the answer's text unless
        // the status is 200.
        JsonObject answer = pos.post("/orders/" + id(order) + "/split-order", pos.body(order, fields));
        assertEquals(answer.toString(), 200, pos.status);
        return answer.getAsJsonArray("orders");
    }

    /** Authorizes the refund (GET of the session state) and opens a session; its id. */
    static String openRefund(MainPos pos, JsonObject sale, String selection) throws Exception {
        pos.get("/orders/" + id(sale) + "/refund/session");
        assertEquals(200, pos.status);
        JsonObject session = pos.post("/orders/" + id(sale) + "/refund/session/open", pos.body(sale, selection));
        assertEquals(session.toString(), 200, pos.status);
        // The open answer names the id sessionId, in camel case, unlike the snake-case fields
        // elsewhere.
        return session.get("sessionId").getAsString();
    }

    static JsonObject refundLeg(MainPos pos, String saleId, String session, long version, String amount)
            throws Exception {
        // Each leg gets a fresh random leg_id, so every call adds a new leg; the amount goes in as
        // a bare JSON number and the payment method is always 1.
        return pos.post("/orders/" + saleId + "/refund/session/leg", json("{'session_id':'" + session + "','version':"
                + version + ",'leg_id':'" + UUID.randomUUID() + "','payment_method_id':'1','amount':" + amount + "}"));
    }
}
