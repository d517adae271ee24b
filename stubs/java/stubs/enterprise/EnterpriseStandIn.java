/*
 * Stand-in for the vendor's enterprise server, which can't be had here. Own code, written from the app's callers
 * (network/EnterpriseApiClient and the Retrofit interfaces, sync/*, order/sync, cash, diagnostics/SupportLogUploadClient,
 * reports/*, mqtt/BoxAPPMqttManager); it is not the vendor's server and copies nothing of it.
 *
 * - HTTPS on 127.0.0.1:443 for saas.vendor.example, saas.example, enterprise.example and pos-logs.s3.amazonaws.com,
 *   with the key pair the build writes (target/stub-tls.p12; the JVM trusts it through javax.net.ssl.trustStore and
 *   resolves the names to 127.0.0.1 through jdk.net.hosts.file, so the app connects with its names unchanged).
 * - MQTT with TLS on 127.0.0.1:8883 for broker.example (Moquette, same key pair, in memory).
 * - Licence and sign-in (auth/register/device, auth/login, auth/devices, sync/heartbeat) are a licence server:
 *   they always refuse, in the app's envelope. The stand-in issues no tokens, so data calls take any non-blank token.
 * - Data: one store (StoreData) served by the ten sync/* reads with data versions; change() edits a module, moves its
 *   version on and publishes <databaseCode>/<event>. Orders, cash movements and support logs (an S3-style bucket on
 *   pos-logs.s3.amazonaws.com) are kept as uploaded; the day-end and transaction reports are computed from them.
 *
 * Start for a run: java -cp <test classpath> -Djavax.net.ssl.trustStore=target/stub-tls.p12 stubs.enterprise.EnterpriseStandIn
 */
