package stubs.terminal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a WizarPOS card terminal's OPC socket server: PayWizard v2 frames over TCP (port 6031 on a real one),
 * STX 02 | VER 02 | CTRL | 00 | SEQ(2) | LEN(2) | JSON | ETX 03 | BCC (XOR of VER..ETX), big-endian, every reply
 * carrying the request's sequence + 1. It echoes the handshake (F1 → F2), answers a cashier request (01 → 02):
 * Purchase, Refund and Reversal are approved for the amount asked and remembered by TransIndexCode, an invalid one
 * (missing index, amount or currency, a reversal of an unknown transaction) is declined; QueryTransaction answers
 * the remembered transaction or "Transaction not found"; a cancel (C1) that arrives while a reply is delayed ends the
 * transaction with C2 {"cancelled":true}. Knobs: delay the replies, lose the next ones.
 */
public final class StandInTerminal implements Closeable {
    private final List<JsonObject> requests = new ArrayList<>();
    private final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    private final ServerSocket server;
    private int lostReplies;
    private long delayMillis;
    private int counter;

    private StandInTerminal(ServerSocket server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public static StandInTerminal start(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        StandInTerminal terminal = new StandInTerminal(socket);
        Thread accepting = new Thread(terminal::accept, "stand-in terminal " + socket.getLocalPort());
        accepting.setDaemon(true);
        accepting.start();
        return terminal;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Holds each purchase, refund or reversal reply this long (the card being presented); a cancel ends it. */
    public synchronized void delayReplies(long millis) {
        delayMillis = millis;
    }

    /** The next count replies (of any request) are not sent: the request is carried out, then the line drops. */
    public synchronized void loseReplies(int count) {
        lostReplies = count;
    }

    /** Every cashier request received, in order. */
    public synchronized List<JsonObject> requests() {
        return new ArrayList<>(requests);
    }

    /** Waits for the count-th request of that TransType and returns it; fails after the timeout. */
    public synchronized JsonObject awaitRequest(String transType, int count, long timeoutSeconds)
            throws InterruptedException {
        long until = System.currentTimeMillis() + timeoutSeconds * 1000;
        while (true) {
            int seen = 0;
            for (JsonObject request : requests) {
                if (transType.equals(text(request, "TransType")) && ++seen == count) return request;
            }
            long left = until - System.currentTimeMillis();
            if (left <= 0) throw new AssertionError("Terminal got no " + transType + " request #" + count);
            wait(left);
        }
    }

    /** The remembered answer to a purchase, refund or reversal, by its TransIndexCode; null if none. */
    public synchronized JsonObject transaction(String transIndexCode) {
        JsonObject answer = transactions.get(transIndexCode);
        return answer == null ? null : answer.deepCopy();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket connection = server.accept();
                Thread serving = new Thread(() -> serve(connection), "stand-in terminal connection");
                serving.setDaemon(true);
                serving.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket connection) {
        try (Socket socket = connection) {
            socket.setSoTimeout(60_000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Frame frame;
            while ((frame = read(in)) != null) {
                if (frame.control == 0xF1) {
                    write(out, 0xF2, frame.sequence + 1, frame.content);
                } else if (frame.control == 0x01) {
                    if (!cashierRequest(socket, in, out, frame)) return;
                } else if (frame.control != 0xC1) {
                    return;
                }
            }
        } catch (IOException ignored) {
            // A broken line or a malformed frame ends the connection, as on the terminal.
        }
    }

    /** Answers one cashier request; false when the connection is to be dropped. */
    private boolean cashierRequest(Socket socket, InputStream in, OutputStream out, Frame frame) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(frame.content, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        boolean query = "QueryTransaction".equals(text(request, "TransType"));
        JsonObject reply;
        long delay;
        synchronized (this) {
            requests.add(request);
            notifyAll();
            reply = query ? query(request) : transact(request);
            delay = query ? 0 : delayMillis;
        }
        long until = System.currentTimeMillis() + delay;
        for (long left = delay; left > 0; left = until - System.currentTimeMillis()) {
            socket.setSoTimeout((int) left);
            Frame cancel;
            try {
                cancel = read(in);
            } catch (SocketTimeoutException waited) {
                break;
            }
            if (cancel == null) return false;
            if (cancel.control == 0xC1) {
                synchronized (this) {
                    JsonObject cancelled = answer(request, false, "-139", "Cancelled");
                    transactions.put(text(request, "TransIndexCode"), cancelled);
                }
                write(out, 0xC2, cancel.sequence + 1, "{\"cancelled\":true}".getBytes(StandardCharsets.UTF_8));
                return false;
            }
        }
        socket.setSoTimeout(60_000);
        synchronized (this) {
            if (lostReplies > 0) {
                lostReplies--;
                return false;
            }
        }
        write(out, 0x02, frame.sequence + 1, reply.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** A purchase, refund or reversal: approved for the amount asked, or declined when invalid. */
    private JsonObject transact(JsonObject request) {
        String type = text(request, "TransType");
        String index = text(request, "TransIndexCode");
        String amount = text(request, "TransAmount");
        String currency = text(request, "CurrencyCode");
        boolean valid = index != null && amount != null && amount.matches("[0-9]{1,12}") && Long.parseLong(amount) > 0
                && currency != null && currency.matches("[0-9]{3}")
                && ("Purchase".equals(type) || "Refund".equals(type) || "Reversal".equals(type));
        if (valid && ("Reversal".equals(type) || text(request, "OriTransId") != null
                || text(request, "OriTransIndexCode") != null)) {
            JsonObject original = original(request);
            valid = original != null && !"Reversal".equals(text(original, "TransType"))
                    && Long.parseLong(amount) <= Long.parseLong(text(original, "TransAmount"));
        }
        JsonObject answer;
        if (!valid) {
            answer = answer(request, false, "12", "Invalid transaction");
        } else {
            answer = answer(request, true, "00", "Approved");
            counter++;
            Date now = new Date();
            answer.addProperty("TransID", String.format(Locale.US, "T%011d", counter));
            answer.addProperty("RRN", String.format(Locale.US, "%012d", 400000 + counter));
            answer.addProperty("ApprovalCode", String.format(Locale.US, "A%05d", counter));
            answer.addProperty("CardBrand", "VISA");
            answer.addProperty("CardNum", "************4242");
            answer.addProperty("EntryMode", 7);
            answer.addProperty("TID", "WP000001");
            answer.addProperty("MID", "000000000123456");
            answer.addProperty("TraceNum", String.format(Locale.US, "%06d", counter));
            answer.addProperty("InvoiceNum", String.format(Locale.US, "%06d", counter));
            answer.addProperty("TransDate", new SimpleDateFormat("yyyyMMdd", Locale.US).format(now));
            answer.addProperty("TransTime", new SimpleDateFormat("HHmmss", Locale.US).format(now));
            answer.addProperty("MerchantName", "Stand-in Merchant");
        }
        if (index != null) transactions.put(index, answer);
        return answer;
    }

    /** The remembered transaction named by OriTransIndexCode, or "Transaction not found". */
    private JsonObject query(JsonObject request) {
        String original = text(request, "OriTransIndexCode");
        JsonObject known = original == null ? null : transactions.get(original);
        JsonObject answer = known == null ? answer(request, false, "25", "Transaction not found") : known.deepCopy();
        answer.addProperty("OriTransIndexCode", original);
        return answer;
    }

    private JsonObject original(JsonObject request) {
        String id = text(request, "OriTransId");
        String index = text(request, "OriTransIndexCode");
        for (Map.Entry<String, JsonObject> known : transactions.entrySet()) {
            JsonObject answer = known.getValue();
            if (!answer.get("TransResult").getAsBoolean()) continue;
            if (known.getKey().equals(index) || id != null && id.equals(text(answer, "TransID"))) return answer;
        }
        return null;
    }

    private static JsonObject answer(JsonObject request, boolean approved, String code, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("TransResult", approved);
        answer.addProperty("RespCode", code);
        answer.addProperty("RespDesc", description);
        for (String echoed : new String[]{"TransType", "TransIndexCode", "TransAmount", "CurrencyCode"}) {
            if (request.has(echoed)) answer.add(echoed, request.get(echoed));
        }
        return answer;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() || value.getAsString().isBlank() ? null : value.getAsString();
    }

    private static final class Frame {
        final int control;
        final int sequence;
        final byte[] content;

        Frame(int control, int sequence, byte[] content) {
            this.control = control;
            this.sequence = sequence;
            this.content = content;
        }
    }

    /** One frame, checked (STX, version, reserved byte, ETX, BCC); null at the end of the stream. */
    private static Frame read(InputStream in) throws IOException {
        byte[] header = in.readNBytes(8);
        if (header.length < 8) return null;
        if (header[0] != 0x02 || header[1] != 0x02 || header[3] != 0) throw new IOException("Bad frame header");
        int length = (header[6] & 0xFF) << 8 | header[7] & 0xFF;
        byte[] rest = in.readNBytes(length + 2);
        if (rest.length < length + 2 || rest[length] != 0x03) throw new IOException("Bad frame end");
        int bcc = 0;
        for (int i = 1; i < 8; i++) bcc ^= header[i] & 0xFF;
        for (int i = 0; i <= length; i++) bcc ^= rest[i] & 0xFF;
        if ((rest[length + 1] & 0xFF) != bcc) throw new IOException("Bad frame BCC");
        byte[] content = new byte[length];
        System.arraycopy(rest, 0, content, 0, length);
        return new Frame(header[2] & 0xFF, (header[4] & 0xFF) << 8 | header[5] & 0xFF, content);
    }

    private static void write(OutputStream out, int control, int sequence, byte[] content) throws IOException {
        int length = content.length;
        byte[] frame = new byte[length + 10];
        frame[0] = 0x02;
        frame[1] = 0x02;
        frame[2] = (byte) control;
        frame[4] = (byte) (sequence >> 8);
        frame[5] = (byte) sequence;
        frame[6] = (byte) (length >> 8);
        frame[7] = (byte) length;
        System.arraycopy(content, 0, frame, 8, length);
        frame[length + 8] = 0x03;
        int bcc = 0;
        for (int i = 1; i <= length + 8; i++) bcc ^= frame[i] & 0xFF;
        frame[length + 9] = (byte) bcc;
        out.write(frame);
        out.flush();
    }

    /** For a run: {@code java stubs.terminal.StandInTerminal [PORT]} (default 6031). */
    public static void main(String[] args) throws Exception {
        StandInTerminal terminal = start(args.length > 0 ? Integer.parseInt(args[0]) : 6031);
        System.out.println("Stand-in WizarPOS terminal on 127.0.0.1:" + terminal.port());
        Thread.currentThread().join();
    }
}
