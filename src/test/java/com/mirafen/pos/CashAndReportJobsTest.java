package com.mirafen.pos;

import static com.mirafen.pos.host.MainPos.json;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;
import com.mirafen.pos.bridge.PrinterSetupModule;
import com.mirafen.pos.host.JsUi;
import com.mirafen.pos.host.MainPos;
import com.mirafen.pos.host.Worker;
import com.mirafen.pos.order.audit.AuditLogRetentionCoordinator;
import com.mirafen.pos.order.audit.AuditLogService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import stubs.printer.StandInPrinter;

/**
 * Cash in / out, reports and the audit log as the JS UI runs them on a main POS behind a verified licence
 * (host/MainPos): the HTTP API on 127.0.0.1:9999 with a staff session; printers are stand-ins (stubs/printer).
 */
@RunWith(RobolectricTestRunner.class)
public class CashAndReportJobsTest {
    private static final byte[] DRAWER_PULSE = {0x1B, 0x40, 0x1B, 0x3D, 0x01, 0x1B, 0x70, 0x00, 0x32, (byte) 0xFA};
    private MainPos pos;
    private StandInPrinter printer;

    @After
    public void tearDown() throws Exception {
        if (printer != null) printer.close();
        if (pos != null) pos.stop();
    }

    /**
     * R6: a cash-in opens this POS's drawer and prints its slip, is listed, and its slip is reprinted. D1 and the
     * 502s: when the enterprise answers without TLS both reports answer 502 with their message; when it can't be
     * reached the day-end is computed locally (with the cash-in) and the transactions report answers 502.
     */
    @Test
    public void r6d1_cashMovementsAndReportsWithoutTheEnterprise() throws Exception {
        pos = MainPos.start(null);
        receiptPrinter(new JsUi(pos));
        String movementId = UUID.randomUUID().toString();
        JsonObject recorded = pos.post("/cash-movements", json("{'movement_id':'" + movementId + "','type':'CASH_IN',"
                + "'amount':'25.00','reason':'Opening float','device_id':'" + pos.deviceId + "'}"));
        assertTrue(recorded.toString(), recorded.get("drawer_requested").getAsBoolean());
        List<byte[]> jobs = printer.awaitJobs(2, 10);
        assertArrayEquals(DRAWER_PULSE, jobs.get(0));
        assertSlip(jobs.get(1));
        JsonObject listed = pos.get("/cash-movements").getAsJsonArray("movements").get(0).getAsJsonObject();
        assertEquals(movementId, listed.get("movementId").getAsString());
        assertTrue(pos.post("/cash-movements/reprint", json("{'movement_id':'" + movementId + "'}")).get("printed").getAsBoolean());
        byte[] reprint = printer.awaitJobs(3, 10).get(2);
        assertSlip(reprint);
        assertTrue(reprint.length > jobs.get(1).length); // its REPRINT heading

        String day = recorded.getAsJsonObject("movement").get("accountingDate").getAsString();
        JsonObject query = json("{'ac_time':true,'from_date':'" + day + "','to_date':'" + day + "'}");
        pos.enterprise.stop();
        try (ServerSocket notTls = plainTextAnswers()) {
            for (String report : new String[]{"/reports/day-end", "/reports/pos-transactions"}) {
                JsonObject failed = pos.post(report, query);
                assertEquals(502, pos.status);
                assertEquals(502, failed.get("code").getAsInt());
                assertEquals("Enterprise secure connection failed", failed.get("message").getAsString());
            }
        }
        JsonObject offline = pos.post("/reports/day-end", query);
        assertEquals(offline.toString(), 200, pos.status);
        assertTrue(offline.get("offline").getAsBoolean());
        assertEquals(25.0, offline.getAsJsonObject("data").getAsJsonObject("cash_in_out").get("cash_in_amount").getAsDouble(), 0);
        assertEquals("Unable to load transaction report", pos.post("/reports/pos-transactions", query).get("message").getAsString());
        assertEquals(502, pos.status);
    }

