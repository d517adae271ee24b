package com.mirafen.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.host.Worker;
import com.mirafen.pos.order.persistence.OrderDao;
import com.mirafen.pos.order.persistence.entity.PosOperationLogEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The Room database as the app opens it, and the DAO rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static BoxAppDatabase db() {
        return BoxAppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensAtVersion46AndPassesRoomsSchemaCheck() {
        // Opening runs Room's validation of all 47 tables against the entities.
        assertEquals(46, db().getOpenHelper().getWritableDatabase().getVersion());
    }

    @Test
    public void devicesRefreshUpdatesInPlaceAndKeepsDeviceSyncState() throws Exception {
        Worker.run(DatabaseTest::devicesRefresh);
    }

    private static void devicesRefresh() {
        BoxAppDatabase db = db();
        db.syncDataDao().replaceDevices(Arrays.asList(device("A", "Front"), device("B", "Bar")), Arrays.asList("A", "B"));
        DeviceEntities.DeviceSyncStateEntity state = new DeviceEntities.DeviceSyncStateEntity();
        state.deviceId = "A";
        state.syncStatus = "SUCCEEDED";
        db.syncStateDao().upsertDeviceSyncState(state);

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
        dao.insertOperationLog(log("l1", "ORDER_VOID", "s1", "d1", "o1", "2026-01-01T10:00:00.000+09:00"));
        dao.insertOperationLog(log("l2", "ORDER_VOID", "s2", "d1", "o2", "2026-01-02T10:00:00.000+09:00"));
        dao.insertOperationLog(log("l3", "CASH_IN", "s1", "d2", null, "2026-01-03T10:00:00.000+09:00"));

        assertEquals(2, dao.countOperationLogs("ORDER_VOID", null, null, null, null, null));
        assertEquals(1, dao.countOperationLogs(null, "s1", "d1", null, null, null));
        assertEquals("l2", dao.searchOperationLogs(null, null, null, "o2", null, null, 10, 0).get(0).logId);
        // Newest first, paged.
        assertEquals("l2", dao.searchOperationLogs(null, null, null, null,
                "2026-01-01T00:00:00.000+09:00", "2026-01-02T23:59:59.000+09:00", 1, 0).get(0).logId);
        assertEquals("l1", dao.searchOperationLogs(null, null, null, null, null, null, 1, 2).get(0).logId);
        // Retention takes epoch seconds: 2026-01-02T00:00:00Z removes the first entry only.
        assertEquals(1, dao.deleteOperationLogsCreatedBefore(1767312000L));
        assertEquals(2, dao.countOperationLogs(null, null, null, null, null, null));
    }

    private static DeviceEntities.RegisteredDeviceEntity device(String id, String name) {
        DeviceEntities.RegisteredDeviceEntity device = new DeviceEntities.RegisteredDeviceEntity();
        device.deviceId = id;
        device.deviceName = name;
        device.status = "active";
        return device;
    }

    private static PosOperationLogEntity log(String id, String type, String staff, String device, String order, String at) {
        PosOperationLogEntity log = new PosOperationLogEntity();
        log.logId = id;
        log.eventType = type;
        log.outcome = "SUCCESS";
        log.actorStaffId = staff;
        log.deviceId = device;
        log.orderId = order;
        log.createdAt = at;
        log.expiresAt = "2027-01-01T00:00:00.000+09:00";
        return log;
    }
}
