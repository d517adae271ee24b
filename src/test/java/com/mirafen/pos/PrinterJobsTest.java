package com.mirafen.pos;

import static com.mirafen.pos.host.MainPos.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirafen.pos.bridge.PrinterSetupModule;
import com.mirafen.pos.host.JsUi;
import com.mirafen.pos.host.MainPos;
import com.mirafen.pos.host.RecordingPromise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import stubs.printer.StandInPrinter;

/**
 * The printing jobs (R1-R5) on a main POS as its JS UI and the queue run them: PrinterSetup calls with a grant from
 * the main, the HTTP API on 127.0.0.1:9999, and the runtime's work-intent coordinator draining the print queue through
 * OrderPrintIntentProcessor; the printers are stand-ins on 127.0.0.1 (stubs/printer). Text is drawn with real fonts
 * (native graphics), as on the device, for the raster and label layouts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {
    /**
     * Profile string for the Epson receipt printers; receiptPrinter and the direct test and drawer
     * calls all pass it.
     */
    private static final String EPSON = "EPSON_TM_U220II";
    /**
     * Expected first 15 bytes of every Epson text job checked here (test page, receipt). It is
     * compared with assertStarts, so bytes after these are not checked.
     */
    private static final byte[] EPSON_START = bytes(0x1B, 0x40, 0x1B, 0x53, 0x1B, 0x3D, 0x01, 0x1B, 0x72, 0x00,
            0x1B, 0x52, 0x0F, 0x1C, 0x26);
    /**
     * Expected tail of Epson receipts and test pages. The kitchen ticket and the sample card
     * receipt are checked against a different six-byte tail written inline.
     */
    private static final byte[] EPSON_CUT = bytes(0x1D, 0x56, 0x42, 0x00);
    /**
     * The complete drawer job. r3 and r5 compare whole jobs with assertArrayEquals, so a drawer
     * open sends nothing else. r1 uses it to tell the pulse from the receipt, which arrive in
     * either order.
     */
    private static final byte[] DRAWER_PULSE = bytes(0x1B, 0x40, 0x1B, 0x3D, 0x01, 0x1B, 0x70, 0x00, 0x32, 0xFA);
    /**
     * Epson jobs are decoded with GB18030 to search their text. Label jobs use ISO-8859-1 instead,
     * which maps every byte to a character, so their binary bitmap data decodes without error.
     */
    private static final Charset GB18030 = Charset.forName("GB18030");

    private final List<StandInPrinter> standIns = new ArrayList<>();
    private MainPos pos;
    private JsUi ui;
    private PrinterSetupModule printers;

    @Before
    public void setUp() throws Exception {
        // Edits the default settings before the POS starts. Cash rounding is what lets R1's 14.13
        // order print Rounding $0.02 and TOTAL $14.15.
        pos = MainPos.start(settings -> {
            settings.addProperty("roundCashAmount", 1);
            // Only the first logical printer, the kitchen destination every kitchen test routes to
            // as id 1, gets this print mode.
            settings.getAsJsonArray("logicalPrinters").get(0).getAsJsonObject().addProperty("printMode", "ITEM");
        });
        ui = new JsUi(pos);
        printers = ui.module("PrinterSetup");
    }

    @After
    public void tearDown() throws Exception {
        for (StandInPrinter printer : standIns) printer.close();
        // pos stays null if MainPos.start threw in setUp, so the guard avoids masking that
        // failure.
        if (pos != null) pos.stop();
    }

    /**
     * R1: a kitchen ticket, then the receipt (TOTAL as charged, cash rounding included) and drawer pulse of a cash
     * payment; a reprint fails over to the backup.
     */
    @Test
    public void r1_printQueue() throws Exception {
        StandInPrinter front = printer();
        StandInPrinter backup = printer();
        StandInPrinter kitchen = printer();
        // Front serves receipts for this device at priority 1, and Backup holds RECEIPT only as a
        // backup role at priority 2. That makes Backup the failover target once Front refuses.
        assign(save(receiptPrinter("Front", front)).getString("id"),
                "{'roles':['RECEIPT'],'deviceIds':['" + pos.deviceId + "'],'priority':1}");
        assign(save(receiptPrinter("Backup", backup)).getString("id"),
                "{'backupRoles':['RECEIPT'],'deviceIds':['" + pos.deviceId + "'],'priority':2}");
        assign(save(receiptPrinter("Kitchen", kitchen)).getString("id"),
                "{'roles':['KITCHEN'],'logicalPrinterIds':['1']}");

        JsonObject order = sendToKitchen(order());
        // The kitchen ticket shares only the two-byte reset with receipts and ends with the same
        // tail as the sample card receipt, not EPSON_CUT.
        byte[] ticket = kitchen.awaitJobs(1, 30).get(0);
        assertStarts(bytes(0x1B, 0x40), ticket);
        assertEnds(bytes(0x1B, 0x32, 0x1D, 0x56, 0x42, 0x00), ticket);

        order = payCash(order);
        List<byte[]> paid = front.awaitJobs(2, 30);
        byte[] receipt = Arrays.equals(DRAWER_PULSE, paid.get(0)) ? paid.get(1) : paid.get(0);
        assertTrue(Arrays.equals(DRAWER_PULSE, paid.get(0)) || Arrays.equals(DRAWER_PULSE, paid.get(1)));
        assertStarts(EPSON_START, receipt);
        assertEnds(EPSON_CUT, receipt);
        String printed = new String(receipt, GB18030);
        // DOTALL lets .* span the lines between Rounding and TOTAL. " +" absorbs column padding,
        // and the trailing \s stops a longer amount such as 14.150 from matching: 14.13 + 0.02 =
        // 14.15.
        assertTrue(printed, Pattern.compile("Rounding +\\$0\\.02\\s.*TOTAL +\\$14\\.15\\s", Pattern.DOTALL)
                .matcher(printed).find());

        // From here Front rejects connections, so the reprint must fail over.
        front.refuse();
        pos.act(order, "/print", "'print_kind':'REPRINT'");
        String copy = new String(backup.awaitJobs(1, 30).get(0), GB18030);
        assertTrue(copy, copy.contains("*** BACKUP PRINT ***") && copy.contains("Front was unreachable"));
        // The counts show the reprint went only to Backup: Kitchen still has its one ticket and
        // Front its receipt and pulse.
        assertEquals(1, kitchen.jobs().size());
        assertEquals(2, front.jobs().size());

        // A label printer on the kitchen's destination still gets an order that holds a combo.
        StandInPrinter labels = printer();
        assign(save(json("{'displayName':'Cups','profile':'ECLINE_EC_3150D','host':'127.0.0.1','port':"
                + labels.port() + "}")).getString("id"), "{'roles':['LABEL'],'logicalPrinterIds':['1']}");
        // An order holding a combo with two children, sent to the same logical printer 1 that now
        // also has a LABEL printer.
        sendToKitchen(pos.create(MainPos.burger("b1"), MainPos.combo("c1"),
                MainPos.comboChild("c1", "c1a", "21", "61", "71"), MainPos.comboChild("c1", "c1b", "22", "62", "72")));
        assertTrue(new String(labels.awaitJobs(1, 30).get(0), StandardCharsets.ISO_8859_1).startsWith("SIZE "));
    }

    /** R2: test an unsaved printer (receipt, 80 mm, label); save, test, edit, sample card receipt, disable, remove. */
    @Test
    public void r2_printerSetup() throws Exception {
        StandInPrinter front = printer();
        // testPrinter takes the port as a double, the form numbers arrive in from JS.
        double port = front.port();
        ui.allow("testPrinter", "Front", EPSON, "127.0.0.1", port, true);
        ReadableMap sent = ui.resolved(p -> printers.testPrinter("Front", EPSON, "127.0.0.1", port, true, p));
        assertTrue(sent.getBoolean("sent"));
        byte[] test = front.awaitJobs(1, 10).get(0);
        assertStarts(EPSON_START, test);
        assertEnds(EPSON_CUT, test);
        assertTrue(new String(test, GB18030).contains("Printer: Front\r\n"));

        StandInPrinter wide = printer();
        double widePort = wide.port();
        ui.allow("testPrinter", "Bar", "ECLINE_EC_PM_E80345", "127.0.0.1", widePort, true);
        ui.resolved(p -> printers.testPrinter("Bar", "ECLINE_EC_PM_E80345", "127.0.0.1", widePort, true, p));
        byte[] raster = wide.awaitJobs(1, 10).get(0);
        // The 80 mm profile prints the test page as raster image data drawn with real fonts, so
        // only the framing bytes at each end are fixed.
        assertStarts(bytes(0x1B, 0x40, 0x1B, 0x61, 0x00, 0x1B, 0x33, 24, 0x1B, 0x2A, 33, 0x40, 0x02), raster);
        assertEnds(bytes(0x0A, 0x1B, 0x32, 0x1B, 0x64, 0x03, 0x1D, 0x56, 0x01), raster);

        StandInPrinter labels = printer();
        double labelPort = labels.port();
        ui.allow("testPrinter", "Cups", "ECLINE_EC_3150D", "127.0.0.1", labelPort, false);
        ui.resolved(p -> printers.testPrinter("Cups", "ECLINE_EC_3150D", "127.0.0.1", labelPort, false, p));
        String label = new String(labels.awaitJobs(1, 10).get(0), StandardCharsets.ISO_8859_1);
        // A label job is one bitmap between a fixed header and a PRINT trailer. The bitmap bytes
        // depend on font rendering, so only the command text around them is checked.
        assertTrue(label, label.startsWith("SIZE 50 mm,25 mm\r\nGAP 3 mm,0 mm\r\n"));
        assertTrue(label.contains("CLS\r\nBITMAP 0,0,50,200,0,"));
        assertTrue(label.endsWith("\r\nPRINT 1,1\r\n"));

        JsonObject input = json("{'displayName':'Front','profile':'" + EPSON + "','host':'127.0.0.1','port':"
                + front.port() + ",'macAddress':'00-11-22-aa-bb-cc','cutPaper':true}");
        ReadableMap saved = save(input);
        String id = saved.getString("id");
        assertEquals("00:11:22:AA:BB:CC", saved.getString("macAddress"));
        assertTrue(saved.isNull("lastTestedAt"));

        ui.allow("testSavedPrinter", id);
        ReadableMap tested = ui.resolved(p -> printers.testSavedPrinter(id, p));
        assertFalse(tested.isNull("lastTestedAt"));
        assertStarts(EPSON_START, front.awaitJobs(2, 10).get(1));

        input.addProperty("id", id);
        input.addProperty("displayName", "Front counter");
        ReadableMap edited = save(input);
        assertEquals(id, edited.getString("id"));
        assertEquals("Front counter", edited.getString("displayName"));
        assertFalse(edited.isNull("lastTestedAt"));
        assertEquals(1, savedPrinters().size());

        ui.allow("printSampleCardReceipt", id);
        assertEquals(true, ui.resolved(p -> printers.printSampleCardReceipt(id, p)));
        byte[] sample = front.awaitJobs(3, 10).get(2);
        assertStarts(bytes(0x1B, 0x40), sample);
        assertEnds(bytes(0x1B, 0x32, 0x1D, 0x56, 0x42, 0x00), sample);

        ui.allow("setPrinterDisabled", id, true);
        ReadableMap disabled = ui.resolved(p -> printers.setPrinterDisabled(id, true, p));
        assertTrue(disabled.getBoolean("disabled"));
        ui.allow("printSampleCardReceipt", id);
        // ui.call keeps the promise so its rejection and message can be inspected.
        RecordingPromise refused = ui.call(p -> printers.printSampleCardReceipt(id, p));
        assertTrue(refused.rejected());
        assertTrue(refused.message, refused.message.startsWith("Turn this printer on"));
        // Still three jobs: the disabled printer received nothing for the refused sample.
        assertEquals(3, front.jobs().size());

        ui.allow("removePrinter", id);
        assertEquals(true, ui.resolved(p -> printers.removePrinter(id, p)));
        assertEquals(0, savedPrinters().size());
    }

    /** R3: this POS's receipt printer and a kitchen target saved per device; a stale revision is refused. */
    @Test
    public void r3_printerAssignments() throws Exception {
        StandInPrinter front = printer();
        StandInPrinter kitchen = printer();
        String frontId = save(receiptPrinter("Front", front)).getString("id");
        String kitchenId = save(receiptPrinter("Kitchen", kitchen)).getString("id");

        ui.allow("getPrinterAssignmentState", pos.deviceId);
        ui.resolved(p -> printers.getPrinterAssignmentState(pos.deviceId, p));
        // Revision 0 matches the fresh store read just above, and the save bumps it to 1. Logical
        // printer 1 maps to the kitchen printer.
        JsonObject assignments = json("{'deviceId':'" + pos.deviceId + "','revision':0,'receiptPrinterId':'" + frontId
                + "','summaryPrinterId':'" + frontId + "','kitchens':{'1':['" + kitchenId + "']}}");
        ui.allow("savePrinterAssignments", assignments);
        ReadableMap saved = ui.resolved(p -> printers.savePrinterAssignments(JsUi.map(assignments), p));
        assertEquals(1, saved.getDouble("revision"), 0);
        assertEquals(frontId, saved.getString("receiptPrinterId"));
        assertEquals(kitchenId, saved.getMap("kitchens").getArray("1").getString(0));
        // The same payload still carries revision 0, now stale against 1, so it is refused with
        // PRINTER_ASSIGNMENTS_CHANGED.
        ui.allow("savePrinterAssignments", assignments);
        RecordingPromise stale = ui.call(p -> printers.savePrinterAssignments(JsUi.map(assignments), p));
        assertEquals("PRINTER_ASSIGNMENTS_CHANGED", stale.code);

        // As a secondary POS reads them from the main.
        JsonObject read = json("{'action':'getPrinterAssignmentState','args':['" + pos.deviceId + "']}");
        // The secondary's path: a grant from /permissions/native is attached to the body posted to
        // the main's HTTP route.
        read.addProperty("grant_token", grant("getPrinterAssignmentState", pos.deviceId));
        JsonObject state = pos.post("/permissions/native/printer-assignments", read).getAsJsonObject("state");
        assertEquals(200, pos.status);
        assertEquals(1, state.get("revision").getAsLong());
        assertEquals(frontId, state.get("receiptPrinterId").getAsString());
        assertEquals(kitchenId, state.getAsJsonObject("kitchens").getAsJsonArray("1").get(0).getAsString());
        // references lists each role the printer fills for this device, receipt before summary.
        assertEquals("[\"Receipt printer · Front\",\"Summary printer · Front\"]",
                state.getAsJsonObject("references").get(frontId).toString());

        // This POS's drawer now opens on its assigned receipt printer.
        pos.post("/cash-drawer/open", json("{'request_id':'" + UUID.randomUUID() + "','device_id':'" + pos.deviceId
                + "'}"));
        assertEquals(200, pos.status);
        // The drawer opened on the device's assigned receipt printer, and the kitchen printer got
        // nothing.
        assertArrayEquals(DRAWER_PULSE, front.awaitJobs(1, 10).get(0));
        assertEquals(0, kitchen.jobs().size());
    }

    /** R4: held and waiting jobs in the queue status; clear one, print one, release held, acknowledge, retry, clear all. */
    @Test
    public void r4_queueStatusAndActions() throws Exception {
        // No printer serves the kitchen yet: each order's kitchen ticket is held for staff.
        JsonObject first = sendToKitchen(order());
        sendToKitchen(order());
        sendToKitchen(order());
        // With no KITCHEN printer assigned, each of the three tickets is held and lastError names
        // the unserved logical printer.
        ReadableMap status = queueWhen(queue -> queue.getInt("heldPrintCount") == 3);
        assertEquals(3, status.getArray("jobs").size());
        assertTrue(status.getString("lastError"), status.getString("lastError").contains("Logical printer 1"));
        List<String> held = new ArrayList<>();
        for (int i = 0; i < 3; i++) held.add(status.getArray("jobs").getMap(i).getString("id"));

        ui.allow("clearQueuedJob", held.get(0));
        // Clearing the first held job leaves two held; the order itself stays open and is paid
        // later.
        assertEquals(true, ui.resolved(p -> printers.clearQueuedJob(held.get(0), p)));
        StandInPrinter kitchen = printer();
        assign(save(receiptPrinter("Kitchen", kitchen)).getString("id"),
                "{'roles':['KITCHEN'],'logicalPrinterIds':['1']}");
        ui.allow("printQueuedJob", held.get(1));
        // The kitchen printer exists now, so the second job prints on request.
        assertEquals(true, ui.resolved(p -> printers.printQueuedJob(held.get(1), p)));
        kitchen.awaitJobs(1, 30);
        ui.allow("releaseHeldPrintJobs");
        // Only the third job was still held, so release reports 1; after it the queue holds
        // nothing outstanding.
        assertEquals(1, (int) ui.resolved(printers::releaseHeldPrintJobs));
        kitchen.awaitJobs(2, 30);
        queueWhen(queue -> queue.getInt("totalOutstanding") == 0);

        // No receipt printer: the receipt waits to be retried and the drawer that did not open raises an alert.
        payCash(first);
        status = queueWhen(queue -> queue.getInt("drawerAttentionCount") == 1 && queue.getInt("pendingCount") == 1
                && !queue.isNull("lastError"));
        ui.allow("acknowledgeDrawerAlerts");
        assertEquals(1, (int) ui.resolved(printers::acknowledgeDrawerAlerts));
        ui.allow("retryPendingPrintJobs");
        ui.resolved(printers::retryPendingPrintJobs);
        // attemptCount at least 2 shows the retry ran another attempt, which failed with the same
        // error.
        status = queueWhen(queue -> queue.getInt("drawerAttentionCount") == 0 && queue.getInt("attemptCount") >= 2);
        assertEquals("RECEIPT_PRINT", status.getString("workType"));
        assertEquals("No configured printer is assigned to receipt jobs", status.getString("lastError"));
        ui.allow("clearPrintQueue");
        assertEquals(1, (int) ui.resolved(printers::clearPrintQueue));
        assertEquals(0, queueWhen(queue -> true).getInt("totalOutstanding"));
        assertEquals(2, kitchen.jobs().size());
    }

    /** R5: PrinterSetup.openCashDrawer, and POST /cash-drawer/open to this POS's receipt printer (once per request). */
    @Test
    public void r5_cashDrawer() throws Exception {
        StandInPrinter drawer = printer();
        double port = drawer.port();
        ui.allow("openCashDrawer", EPSON, "127.0.0.1", port);
        // The unsaved path sends the pulse straight to the given host and port.
        assertEquals(true, ui.resolved(p -> printers.openCashDrawer(EPSON, "127.0.0.1", port, p)));
        assertArrayEquals(DRAWER_PULSE, drawer.awaitJobs(1, 10).get(0));

        String id = save(receiptPrinter("Front", drawer)).getString("id");
        // The routing omits priority, so assign's default of 1 applies.
        assign(id, "{'roles':['RECEIPT'],'deviceIds':['" + pos.deviceId + "']}");
        JsonObject open = json("{'request_id':'" + UUID.randomUUID() + "','device_id':'" + pos.deviceId + "'}");
        pos.post("/cash-drawer/open", open);
        assertEquals(200, pos.status);
        assertArrayEquals(DRAWER_PULSE, drawer.awaitJobs(2, 10).get(1));
        pos.post("/cash-drawer/open", open);
        assertEquals(409, pos.status);
        pos.post("/cash-drawer/open", json("{'request_id':'not-a-uuid'}"));
        assertEquals(400, pos.status);
        assertEquals(2, drawer.jobs().size());
    }

    // ---- Shared ----

    /** An open dine-in order of one burger (12.50 + 13% HST = 14.13). */
    private JsonObject order() throws Exception {
        return pos.create(MainPos.burger("b1"));
    }

    private JsonObject sendToKitchen(JsonObject order) throws Exception {
        // The third argument is an extra body fragment, as the reprint in r1 shows; empty here.
        return pos.act(order, "/kitchen/send", "");
    }

    private JsonObject payCash(JsonObject order) throws Exception {
        JsonObject paid = pos.pay(order, "1", "20.00", "");
        // Fails at the payment itself if the order did not end PAID, rather than later at a print
        // assertion.
        assertEquals("PAID", paid.get("order_status").getAsString());
        return paid;
    }

    /** Reads PrinterSetup.getPrintQueueStatus until the condition holds (the queue is drained every second). */
    private ReadableMap queueWhen(Predicate<ReadableMap> condition) throws Exception {
        // Polls every 200 ms for up to 30 s. On timeout the error carries the last status read.
        long until = System.currentTimeMillis() + 30_000;
        while (true) {
            ReadableMap status = ui.resolved(printers::getPrintQueueStatus);
            if (condition.test(status)) return status;
            if (System.currentTimeMillis() > until) throw new AssertionError("Queue status stayed " + status);
            Thread.sleep(200);
        }
    }

    private StandInPrinter printer() throws Exception {
        // Asks for port 0 and reads the port actually bound back through port().
        StandInPrinter printer = StandInPrinter.start(0);
        standIns.add(printer);
        return printer;
    }

    private static JsonObject receiptPrinter(String name, StandInPrinter printer) {
        return json("{'displayName':'" + name + "','profile':'" + EPSON + "','host':'127.0.0.1','port':"
                + printer.port() + ",'cutPaper':true}");
    }

    private ReadableMap save(JsonObject input) throws Exception {
        ui.allow("savePrinter", input);
        return ui.resolved(p -> printers.savePrinter(JsUi.map(input), p));
    }

    /** The legacy per-printer routing of Hardware Setup: roles, backup roles, kitchen destinations, POS devices. */
    private ReadableMap assign(String id, String routing) throws Exception {
        // The defaults give every routing key a value so callers set only what they need. Routing
        // entries overwrite them, and the id is added last so routing cannot replace it.
        JsonObject input = json("{'roles':[],'backupRoles':[],'logicalPrinterIds':[],'deviceIds':[],'priority':1}");
        json(routing).entrySet().forEach(entry -> input.add(entry.getKey(), entry.getValue()));
        input.addProperty("id", id);
        ui.allow("savePrinterAssignment", input);
        return ui.resolved(p -> printers.savePrinterAssignment(JsUi.map(input), p));
    }

    private ReadableArray savedPrinters() throws Exception {
        ui.allow("getPrinters");
        return ui.resolved(printers::getPrinters);
    }

    /** A grant token as the main issues it to a secondary POS's UI. */
    private String grant(String action, Object... args) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        JsonArray list = new JsonArray();
        // Arguments are stringified, so r3's device id goes in as the same string the HTTP request
        // later names.
        for (Object arg : args) list.add(String.valueOf(arg));
        body.add("args", list);
        return pos.post("/permissions/native", body).get("grant_token").getAsString();
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        // The cast keeps the low eight bits, so values above 0x7F become negative bytes, as the
        // byte arrays being compared hold them.
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    private static void assertStarts(byte[] expected, byte[] actual) {
        // The copy is cut to the expected length. A shorter job yields a shorter copy, which then
        // fails on length.
        assertArrayEquals(expected, Arrays.copyOf(actual, Math.min(actual.length, expected.length)));
    }

    private static void assertEnds(byte[] expected, byte[] actual) {
        // Math.max keeps the start index at 0 for jobs shorter than the tail, which then fail on
        // length.
        assertArrayEquals(expected, Arrays.copyOfRange(actual, Math.max(0, actual.length - expected.length), actual.length));
    }
}
