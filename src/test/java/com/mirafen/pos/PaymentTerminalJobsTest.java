package com.mirafen.pos;

import static com.mirafen.pos.host.MainPos.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;
import com.mirafen.pos.bridge.PaymentTerminalSetupModule;
import com.mirafen.pos.host.JsUi;
import com.mirafen.pos.host.MainPos;
import com.mirafen.pos.host.RecordingPromise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.terminal.StandInTerminal;

/**
 * The card-terminal jobs (T1-T4) on a main POS as its JS UI runs them: PaymentTerminalSetup calls with a grant from
 * the main, the lease routes on 127.0.0.1:9999 and the order API for the payment they settle; the WizarPOS terminal
 * is a stand-in on 127.0.0.1 (stubs/terminal). The store takes cards through the MiraFen gateway (payment method 2,
 * credit card).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTerminalJobsTest {
    /**
     * Started anew for each test in setUp and stopped in tearDown.
     */
    private MainPos pos;
    private JsUi ui;
    private PaymentTerminalSetupModule terminals;
    private StandInTerminal wizarPos;

    @Before
    public void setUp() throws Exception {
        wizarPos = StandInTerminal.start(0);
        pos = MainPos.start(null);
        ui = new JsUi(pos);
        // The module is fetched by its JS name from the JsUi wrapping this POS.
        terminals = ui.module("PaymentTerminalSetup");
    }

    @After
    public void tearDown() throws Exception {
        // pos can be null if setUp failed before MainPos.start returned.
        if (pos != null) pos.stop();
        wizarPos.close();
    }

    /** T1: save, edit, assign, test the handshake under a lease, disable, unassign and remove a terminal. */
    @Test
    public void t1_terminalSetupAndHandshake() throws Exception {
        JsonObject input = json("{'displayName':'Counter','host':'127.0.0.1','port':" + wizarPos.port() + "}");
        ui.allow("savePaymentTerminal", input);
        // A save without an id creates a terminal and resolves its record, including the generated
        // id.
        ReadableMap saved = ui.resolved(p -> terminals.saveTerminal(JsUi.map(input), p));
        String id = saved.getString("id");
        assertEquals(wizarPos.port(), saved.getInt("port"));
        // With the id set, the second save edits the same record instead of adding one; 261 checks
        // the id is unchanged.
        input.addProperty("id", id);
        input.addProperty("displayName", "Front counter");
        ui.allow("savePaymentTerminal", input);
        assertEquals(id, ((ReadableMap) ui.resolved(p -> terminals.saveTerminal(JsUi.map(input), p))).getString("id"));
        ui.allow("assignPaymentTerminal", id);
        // Assigning resolves the terminal list; the single entry carries the edited name and this
        // POS's device id.
        ReadableArray assigned = ui.resolved(p -> terminals.assignTerminal(id, p));
        assertEquals(1, assigned.size());
        assertEquals("Front counter", assigned.getMap(0).getString("displayName"));
        assertEquals(pos.deviceId, assigned.getMap(0).getArray("assignedDeviceIds").getString(0));

        // The handshake test runs under a lease held by this device for the pseudo order
        // "terminal-test".
        JsonObject lease = lease(id, "terminal-test");
        ui.allow("testPaymentTerminal", id, lease);
        ReadableMap tested = ui.resolved(p -> terminals.testTerminal(id, JsUi.map(lease), p));
        assertTrue(tested.getBoolean("connected"));
        assertEquals("PayWizard v2", tested.getString("protocol"));
        // The challenge is expected as exactly eight uppercase hex digits.
        assertTrue(tested.getString("challenge").matches("[0-9A-F]{8}"));
        assertTrue(tested.getMap("terminal").getBoolean("lastTestSuccessful"));

        ui.allow("setPaymentTerminalDisabled", id, true);
        assertTrue(((ReadableMap) ui.resolved(p -> terminals.setTerminalDisabled(id, true, p))).getBoolean("disabled"));
        ui.allow("removePaymentTerminal", id);
        // Removal is rejected here while the terminal is still assigned (disabling alone does not
        // allow it); once assignTerminal(null) clears the assignment, the same call resolves true.
        assertTrue(ui.call(p -> terminals.removeTerminal(id, p)).rejected());
        // The cast passes one null argument to the varargs method instead of a null argument
        // array.
        ui.allow("assignPaymentTerminal", (Object) null);
        ui.resolved(p -> terminals.assignTerminal(null, p));
        ui.allow("removePaymentTerminal", id);
        assertEquals(true, ui.resolved(p -> terminals.removeTerminal(id, p)));
        ui.allow("getPaymentTerminals");
        assertEquals(0, ((ReadableArray) ui.resolved(terminals::getTerminals)).size());
    }

    /** T2: one lease per terminal; replayed for its holder, busy for others until released. */
    @Test
    public void t2_terminalLease() throws Exception {
        String id = terminal();
        // The first acquire for this device and order is granted with a fresh lease of 180000 ms
        // (three minutes).
        JsonObject first = acquire(id, pos.deviceId, "order-1");
        assertEquals(200, pos.status);
        assertEquals("ACQUIRED", first.get("status").getAsString());
        assertFalse(first.get("replayed").getAsBoolean());
        assertEquals(180_000, first.get("lease_duration_ms").getAsLong());
        // Each acquire carries a new random request_id, so the replay is keyed on the same holder
        // and order, not on the request id; the lease id is reused.
        JsonObject again = acquire(id, pos.deviceId, "order-1");
        assertTrue(again.get("replayed").getAsBoolean());
        assertEquals(first.get("lease_id"), again.get("lease_id"));

        // Another device is refused with 409 and a retry hint, which must fall between 250 and
        // 2000 ms.
        JsonObject busy = acquire(id, "bar-pos", "order-2");
        assertEquals(409, pos.status);
        assertEquals("BUSY", busy.get("status").getAsString());
        long retry = busy.get("retry_after_ms").getAsLong();
        assertTrue(retry >= 250 && retry <= 2000);
        // Only the holding device may release: the same lease id from another device is answered
        // 409.
        release(id, "bar-pos", first.get("lease_id").getAsString());
        assertEquals(409, pos.status);
        JsonObject released = release(id, pos.deviceId, first.get("lease_id").getAsString());
        assertEquals(200, pos.status);
        assertEquals("RELEASED", released.get("status").getAsString());
        // After the holder releases, the other device's acquire succeeds.
        acquire(id, "bar-pos", "order-2");
        assertEquals(200, pos.status);

        acquire("no-such-terminal", pos.deviceId, "order-1");
        assertEquals(404, pos.status);
        // The request goes through pos.call with a null final argument and no device_id, order_id
        // or request_id, and is answered 401.
        pos.call("POST", "/payment-terminals/lease/acquire", json("{'terminal_id':'" + id + "'}"), null);
        assertEquals(401, pos.status);
    }

    /** T3: a card purchase on the main; its approval is claimed by the payment (O6), then cleared on the terminal side. */
    @Test
    public void t3_purchaseAndComplete() throws Exception {
        String id = terminal();
        JsonObject order = order();
        String orderId = order.get("order_id").getAsString();
        JsonObject lease = lease(id, orderId);
        // 1413 minor units is the order's 14.13 total.
        JsonObject purchase = purchase(order, lease, 1413);
        ui.allow("runPaymentTerminalPurchase", purchase);
        ReadableMap approved = ui.resolved(p -> terminals.purchase(JsUi.map(purchase), p));
        assertEquals("APPROVED", approved.getString("status"));
        assertEquals("4242", approved.getString("cardLastFour"));
        String token = approved.getString("approvalToken");
        JsonObject request = wizarPos.awaitRequest("Purchase", 1, 5);
        assertEquals("1413", request.get("TransAmount").getAsString());
        assertEquals("124", request.get("CurrencyCode").getAsString());
        assertEquals("Credit", request.get("TransScheme").getAsString());
        String index = approved.getString("transIndexCode");
        assertEquals(index, request.get("TransIndexCode").getAsString());

        // Not cleared before the payment that claims it is saved.
        ui.allow("completePaymentTerminalPurchase", orderId, token);
        // Completing before a payment has claimed the approval token is rejected, so the approval
        // stays pending.
        assertTrue(ui.call(p -> terminals.completePurchase(orderId, token, p)).rejected());
        JsonObject paid = pay(order, "14.13", token);
        assertEquals("PAID", paid.get("order_status").getAsString());
        // The saved payment's transaction_ref is the terminal's TransID for that transaction.
        assertEquals(wizarPos.transaction(index).get("TransID").getAsString(),
                paid.getAsJsonArray("payments").get(0).getAsJsonObject().get("transaction_ref").getAsString());
        ui.allow("completePaymentTerminalPurchase", orderId, token);
        ui.resolved(p -> terminals.completePurchase(orderId, token, p));
        // Once completed, nothing is pending for the order.
        assertEquals("NONE", pending(orderId).getString("status"));
    }

    /** T3: a purchase waiting on the card is cancelled from the POS (C1 → C2); nothing is left pending. */
    @Test
    public void t3_cancelPurchase() throws Exception {
        String id = terminal();
        JsonObject order = order();
        String orderId = order.get("order_id").getAsString();
        JsonObject purchase = purchase(order, lease(id, orderId), 1413);
        wizarPos.delayReplies(60_000);
        ui.allow("runPaymentTerminalPurchase", purchase);
        // The purchase runs on its own promise rather than through ui.resolved, so the test can go
        // on and cancel it while it waits.
        RecordingPromise running = new RecordingPromise();
        terminals.purchase(JsUi.map(purchase), running);
        // Cancel only after the terminal has the request, so the cancel meets a purchase in
        // flight.
        wizarPos.awaitRequest("Purchase", 1, 10);
        assertEquals(true, ui.resolved(terminals::cancelPurchase));
        // The cancelled purchase still resolves its promise (no rejection), with status CANCELLED.
        ReadableMap cancelled = (ReadableMap) running.await(30).value;
        assertEquals("CANCELLED", cancelled.getString("status"));
        assertTrue(cancelled.getBoolean("cancelled"));
        assertEquals("-139", wizarPos.transaction(cancelled.getString("transIndexCode")).get("RespCode").getAsString());
        assertEquals("NONE", pending(orderId).getString("status"));
    }

    /** T3: the terminal's reply is lost (and so is its answer to the app's own query): pending, then recovered. */
    @Test
    public void t3_pendingAndRecover() throws Exception {
        String id = terminal();
        JsonObject order = order();
        String orderId = order.get("order_id").getAsString();
        JsonObject lease = lease(id, orderId);
        JsonObject purchase = purchase(order, lease, 1413);
        // Two replies are lost: the one to the purchase and the one to the module's own follow-up
        // query, so the purchase cannot learn its outcome.
        wizarPos.loseReplies(2);
        ui.allow("runPaymentTerminalPurchase", purchase);
        assertEquals("PAYMENT_TERMINAL_RESULT_UNKNOWN",
                ui.call(p -> terminals.purchase(JsUi.map(purchase), p)).code);
        // The unknown outcome is kept as a pending record for the order instead of being dropped.
        assertEquals("UNKNOWN", pending(orderId).getString("status"));

        ui.allow("queryPaymentTerminalPurchase", orderId, lease);
        // Recovery reuses the same lease and resolves the approved purchase with a token and its
        // 1413 amount.
        ReadableMap recovered = ui.resolved(p -> terminals.recoverPurchase(orderId, JsUi.map(lease), p));
        assertEquals("APPROVED", recovered.getString("status"));
        assertNotNull(recovered.getString("approvalToken"));
        assertEquals(1413, recovered.getDouble("amountMinor"), 0);
        assertEquals(2, wizarPos.requests().stream()
                .filter(r -> "QueryTransaction".equals(r.get("TransType").getAsString())).count());
        assertEquals("APPROVED", pending(orderId).getString("status"));
    }

    /** T4: a card payment on an open order is reversed on the terminal, then voided on the order. */
    @Test
    public void t4_reversal() throws Exception {
        String id = terminal();
        JsonObject order = order();
        String orderId = order.get("order_id").getAsString();
        JsonObject lease = lease(id, orderId);
        // 10.00 is below the 14.13 total, so the order stays OPEN after this payment (checked at
        // 408).
        JsonObject purchase = purchase(order, lease, 1000);
        ui.allow("runPaymentTerminalPurchase", purchase);
        String token = ((ReadableMap) ui.resolved(p -> terminals.purchase(JsUi.map(purchase), p)))
                .getString("approvalToken");
        order = pay(order, "10.00", token);
        assertEquals("OPEN", order.get("order_status").getAsString());
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();

        // The lease is copied so its fields seed the reversal input without changing the lease
        // object.
        JsonObject reversal = lease.deepCopy();
        reversal.addProperty("orderId", orderId);
        reversal.addProperty("paymentId", payment.get("payment_id").getAsString());
        ui.allow("runPaymentReversal", reversal);
        ReadableMap reversed = ui.resolved(p -> terminals.startReversal(JsUi.map(reversal), p));
        assertEquals("APPROVED", reversed.getString("status"));
        JsonObject request = wizarPos.awaitRequest("Reversal", 1, 5);
        // The reversal names the original transaction through the payment's transaction_ref and
        // reverses its full 1000.
        assertEquals(payment.get("transaction_ref").getAsString(), request.get("OriTransId").getAsString());
        assertEquals("1000", request.get("TransAmount").getAsString());
        ui.allow("getPaymentReversal", orderId, false);
        assertEquals("APPROVED", ((ReadableMap) ui.resolved(p -> terminals.getPendingReversal(orderId, false, p)))
                .getString("status"));

        // O6: the reversed payment is voided on the order (its request carries the reversal's id).
        JsonObject voidCard = pos.body(order, "'payment_id':'" + payment.get("payment_id").getAsString() + "'");
        // The void's request_id is set to the reversal's id, linking the void to that reversal;
        // afterwards no reversal is pending for the order.
        voidCard.addProperty("request_id", reversed.getString("id"));
        pos.answered(200, pos.post("/orders/" + orderId + "/payment/void-card", voidCard));
        ui.allow("getPaymentReversal", orderId, false);
        assertEquals("NONE", ((ReadableMap) ui.resolved(p -> terminals.getPendingReversal(orderId, false, p)))
                .getString("status"));
    }

    /** T4: the card leg of a refund session is refunded on the terminal, approved on the session, then cleared. */
    @Test
    public void t4_refundLeg() throws Exception {
        String id = terminal();
        JsonObject order = order();
        String orderId = order.get("order_id").getAsString();
        JsonObject lease = lease(id, orderId);
        JsonObject purchase = purchase(order, lease, 1413);
        ui.allow("runPaymentTerminalPurchase", purchase);
        String token = ((ReadableMap) ui.resolved(p -> terminals.purchase(JsUi.map(purchase), p)))
                .getString("approvalToken");
        order = pay(order, "14.13", token);

        String refundPath = "/orders/" + orderId + "/refund/session";
        // Reading the refund session route first checks it answers 200 for a paid order.
        pos.get(refundPath);
        assertEquals(200, pos.status);
        // Opening needs the order's current revision; one burger is refunded.
        JsonObject session = pos.post(refundPath + "/open", json("{'expected_revision':"
                + order.get("revision").getAsLong() + ",'item_quantities':{'b1':1},'reason':'Cold'}"));
        assertEquals(session.toString(), 200, pos.status);
        String sessionId = session.get("sessionId").getAsString();
        // The same random leg id is the leg_id on the session and the paymentId of the terminal
        // refund, which ties the terminal's approval to that leg.
        String legId = UUID.randomUUID().toString();
        // Each session change sends the version returned by the previous one, so the leg uses the
        // version from the open answer.
        session = pos.post(refundPath + "/leg", json("{'session_id':'" + sessionId + "','version':"
                + session.get("version").getAsLong() + ",'leg_id':'" + legId + "','payment_method_id':'2','amount':14.13}"));
        assertEquals(session.toString(), 200, pos.status);

        JsonObject refund = lease.deepCopy();
        refund.addProperty("orderId", orderId);
        refund.addProperty("paymentMethodId", "2");
        refund.addProperty("refundSessionId", sessionId);
        refund.addProperty("paymentId", legId);
        refund.addProperty("amountMinor", 1413);
        ui.allow("runPaymentTerminalRefund", refund);
        ReadableMap refunded = ui.resolved(p -> terminals.refund(JsUi.map(refund), p));
        assertEquals("APPROVED", refunded.getString("status"));
        JsonObject request = wizarPos.awaitRequest("Refund", 1, 5);
        assertEquals("1413", request.get("TransAmount").getAsString());
        assertEquals("Credit", request.get("TransScheme").getAsString());
        String reference = refunded.getString("transactionReference");

        // Approval uses the version from the leg answer and the token and reference the terminal
        // refund returned.
        session = pos.post(refundPath + "/approve", json("{'session_id':'" + sessionId + "','version':"
                + session.get("version").getAsLong() + ",'leg_id':'" + legId + "','approval_token':'"
                + refunded.getString("approvalToken") + "','reference':'" + reference + "'}"));
        assertEquals(session.toString(), 200, pos.status);
        // legsJson is a JSON string, so the leg's success is checked by text.
        assertTrue(session.get("legsJson").getAsString().contains("SUCCESS"));
        ui.allow("completePaymentTerminalRefund", orderId, reference);
        // Completing with the terminal reference clears the pending refund, which then reads NONE.
        assertEquals(true, ui.resolved(p -> terminals.completeRefund(orderId, reference, p)));
        ui.allow("getPendingPaymentTerminalRefund", orderId);
        assertEquals("NONE", ((ReadableMap) ui.resolved(p -> terminals.getPendingRefund(orderId, p)))
                .getString("status"));
    }

    // ---- Shared ----

    /** An open dine-in order of one burger (12.50 + 13% HST = 14.13). */
    private JsonObject order() throws Exception {
        return pos.create(MainPos.burger("b1"));
    }

    /** What the JS UI passes to PaymentTerminalSetup.purchase for this order. */
    private static JsonObject purchase(JsonObject order, JsonObject lease, long amountMinor) {
        // Starts from the lease fields and adds the order, card method 2 and the order's current
        // revision as expectedRevision.
        JsonObject purchase = lease.deepCopy();
        purchase.addProperty("orderId", order.get("order_id").getAsString());
        purchase.addProperty("paymentMethodId", "2");
        purchase.addProperty("paymentMethodName", "Card");
        purchase.addProperty("paymentType", "CREDIT_CARD");
        purchase.addProperty("amountMinor", amountMinor);
        purchase.addProperty("expectedRevision", order.get("revision").getAsLong());
        return purchase;
    }

    /** O6: the card payment recorded on the order with the terminal's approval. */
    private JsonObject pay(JsonObject order, String amount, String approvalToken) throws Exception {
        // One credit-card tender carrying the terminal's approval token; the order is returned as
        // the act call gives it.
        return pos.act(order, "/payment/complete", "'payments':[{'payment_method_id':'2','tendered_amount':" + amount
                + ",'gateway_approval_token':'" + approvalToken + "'}]");
    }

    private ReadableMap pending(String orderId) throws Exception {
        // Each module call, this one included, needs its own grant first.
        ui.allow("getPendingPaymentTerminalPurchase", orderId);
        return ui.resolved(p -> terminals.getPendingPurchase(orderId, p));
    }

    /** A saved terminal (the stand-in) assigned to this POS. */
    private String terminal() throws Exception {
        JsonObject input = json("{'displayName':'Counter','host':'127.0.0.1','port':" + wizarPos.port() + "}");
        ui.allow("savePaymentTerminal", input);
        // Saving then assigning to this device is the setup every terminal operation in these
        // tests needs.
        String id = ((ReadableMap) ui.resolved(p -> terminals.saveTerminal(JsUi.map(input), p))).getString("id");
        ui.allow("assignPaymentTerminal", id);
        ui.resolved(p -> terminals.assignTerminal(id, p));
        return id;
    }

    private JsonObject acquire(String terminalId, String deviceId, String orderId) throws Exception {
        // A new random request_id each time, so repeated calls are never replays of one request.
        return pos.post("/payment-terminals/lease/acquire", json("{'terminal_id':'" + terminalId + "','device_id':'"
                + deviceId + "','order_id':'" + orderId + "','request_id':'" + UUID.randomUUID() + "'}"));
    }

    private JsonObject release(String terminalId, String deviceId, String leaseId) throws Exception {
        // A release names the terminal, the releasing device and the lease id; the tests vary the
        // device to check only the holder may release.
        return pos.post("/payment-terminals/lease/release", json("{'terminal_id':'" + terminalId + "','device_id':'"
                + deviceId + "','lease_id':'" + leaseId + "'}"));
    }

    /** This POS's lease on the terminal, as the JS UI passes it to a terminal operation. */
    private JsonObject lease(String terminalId, String orderId) throws Exception {
        JsonObject acquired = acquire(terminalId, pos.deviceId, orderId);
        // A lease is required for the operation that follows, so a refusal fails here with the
        // answer body as the message.
        assertEquals(acquired.toString(), 200, pos.status);
        JsonObject lease = new JsonObject();
        // These three fields are what the module's operations read as the lease: terminal id,
        // lease id and its expiry from expires_at.
        lease.addProperty("terminalConfigurationId", terminalId);
        lease.addProperty("terminalLeaseId", acquired.get("lease_id").getAsString());
        lease.addProperty("terminalLeaseExpiresAt", acquired.get("expires_at").getAsLong());
        return lease;
    }
}