    /**
     * D3: audit-log list with filters, detail and text export; the retention cleanup removes what is older than the
     * store's retention. D7: the enterprise traffic of the initial sync, held until the main started, as audit rows.
     */
    @Test
    public void d3d7_auditLogs() throws Exception {
        pos = MainPos.start(null);
        JsonObject traffic = pos.get("/audit-logs?event_type=ENTERPRISE_HTTP_EXCHANGE");
        for (int i = 0; i < 50 && traffic.get("total").getAsInt() == 0; i++) {
            Thread.sleep(200);
            traffic = pos.get("/audit-logs?event_type=ENTERPRISE_HTTP_EXCHANGE");
        }
        JsonObject exchange = traffic.getAsJsonArray("logs").get(0).getAsJsonObject();
        assertEquals("ENTERPRISE_HTTP", exchange.get("entity_type").getAsString());
        assertTrue(exchange.getAsJsonObject("after_snapshot").getAsJsonObject("request").get("host").getAsString()
                .endsWith(".example"));
        String logId = exchange.get("log_id").getAsString();
        assertEquals(logId, pos.get("/audit-logs/" + logId).getAsJsonObject("log").get("log_id").getAsString());
        assertEquals(1, pos.get("/audit-logs?event_type=STAFF_LOGIN_SUCCEEDED&staff_id=1001").get("total").getAsInt());
        assertTrue(text("/audit-logs/export.txt?event_type=ENTERPRISE_HTTP_EXCHANGE").contains(logId));

        Worker.run(() -> new AuditLogService(pos.db()).append("STAFF_LOGOUT", "SUCCEEDED", null, "STAFF_SESSION",
                "1001", "1001", "Mia Manager", pos.deviceId, null, null, new Date(System.currentTimeMillis() - 40L * 86_400_000)));
        String older = "/audit-logs?end_at=" + LocalDate.now().minusDays(31);
        assertEquals(1, pos.get(older).get("total").getAsInt());
        Worker.run(() -> ReflectionHelpers.callStaticMethod(AuditLogRetentionCoordinator.class, "cleanupSafely"));
        assertEquals(0, pos.get(older).get("total").getAsInt());
        assertFalse(pos.get("/audit-logs").getAsJsonArray("logs").isEmpty());
    }

    /** A slip as the receipt printer gets it: drawn as an image from a reset, then cut. */
    private static void assertSlip(byte[] job) {
        assertArrayEquals(new byte[]{0x1B, 0x40}, Arrays.copyOfRange(job, 0, 2));
        assertArrayEquals(new byte[]{0x1D, 0x56, 0x42, 0x00}, Arrays.copyOfRange(job, job.length - 4, job.length));
    }

    /** A stand-in receipt printer saved and assigned to this POS in printer setup, as the UI does. */
    private void receiptPrinter(JsUi ui) throws Exception {
        printer = StandInPrinter.start(0);
        PrinterSetupModule setup = ui.module("PrinterSetup");
        JsonObject input = json("{'displayName':'Front','profile':'EPSON_TM_U220II','host':'127.0.0.1','port':"
                + printer.port() + ",'cutPaper':true}");
        ui.allow("savePrinter", input);
        String id = ui.<ReadableMap>resolved(p -> setup.savePrinter(JsUi.map(input), p)).getString("id");
        JsonObject routing = json("{'id':'" + id + "','roles':['RECEIPT'],'backupRoles':[],'logicalPrinterIds':[],"
                + "'deviceIds':['" + pos.deviceId + "'],'priority':1}");
        ui.allow("savePrinterAssignment", routing);
        ui.resolved(p -> setup.savePrinterAssignment(JsUi.map(routing), p));
    }

    /** Something on the enterprise's address that answers in plain text where TLS is expected. */
    private static ServerSocket plainTextAnswers() throws Exception {
        ServerSocket server = new ServerSocket(443, 50, InetAddress.getLoopbackAddress());
        Thread answering = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(UTF_8));
                } catch (Exception closed) {
                    return;
                }
            }
        });
        answering.setDaemon(true);
        answering.start();
        return server;
    }

    private String text(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9999" + path).openConnection();
        connection.setRequestProperty("x-staff-session", pos.session);
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }
}
