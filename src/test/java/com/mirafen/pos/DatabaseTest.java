/*
 * Checks the app's Room database under Robolectric: that it opens at the expected schema version,
 * and that the DAO queries behind device refresh, the audit log, the upload outbox, work intents
 * and the pickup board keep the rules the jobs depend on. Each test that touches data runs its
 * body through Worker.run, off the main thread, and gets its database from db(). The order tests
 * start a MainPos with MainPos.synced and stop it in finally. They create orders through
 * OrderService and drive later actions with requests built from the latest snapshot, so each
 * request carries the order's current revision.
 */
package com.mirafen.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.host.Activations;
import com.mirafen.pos.host.MainPos;
import com.mirafen.pos.host.Worker;
import com.mirafen.pos.order.OrderService;
import com.mirafen.pos.order.api.CompletePaymentRequest;
import com.mirafen.pos.order.api.CreateOrderRequest;
import com.mirafen.pos.order.api.KitchenActionRequest;
import com.mirafen.pos.order.api.OrderActionRequest;
import com.mirafen.pos.order.api.OrderSnapshot;
import com.mirafen.pos.order.api.PrintOrderRequest;
import com.mirafen.pos.order.persistence.OrderDao;
import com.mirafen.pos.order.persistence.entity.OrderSyncOutboxEntity;
import com.mirafen.pos.order.persistence.entity.OrderWorkIntentEntity;
import com.mirafen.pos.order.persistence.entity.PosOperationLogEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** The Room database as the app opens it, and the DAO rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Each test reaches the database through this call, bound to the Robolectric application, so
     * every DAO handle in a test works on the same rows.
     */
    private static BoxAppDatabase db() {
        return BoxAppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Calling getWritableDatabase forces the open, so a schema or migration mismatch fails this
     * test rather than a later query.
     */
    @Test
    public void opensAtVersion46AndPassesRoomsSchemaCheck() {
        // Opening runs Room's validation of all 47 tables against the entities.
        assertEquals(46, db().getOpenHelper().getWritableDatabase().getVersion());
    }

    @Test
    public void devicesRefreshUpdatesInPlaceAndKeepsDeviceSyncState() throws Exception {
        // The body runs through Worker.run so the DAO calls happen off the main thread; throws
        // Exception exists only for that call.
        Worker.run(DatabaseTest::devicesRefresh);
    }

    private static void devicesRefresh() {
        BoxAppDatabase db = db();
        // The first refresh stores devices A and B with both ids in the second list; the later
        // refresh passes only A, and the count of 1 shows B is dropped.
        db.syncDataDao().replaceDevices(Arrays.asList(device("A", "Front"), device("B", "Bar")), Arrays.asList("A", "B"));
        DeviceEntities.DeviceSyncStateEntity state = new DeviceEntities.DeviceSyncStateEntity();
        state.deviceId = "A";
        state.syncStatus = "SUCCEEDED";
        // The final assertion needs this sync-state row for A to survive the second refresh; that
        // is what tells an in-place update of A apart from a delete and reinsert.
        db.syncStateDao().upsertDeviceSyncState(state);

        // A is renamed and B appears in neither list, so after this call the table holds A alone,
        // with its new name.
        db.syncDataDao().replaceDevices(Collections.singletonList(device("A", "Front 2")), Collections.singletonList("A"));
        assertEquals("Front 2", db.syncDataDao().getDevice("A").deviceName);
        assertEquals(1, db.syncDataDao().deviceCount());
        assertNotNull(db.syncStateDao().getDeviceSyncState("A"));
    }

    @Test
    public void auditLogSearchFiltersAndRetention() throws Exception {
        Worker.run(DatabaseTest::auditLog);
    }

    private static void auditLog() {
        OrderDao dao = db().orderDao();
        // Three entries on consecutive days, all at +09:00: two ORDER_VOID on device d1 by
        // different staff, and one CASH_IN on d2 with no order id.
        dao.insertOperationLog(log("l1", "ORDER_VOID", "s1", "d1", "o1", "2026-01-01T10:00:00.000+09:00"));
        dao.insertOperationLog(log("l2", "ORDER_VOID", "s2", "d1", "o2", "2026-01-02T10:00:00.000+09:00"));
        dao.insertOperationLog(log("l3", "CASH_IN", "s1", "d2", null, "2026-01-03T10:00:00.000+09:00"));

        // The filter arguments are event type, staff, device, order, from and to, and null
        // disables a filter. Event type alone matches l1 and l2, giving 2; staff s1 with device d1
        // matches only l1, giving 1.
        assertEquals(2, dao.countOperationLogs("ORDER_VOID", null, null, null, null, null));
        assertEquals(1, dao.countOperationLogs(null, "s1", "d1", null, null, null));
        // Only l2 carries order o2, so the first row of the first page of ten is l2.
        assertEquals("l2", dao.searchOperationLogs(null, null, null, "o2", null, null, 10, 0).get(0).logId);
        // Newest first, paged.
        assertEquals("l2", dao.searchOperationLogs(null, null, null, null,
                "2026-01-01T00:00:00.000+09:00", "2026-01-02T23:59:59.000+09:00", 1, 0).get(0).logId);
        // Newest first, the unfiltered order is l3, l2, l1, so a page of one at offset 2 is l1.
        assertEquals("l1", dao.searchOperationLogs(null, null, null, null, null, null, 1, 2).get(0).logId);
        // Retention takes epoch seconds: 2026-01-02T00:00:00Z removes the first entry only.
        assertEquals(1, dao.deleteOperationLogsCreatedBefore(1767312000L));
        // l1 was created at 10:00 +09:00, which is 01:00 UTC, before the cutoff. l2 is at 01:00
        // UTC a day later, which is not before it. So one row goes, two stay, and the cutoff must
        // compare instants, not the offset text.
        assertEquals(2, dao.countOperationLogs(null, null, null, null, null, null));
    }

    /**
     * Upload outbox: an order's change is due at once whatever offset its rows hold and the caller asks in (rows in
     * the device zone, +09:00 here; the upload asks in UTC); the freeze keeps only its revision's payload, and the
     * next change queues the new revision unfrozen.
     */
    @Test
    public void orderOutboxDueUploadsAndFreeze() throws Exception {
        // The default zone is JVM-wide, so it is saved here and restored in finally. Tokyo makes
        // the rows carry +09:00, while Instant.toString below gives UTC with Z, so the due query
        // must compare instants across offsets.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // pos is stopped in finally whether or not the worker body fails.
        MainPos pos = MainPos.synced(null);
        try {
            Worker.run(() -> {
                OrderService service = new OrderService(db());
                OrderSnapshot order = create(pos, service);
                OrderDao dao = db().orderDao();
                // The new outbox row is due at the current instant, but not a minute earlier,
                // because it was created after that time.
                assertEquals(1, dao.getDueUploads(Instant.now().toString(), 10).size());
                assertEquals(0, dao.getDueUploads(Instant.now().minusSeconds(60).toString(), 10).size());
                // The freeze matches only the row's current revision: one revision ahead updates
                // nothing and returns 0, while the current revision updates one row and stores the
                // payload.
                assertEquals(0, dao.freezeUploadPayload(order.orderId, order.revision + 1, "{}"));
                assertEquals(1, dao.freezeUploadPayload(order.orderId, order.revision, "{\"order_id\":1}"));
                assertEquals("{\"order_id\":1}", dao.getOutbox(order.orderId).payloadJson);
                // The hold raises the order's revision; the outbox row moves to that revision and
                // its payload is cleared, so the payload frozen for the older revision is not
                // uploaded for the new one.
                service.hold(order.orderId, request(pos, order, "", OrderActionRequest.class));
                OrderSyncOutboxEntity next = dao.getOutbox(order.orderId);
                assertEquals(order.revision + 1, next.revision);
                assertNull(next.payloadJson);
            });
        } finally {
            pos.stop();
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Work intents: a delayed kitchen send is due at its time and is no physical print; a print is due at once,
     * stays queued but not due while it needs attention, is due again when the operator prints it and leaves the
     * queue once printed; a failed send is no longer due.
     */
    @Test
    public void orderWorkIntentQueueStates() throws Exception {
        MainPos pos = MainPos.synced(null);
        try {
            Worker.run(() -> {
                OrderService service = new OrderService(db());
                OrderDao dao = db().orderDao();
                // now is read once, and every time in the test derives from it: the send is
                // delayed to now plus one minute, and the queries run at now (before it) and at
                // now plus two minutes (after it).
                OffsetDateTime now = OffsetDateTime.now();
                OrderSnapshot order = create(pos, service);
                // The hold with delay_send_at queues a kitchen send due one minute ahead; order is
                // reassigned so later requests carry the new revision.
                order = service.hold(order.orderId, request(pos, order, "'delay_send_at':'" + now.plusMinutes(1) + "'",
                        OrderActionRequest.class)).order;
                assertTrue(dao.getDueKitchenWorkIntents(now.toString(), 10).isEmpty());
                String later = now.plusMinutes(2).toString();
                OrderWorkIntentEntity send = dao.getDueKitchenWorkIntents(later, 10).get(0);
                assertEquals(order.orderId, send.orderId);
                // The delayed kitchen send is due as a kitchen intent but never appears among
                // physical print intents.
                assertTrue(dao.getDuePhysicalPrintIntents(later, 10).isEmpty());

                // A RECEIPT print request queues a physical print intent of type RECEIPT_PRINT
                // that is already due at later.
                service.requestPrint(order.orderId, request(pos, order, "'print_kind':'RECEIPT'", PrintOrderRequest.class));
                OrderWorkIntentEntity print = dao.getDuePhysicalPrintIntents(later, 10).get(0);
                assertEquals("RECEIPT_PRINT", print.workType);
                // Needs-attention takes the print out of the due query but keeps it in the pending
                // list with its lastError; an operator print makes it due again.
                assertEquals(1, dao.markPhysicalPrintIntentNeedsAttention(print.workIntentId, later, "No printer"));
                assertTrue(dao.getDuePhysicalPrintIntents(later, 10).isEmpty());
                assertEquals("No printer", dao.getPendingPhysicalPrintIntents().get(0).lastError);
                assertEquals(1, dao.printQueuedPhysicalIntent(print.workIntentId, later));
                assertEquals(1, dao.getDuePhysicalPrintIntents(later, 10).size());
                // Success removes the print from the pending list altogether.
                assertEquals(1, dao.markPhysicalPrintIntentSucceeded(print.workIntentId, later));
                assertTrue(dao.getPendingPhysicalPrintIntents().isEmpty());

                // Marking the kitchen send failed stops it from being due, even at a time after
                // its scheduled send.
                assertEquals(1, dao.markWorkIntentFailed(send.workIntentId, later, "Kitchen offline"));
                assertTrue(dao.getDueKitchenWorkIntents(later, 10).isEmpty());
            });
        } finally {
            pos.stop();
        }
    }

    /** Pickup board: today's orders sent to the kitchen or paid, until cleared; a new unsent order is not on it. */
    @Test
    public void pickupBoardRows() throws Exception {
        MainPos pos = MainPos.synced(null);
        try {
            Worker.run(() -> {
                OrderService service = new OrderService(db());
                OrderDao dao = db().orderDao();
                // Three orders: waiting is neither sent nor paid, sent goes to the kitchen, and
                // paid is settled with a payment of 14.13.
                OrderSnapshot waiting = create(pos, service);
                OrderSnapshot sent = create(pos, service);
                sent = service.sendKitchen(sent.orderId, request(pos, sent, "", KitchenActionRequest.class)).order;
                OrderSnapshot paid = create(pos, service);
                paid = service.completePayment(paid.orderId, request(pos, paid, MainPos.payment("1", "14.13"),
                        CompletePaymentRequest.class)).order;
                // All three orders are created on the same run, so the first order's accounting
                // date serves as the board's day.
                String day = waiting.accountingDate;
                // List equality checks order as well as membership: sent comes before paid, and
                // the unsent, unpaid order is absent.
                assertEquals(Arrays.asList(sent.orderId, paid.orderId), boardIds(dao.getPickupBoard(day)));
                String at = OffsetDateTime.now().toString();
                // markPickupReady stores the given string unchanged as pickupReadyAt, and the sent
                // order stays first on the board.
                assertEquals(1, dao.markPickupReady(sent.orderId, at));
                assertEquals(at, dao.getPickupBoard(day).get(0).pickupReadyAt);
                // Clearing removes paid from the board, leaving sent; a day with no orders gives
                // an empty board.
                assertEquals(1, dao.clearPickup(paid.orderId, at));
                assertEquals(Collections.singletonList(sent.orderId), boardIds(dao.getPickupBoard(day)));
                assertTrue(dao.getPickupBoard("2000-01-01").isEmpty());
            });
        } finally {
            pos.stop();
        }
    }

    private static OrderSnapshot create(MainPos pos, OrderService service) {
        // The create request is parsed from the JSON that MainPos builds for one burger line,
        // under Activations.STORE_CODE; only the resulting snapshot is returned.
        return service.create(Activations.STORE_CODE,
                new Gson().fromJson(pos.newOrder(MainPos.burger("b1")), CreateOrderRequest.class)).order;
    }

    /** The request the UI sends for an action on the order at its revision. */
    private static <T> T request(MainPos pos, OrderSnapshot order, String fields, Class<T> type) {
        // The snapshot is serialized and passed with the extra fields to pos.body, and the result
        // is parsed as the request type. The request therefore carries the snapshot's revision,
        // which is why callers pass the snapshot returned by the previous action.
        return new Gson().fromJson(pos.body(new Gson().toJsonTree(order).getAsJsonObject(), fields), type);
    }

    /**
     * Row order is kept, so callers can assert the board's ordering.
     */
    private static List<String> boardIds(List<OrderDao.PickupRow> rows) {
        List<String> ids = new ArrayList<>();
        for (OrderDao.PickupRow row : rows) ids.add(row.orderId);
        return ids;
    }

    private static DeviceEntities.RegisteredDeviceEntity device(String id, String name) {
        DeviceEntities.RegisteredDeviceEntity device = new DeviceEntities.RegisteredDeviceEntity();
        device.deviceId = id;
        device.deviceName = name;
        // Every test device is stored with status active.
        device.status = "active";
        return device;
    }

    private static PosOperationLogEntity log(String id, String type, String staff, String device, String order, String at) {
        PosOperationLogEntity log = new PosOperationLogEntity();
        log.logId = id;
        log.eventType = type;
        // Every entry gets outcome SUCCESS and the same expiresAt; only createdAt, staff, device,
        // order and type vary between entries.
        log.outcome = "SUCCESS";
        log.actorStaffId = staff;
        log.deviceId = device;
        log.orderId = order;
        log.createdAt = at;
        log.expiresAt = "2027-01-01T00:00:00.000+09:00";
        return log;
    }
}
