package com.mirafen.pos;

import static com.mirafen.pos.host.MainPos.amount;
import static com.mirafen.pos.host.MainPos.burger;
import static com.mirafen.pos.host.MainPos.cola;
import static com.mirafen.pos.host.MainPos.id;
import static com.mirafen.pos.host.MainPos.json;
import static com.mirafen.pos.host.MainPos.payment;
import static com.mirafen.pos.host.MainPos.revision;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirafen.pos.host.MainPos;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/**
 * The rules the order jobs rest on, through the main's HTTP API as in OrderJobsTest, where a fault would not
 * already fail a job test: Burger 12.50 + HST = 14.13, Cola Large 3.25 + HST = 3.67.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    private MainPos pos;

    @After
    public void tearDown() {
        if (pos != null) pos.stop();
    }

    /** A service charge for dine-in only goes when the order changes to a take-out type, in that request. */
    @Test
    public void serviceTypeChangeRepricesTheServiceCharge() throws Exception {
        pos = MainPos.start(settings -> {
            OrderJobsTest.serviceCharge(settings).addProperty("status", true);
            OrderJobsTest.serviceCharge(settings).addProperty("applyToTableType", "DINE_IN");
        });
        JsonObject order = pos.create(burger("b1"));
        amount("1.25", order, "service_charge_total");
        order = pos.act(order, "/service-type", "'service_type':'FOODCOURT_TOGO'");
        amount("0.00", order, "service_charge_total");
        amount("14.13", order, "final_total");
    }

    /**
     * Cash rounds once, on the tender that settles (up or down to 0.05); a tender before the last may not exceed
     * what is owed; an overpayment within the warning percentage is a tip without asking; a method's surcharge is
     * taken on top of the part it pays.
     */
    @Test
    public void paymentRoundingChangeOverpaymentAndSurcharge() throws Exception {
        pos = MainPos.start(settings -> {
            settings.addProperty("roundCashAmount", 1);
            settings.addProperty("overPaymentWarningPercent", 10);
            settings.getAsJsonArray("paymentMethods").add(json("{'id':4,'paymentName1':'Voucher','paymentName2':"
                    + "'Voucher','paymentType':'OTHER','paymentGateway':0,'sortOrder':4,'status':1,'nonRevenue':0,"
                    + "'noChange':1,'kioskAvailable':0,'surchargeRate':3}"));
        });
        JsonObject order = pos.pay(pos.create(burger("b1")), "1", "10.00", "");
        amount("0.00", order, "cash_rounding_amount");
        order = pos.pay(order, "1", "5.00", "");
        assertEquals("PAID", order.get("order_status").getAsString());
        amount("0.02", order, "cash_rounding_amount");
        amount("14.15", order, "final_total");
        amount("0.85", order, "change_total");
        amount("14.15", order, "amount_collected");

        JsonObject down = pos.pay(pos.create(cola("c1")), "1", "5.00", "");
        amount("-0.02", down, "cash_rounding_amount");
        amount("1.35", down, "change_total");

        JsonObject split = pos.create(burger("b1"));
        pos.post("/orders/" + id(split) + "/payment/complete", pos.body(split,
                "'payments':[{'payment_method_id':'1','tendered_amount':20.00},{'payment_method_id':'1','tendered_amount':1.00}]"));
        assertEquals(400, pos.status);

        JsonObject tipped = pos.pay(split, "3", "15.00", "");
        amount("0.87", tipped.getAsJsonArray("payments").get(0).getAsJsonObject(), "tip_amount");
        amount("0.00", tipped, "change_total");

        JsonObject surcharged = pos.pay(pos.create(cola("c1")), "4", "3.78", "");
        assertEquals("PAID", surcharged.get("order_status").getAsString());
        amount("0.11", surcharged, "surcharge_total");
        amount("3.67", surcharged.getAsJsonArray("payments").get(0).getAsJsonObject(), "applied_amount");
        pos.post("/orders/" + id(surcharged) + "/payment/complete", pos.body(surcharged, payment("1", "1.00")));
        assertEquals(400, pos.status);
    }

    /**
     * Bills share the order to the cent (EVEN in three: 5.94 + 5.93 + 5.93, taxes too); AMOUNT bills must add up to
     * the order; an order with items not yet sent is not split.
     */
    @Test
    public void splitAllocation() throws Exception {
        pos = MainPos.start(null);
        JsonObject order = pos.act(pos.create(burger("b1"), cola("b2")), "/kitchen/manual-k", "");
        JsonObject answer = pos.post("/orders/" + id(order) + "/split-order", pos.body(order, "'method':'EVEN','bill_count':3"));
        assertEquals(answer.toString(), 200, pos.status);
        BigDecimal total = BigDecimal.ZERO, tax = BigDecimal.ZERO;
        for (JsonElement bill : answer.getAsJsonArray("orders")) {
            BigDecimal billTotal = bill.getAsJsonObject().get("final_total").getAsBigDecimal();
            assertTrue(billTotal.toString(), billTotal.compareTo(new BigDecimal("5.93")) >= 0
                    && billTotal.compareTo(new BigDecimal("5.94")) <= 0);
            total = total.add(billTotal);
            tax = tax.add(bill.getAsJsonObject().get("tax_total").getAsBigDecimal());
        }
        assertEquals(0, new BigDecimal("17.80").compareTo(total));
        assertEquals(0, new BigDecimal("2.05").compareTo(tax));

        JsonObject other = pos.act(pos.create(burger("b1"), cola("b2")), "/kitchen/manual-k", "");
        pos.post("/orders/" + id(other) + "/split-order", pos.body(other, "'method':'AMOUNT','amounts':[10.00,5.00]"));
        assertEquals(400, pos.status);
        JsonObject unsent = pos.create(burger("b1"), cola("b2"));
        pos.post("/orders/" + id(unsent) + "/split-order/preview", pos.body(unsent, "'method':'EVEN','bill_count':2"));
        assertEquals(400, pos.status);
    }

    /**
     * No more of a line is refunded than was sold, less what was refunded before; a refund payment stays within
     * what remains; a refund session finishes only when its payments cover it.
     */
    @Test
    public void refundLimits() throws Exception {
        pos = MainPos.start(null);
        JsonObject sale = pos.pay(pos.create(burger("b1"), cola("b2")), "1", "17.80", "");
        pos.post("/orders/" + id(sale) + "/refund/quote", pos.body(sale, "'item_quantities':{'b1':2}"));
        assertEquals(400, pos.status);

        String session = OrderJobsTest.openRefund(pos, sale, "'item_quantities':{'b1':1}");
        OrderJobsTest.refundLeg(pos, id(sale), session, 1, "14.14");
        assertEquals(400, pos.status);
        pos.post("/orders/" + id(sale) + "/refund/session/finish", json("{'session_id':'" + session + "','version':1}"));
        assertEquals(400, pos.status);
        JsonObject leg = OrderJobsTest.refundLeg(pos, id(sale), session, 1, "14.13");
        pos.answered(200, pos.post("/orders/" + id(sale) + "/refund/session/finish", json("{'session_id':'" + session
                + "','version':" + leg.get("version").getAsLong() + ",'device_id':'" + pos.deviceId + "'}")));

        JsonObject state = pos.get("/orders/" + id(sale) + "/refund/session");
        assertEquals(0, state.getAsJsonObject("remaining").get("b1").getAsBigDecimal().signum());
        sale = pos.get("/orders/" + id(sale)).getAsJsonObject("order");
        pos.post("/orders/" + id(sale) + "/refund/quote", pos.body(sale, "'item_quantities':{'b1':1}"));
        assertEquals(400, pos.status);
        amount("3.67", pos.post("/orders/" + id(sale) + "/refund/quote", pos.body(sale, "'item_quantities':{'b2':1}")),
                "amount");
    }

    /**
     * A change made on a stale revision is refused with 409 and the order as stored; a request id sent again
     * replays its outcome without applying twice (create, action, split), and may not name another operation.
     */
    @Test
    public void revisionConflictAndRequestReplay() throws Exception {
        pos = MainPos.start(null);
        JsonObject create = pos.newOrder(burger("b1"));
        JsonObject order = pos.answered(201, pos.post("/orders", create));
        JsonObject replayed = pos.post("/orders", create);
        assertEquals(200, pos.status);
        assertFalse(replayed.get("created").getAsBoolean());
        assertEquals(id(order), id(replayed.getAsJsonObject("order")));
        assertEquals(1, pos.get("/orders?status=OPEN").getAsJsonArray("orders").size());

        JsonObject hold = pos.body(order, "");
        JsonObject held = pos.answered(200, pos.post("/orders/" + id(order) + "/hold", hold));
        JsonObject again = pos.post("/orders/" + id(order) + "/hold", hold);
        assertEquals(200, pos.status);
        assertTrue(again.get("idempotent_replay").getAsBoolean());
        assertEquals(revision(held), revision(again.getAsJsonObject("order")));
        hold.addProperty("expected_revision", revision(held));
        pos.post("/orders/" + id(order) + "/resume", hold);
        assertEquals(409, pos.status);

        JsonObject stale = pos.post("/orders/" + id(order) + "/resume", pos.body(order, ""));
        assertEquals(409, pos.status);
        assertEquals(revision(held), revision(stale.getAsJsonObject("order")));
        assertEquals("HOLD", stale.getAsJsonObject("order").get("order_status").getAsString());

        JsonObject open = pos.act(pos.act(held, "/resume", ""), "/kitchen/manual-k", "");
        JsonObject split = pos.body(open, "'method':'EVEN','bill_count':2");
        JsonArray bills = pos.post("/orders/" + id(open) + "/split-order", split).getAsJsonArray("orders");
        JsonArray repeat = pos.post("/orders/" + id(open) + "/split-order", split).getAsJsonArray("orders");
        assertEquals(200, pos.status);
        assertEquals(id(bills.get(1).getAsJsonObject()), id(repeat.get(1).getAsJsonObject()));
        // The bills wait on hold.
        assertEquals(2, pos.get("/orders?status=HOLD").getAsJsonArray("orders").size());
    }
}