package stubs.enterprise;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.InterceptHandler;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EnterpriseStandIn {
    /** The store it holds (the same values the test tree's host/Activations stores on the device). */
    public static final String STORE_CODE = "ab12";
    public static final String DATABASE_CODE = "db_ab12";
    public static final long STORE_ID = 1;
    public static final String BUCKET_HOST = "pos-logs.s3.amazonaws.com";
    /** What the licence server answers every licence and sign-in call. */
    public static final String REFUSAL = "Licence server: no licence can be issued or verified here";

    private static final String BASE = "/enterprise/service/boxapp/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StoreData store = new StoreData(STORE_ID, STORE_CODE, stamp());
    private final Map<String, JsonObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JsonObject> orderExceptions = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> cashMovements = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Long> uploadGrants = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, byte[]> bucket = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> licenceCalls = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer https;
    private ExecutorService workers;
    private Server broker;

    private EnterpriseStandIn() {}

    /** Starts the HTTPS server and the MQTT broker, with the key pair named by javax.net.ssl.trustStore. */
    public static EnterpriseStandIn start() throws Exception {
        EnterpriseStandIn standIn = new EnterpriseStandIn();
        String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        standIn.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        standIn.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        standIn.https.createContext("/", standIn::handle);
        standIn.workers = Executors.newCachedThreadPool();
        standIn.https.setExecutor(standIn.workers);
        standIn.https.start();

        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "disabled");
        config.setProperty("ssl_port", "8883");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        standIn.broker = new Server();
        try {
            standIn.broker.startServer(new MemoryConfig(config), Collections.<InterceptHandler>emptyList(),
                    () -> {
                        try {
                            return SslContextBuilder.forServer(keyManagers).build();
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }, null, null);
        } catch (IOException | RuntimeException e) {
            standIn.stop();
            throw e;
        }
        return standIn;
    }

    public void stop() {
        if (broker != null) broker.stopServer();
        if (https != null) https.stop(0);
        if (workers != null) workers.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Enterprise stand-in on 127.0.0.1:443 (HTTPS) and 127.0.0.1:8883 (MQTT/TLS)");
        Thread.currentThread().join();
    }

    // ---- What a run or test may do and see ----

    /**
     * Changes a data module ("product", "category", "menu", "modifier", "pos_settings", "user", "tax_rate", "table",
     * "store_profile"): the edit gets the module's answer body, the version moves on, and
     * {@code <databaseCode>/<event>} is published with the given payload.
     */
    public void change(String dataModule, String payload, Consumer<JsonObject> edit) {
        StoreData.Module module = store.change(dataModule, edit, stamp());
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(DATABASE_CODE + "/" + module.event)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(payload == null ? "" : payload, StandardCharsets.UTF_8))
                .build(), "enterprise-stand-in");
    }

    /** Orders as last uploaded, by order_id. */
    public Map<String, JsonObject> orders() {
        synchronized (orders) { return new LinkedHashMap<>(orders); }
    }

    /** Cash movements as uploaded, by movement_id. */
    public Map<String, JsonObject> cashMovements() {
        synchronized (cashMovements) { return new LinkedHashMap<>(cashMovements); }
    }

    /** Objects PUT into the support-log bucket, by key. */
    public Map<String, byte[]> bucket() {
        synchronized (bucket) { return new LinkedHashMap<>(bucket); }
    }

    /** The licence and sign-in routes called, in order. */
    public List<String> licenceCalls() {
        synchronized (licenceCalls) { return new ArrayList<>(licenceCalls); }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // No kept-alive connections: the app's static HTTP clients outlive a test's stand-in and would send the
            // next test's request down a pooled connection to the stopped one (OkHttp checks a pooled connection
            // for a closed peer only once it has been idle 10 s).
            exchange.getResponseHeaders().set("Connection", "close");
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (BUCKET_HOST.equals(host)) {
                bucket(exchange, method, path, body);
                return;
            }
            String route = path.startsWith(BASE) ? path.substring(BASE.length()) : null;
            if (route == null) {
                send(exchange, 404, envelope(404, "No such service", null));
                return;
            }
            if (route.equals("auth/register/device") || route.equals("auth/login") || route.equals("auth/devices")
                    || route.equals("sync/heartbeat")) {
                licenceCalls.add(route);
                send(exchange, 403, envelope(403, REFUSAL, null));
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("token");
            if (token == null || token.trim().isEmpty()) {
                send(exchange, 401, envelope(401, "Sign-in required", null));
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject request = body.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if ("GET".equals(method) && route.equals("sync/dataversion/list")) {
                send(exchange, 200, envelope(200, "success", store.versions(STORE_ID)));
            } else if ("GET".equals(method) && route.startsWith("sync/") && store.answer(route) != null) {
                JsonObject answer = envelope(200, "success", null);
                answer.remove("data");
                for (Map.Entry<String, JsonElement> field : store.answer(route).entrySet()) {
                    answer.add(field.getKey(), field.getValue());
                }
                send(exchange, 200, answer);
            } else if ("POST".equals(method) && route.equals("v1/orders/sync")) {
                send(exchange, 200, syncOrder(request));
            } else if ("GET".equals(method) && route.equals("v1/orders/sync-exceptions")) {
                send(exchange, 200, envelope(200, "success", exceptionsFor(query.get("order_id"), query.get("order_no"))));
            } else if ("GET".equals(method) && route.startsWith("v1/orders/")) {
                String orderId = route.substring("v1/orders/".length()).replaceFirst("/authoritative$", "");
                send(exchange, 200, readOrder(orderId));
            } else if ("POST".equals(method) && route.equals("v1/cash-movements/sync")) {
                send(exchange, 200, syncCashMovement(request));
            } else if ("POST".equals(method) && route.equals("v1/logs/upload-url")) {
                send(exchange, 200, uploadUrl(request));
            } else if ("POST".equals(method) && route.equals("v1/reports/day-end")) {
                send(exchange, 200, envelope(200, "success", Reports.dayEnd(request, orders(), cashMovements(),
                        STORE_CODE, store.storeName())));
            } else if ("POST".equals(method) && route.equals("v1/reports/pos-transactions")) {
                send(exchange, 200, envelope(200, "success", Reports.transactions(request, orders())));
            } else {
                send(exchange, 404, envelope(404, "No such service: " + method + " " + route, null));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, envelope(400, "Bad request: " + e.getMessage(), null));
        } finally {
            exchange.close();
        }
    }

    // ---- Orders ----

    private JsonObject syncOrder(JsonObject order) {
        String orderId = text(order, "order_id");
        String orderNo = text(order, "order_no");
        JsonObject data = new JsonObject();
        data.addProperty("order_id", orderId);
        data.addProperty("order_no", orderNo);
        if (!"2.5".equals(text(order, "schema_version")) || !isUuid(orderId) || orderNo == null
                || text(order, "last_updated_at") == null) {
            return orderRejected(41001, "INVALID_ORDER", "schema_version 2.5, order_id, order_no and last_updated_at are required", order, data);
        }
        if (!STORE_CODE.equals(text(order, "store_code"))) {
            return orderRejected(41002, "STORE_MISMATCH", "Order belongs to another store", order, data);
        }
        String operation;
        synchronized (orders) {
            JsonObject stored = orders.get(orderId);
            if (stored != null && OffsetDateTime.parse(text(order, "last_updated_at")).toInstant()
                    .isBefore(OffsetDateTime.parse(text(stored, "last_updated_at")).toInstant())) {
                return orderRejected(41009, "STALE_ORDER_SNAPSHOT", "A newer snapshot of this order is stored", order, data);
            }
            operation = stored == null ? "CREATED" : stored.equals(order) ? "UNCHANGED" : "UPDATED";
            orders.put(orderId, order.deepCopy());
        }
        data.addProperty("status", "ACCEPTED");
        data.addProperty("operation", operation);
        data.add("error_code", JsonNull.INSTANCE);
        data.addProperty("retryable", false);
        data.addProperty("failure_count", 0);
        data.add("exception_status", JsonNull.INSTANCE);
        return envelope(200, "success", data);
    }

    /** Records the failure as the order's sync exception and answers the reject. */
    private JsonObject orderRejected(int code, String errorCode, String message, JsonObject order, JsonObject data) {
        JsonObject entry;
        synchronized (orderExceptions) {
            entry = null;
            for (JsonObject candidate : orderExceptions) {
                if (String.valueOf(candidate.get("order_id")).equals(String.valueOf(data.get("order_id")))
                        && errorCode.equals(text(candidate, "error_code"))) entry = candidate;
            }
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("id", orderExceptions.size() + 1);
                entry.add("device_id", order.get("device_id"));
                entry.addProperty("store_id", STORE_ID);
                entry.add("schema_version", order.get("schema_version"));
                entry.add("order_id", data.get("order_id"));
                entry.add("order_no", data.get("order_no"));
                entry.addProperty("retryable", false);
                entry.addProperty("failure_count", 0);
                entry.addProperty("error_code", errorCode);
                entry.addProperty("first_failed_at", OffsetDateTime.now(ZoneOffset.UTC).toString());
                entry.addProperty("status", "OPEN");
                entry.add("resolved_at", JsonNull.INSTANCE);
                entry.addProperty("failure_key", errorCode + ":" + data.get("order_id"));
                orderExceptions.add(entry);
            }
            entry.addProperty("failure_count", entry.get("failure_count").getAsInt() + 1);
            entry.addProperty("error_message", message);
            entry.addProperty("last_failed_at", OffsetDateTime.now(ZoneOffset.UTC).toString());
            data.addProperty("status", "REJECTED");
            data.add("operation", JsonNull.INSTANCE);
            data.addProperty("error_code", errorCode);
            data.addProperty("message", message);
            data.addProperty("retryable", false);
            data.add("failure_count", entry.get("failure_count"));
            data.addProperty("exception_recorded", true);
            data.add("exception_status", entry.get("status"));
        }
        return envelope(code, message, data);
    }

    private JsonObject readOrder(String orderId) {
        JsonObject stored = orders.get(orderId);
        JsonObject data = new JsonObject();
        data.addProperty("found", stored != null);
        data.addProperty("store_id", STORE_ID);
        data.addProperty("order_id", orderId);
        if (stored == null) return envelope(41012, "Order not found", data);
        data.add("schema_version", stored.get("schema_version"));
        data.add("last_updated_at", stored.get("last_updated_at"));
        JsonObject summary = new JsonObject();
        summary.add("order_no", stored.get("order_no"));
        summary.add("order_status", stored.get("order_status"));
        summary.add("final_total", stored.has("totals") && stored.get("totals").isJsonObject()
                ? stored.getAsJsonObject("totals").get("final_total") : JsonNull.INSTANCE);
        data.add("summary", summary);
        data.add("authoritative_snapshot", stored.deepCopy());
        return envelope(200, "success", data);
    }

    private JsonArray exceptionsFor(String orderId, String orderNo) {
        JsonArray list = new JsonArray();
        synchronized (orderExceptions) {
            for (JsonObject entry : orderExceptions) {
                if ((orderId == null || orderId.equals(text(entry, "order_id")))
                        && (orderNo == null || orderNo.equals(text(entry, "order_no")))) list.add(entry.deepCopy());
            }
        }
        return list;
    }

    // ---- Cash movements ----

    private JsonObject syncCashMovement(JsonObject movement) {
        String id = text(movement, "movement_id");
        JsonObject data = new JsonObject();
        data.addProperty("movement_id", id);
        String type = text(movement, "type");
        BigDecimal amount = movement.has("amount") && !movement.get("amount").isJsonNull()
                ? movement.get("amount").getAsBigDecimal() : null;
        if (!"1.0".equals(text(movement, "schema_version")) || !isUuid(id)
                || !("CASH_IN".equals(type) || "CASH_OUT".equals(type)) || amount == null || amount.signum() <= 0
                || text(movement, "occurred_at") == null || text(movement, "accounting_date") == null) {
            data.addProperty("status", "REJECTED");
            return envelope(42001, "Invalid cash movement", data);
        }
        if (!STORE_CODE.equals(text(movement, "store_code"))) {
            data.addProperty("status", "REJECTED");
            return envelope(42002, "Cash movement belongs to another store", data);
        }
        synchronized (cashMovements) {
            JsonObject stored = cashMovements.get(id);
            if (stored != null && !stored.equals(movement)) {
                data.addProperty("status", "REJECTED");
                return envelope(42003, "movement_id already used for a different movement", data);
            }
            cashMovements.put(id, movement.deepCopy());
            data.addProperty("status", "ACCEPTED");
            data.addProperty("operation", stored == null ? "CREATED" : "UNCHANGED");
        }
        return envelope(200, "success", data);
    }

    // ---- Support logs: upload URL, then an S3-style PUT into the bucket ----

    private JsonObject uploadUrl(JsonObject request) {
        String deviceId = text(request, "deviceId");
        String logDate = text(request, "logDate");
        if (deviceId == null || !deviceId.matches("[A-Za-z0-9._-]{1,128}") || logDate == null
                || !logDate.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
            return envelope(400, "deviceId and logDate (yyyy-MM-dd) are required", null);
        }
        String key = STORE_CODE + "/" + deviceId + "/support-" + logDate + ".jsonl";
        String signature = UUID.randomUUID().toString().replace("-", "");
        int expires = 900;
        uploadGrants.put(key + "?" + signature, System.currentTimeMillis() + expires * 1000L);
        JsonObject data = new JsonObject();
        // The upload URL carries only X-Amz-Expires and X-Amz-Signature, with a random signature;
        // an S3 presigned URL under Signature Version 4 also carries X-Amz-Algorithm,
        // X-Amz-Credential, X-Amz-Date and X-Amz-SignedHeaders, and its signature is an HMAC over
        // the request.
        data.addProperty("uploadUrl", "https://" + BUCKET_HOST + "/" + key
                + "?X-Amz-Expires=" + expires + "&X-Amz-Signature=" + signature);
        data.addProperty("expiresInSeconds", expires);
        return envelope(200, "success", data);
    }

    private void bucket(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        String key = path.substring(1);
        // The key and signature pair is only looked up among the grants that uploadUrl made, and
        // the signature is never computed from the request. S3 instead recomputes a presigned
        // request's signature from its signed fields and answers 403 when the two differ.
        Long until = uploadGrants.get(key + "?" + query(exchange.getRequestURI().getRawQuery()).get("X-Amz-Signature"));
        if (!"PUT".equals(method) || until == null || until < System.currentTimeMillis()) {
            byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                    + "<Message>Request has expired or is not signed</Message></Error>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            exchange.sendResponseHeaders(403, error.length);
            exchange.getResponseBody().write(error);
            return;
        }
        bucket.put(key, body);
        // The ETag is the body's name-based UUID with its dashes removed. For a single-part PUT
        // without KMS encryption, S3 sends the plain MD5 hex of the body instead. This value
        // differs from that, because nameUUIDFromBytes overwrites the version and variant bits of
        // the MD5.
        exchange.getResponseHeaders().set("ETag", "\"" + UUID.nameUUIDFromBytes(body).toString().replace("-", "") + "\"");
        exchange.sendResponseHeaders(200, -1);
    }

    // ---- Plumbing ----

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.addProperty("stamp", stamp());
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        return envelope;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Server time as the app reads stamps: UTC, yyyy-MM-dd HH:mm:ss. */
    static String stamp() {
        return LocalDateTime.now(ZoneOffset.UTC).format(STAMP);
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static boolean isUuid(String value) {
        try {
            return value != null && UUID.fromString(value).toString().equalsIgnoreCase(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }
}
