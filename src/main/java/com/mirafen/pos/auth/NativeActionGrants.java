/*
 * Controls native device and payment actions through single-use grant tokens. permission maps each
 * supported action name to the permission key it needs and rejects every other name. issue creates
 * a 30-second grant bound to the action, its arguments, the session and a staff id. install parks
 * a token per action name, and require takes that token and spends it, either locally through
 * consume or by posting it to the main BoxApp. consume checks the session again and confirms that
 * the approver still holds the needed permission. Grants, installed tokens and issue lookups live
 * in static maps shared by the whole process.
 */
package com.mirafen.pos.auth;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.MyApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class NativeActionGrants {
    /**
     * Maps a grant token to its grant. An entry is removed when it is consumed or swept in issue.
     */
    private static final Map<String, Grant> GRANTS = new ConcurrentHashMap<>();
    /**
     * Maps an action name to the last token installed for it. A second install for the same action
     * replaces the first.
     */
    private static final Map<String, String> INSTALLED = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, read and written only inside the synchronized issue method.
     */
    private static final Map<String, Issued> ISSUED = new HashMap<>();

    /**
     * Each group of cases returns one key; for example, "openCashDrawer" yields
     * "pos.payment.drawer". The switch is also the list of accepted actions that install and
     * takeInstalled rely on.
     */
    public static String permission(String action) {
        switch (action) {
            case "cancelRemoteTerminalPurchase":
            case "startRemoteTerminalPurchase":
            case "getAssignedPaymentTerminalForPayment":
            case "runPaymentTerminalPurchase":
            case "completePaymentTerminalPurchase":
            case "getPendingPaymentTerminalPurchase":
            case "prepareRemoteTerminalPurchase":
            case "queryPaymentTerminalPurchase":
                return "pos.payment.pay";
            case "getPosDevices":
            case "readDeviceDiagnostics":
            case "getPrinterAssignmentState":
            case "getPrinters":
            case "getLogicalPrinters":
            case "getPaymentTerminals":
            case "shareDeviceDiagnostics":
                return "pos.setting.view";
            case "assignPaymentTerminal":
            case "setPosLockMode":
            case "selectMenu":
            case "testPrinter":
            case "clearPrintQueue":
            case "printQueuedJob":
            case "setPaymentTerminalDisabled":
            case "printSampleCardReceipt":
            case "setPrinterDisabled":
            case "savePrinter":
            case "testSavedPrinter":
            case "exitPosLockMode":
            case "removePrinter":
            case "savePrinterAssignments":
            case "clearQueuedJob":
            case "removePaymentTerminal":
            case "savePaymentTerminal":
            case "releaseHeldPrintJobs":
            case "acknowledgeDrawerAlerts":
            case "savePrinterAssignment":
            case "retryPendingPrintJobs":
            case "testPaymentTerminal":
                return "pos.setting.edit";
            case "queryPaymentTerminalRefund":
            case "getRefundReversal":
            case "completePaymentTerminalRefund":
            case "queryRefundReversal":
            case "runRefundReversal":
            case "clearRefundReversal":
            case "runPaymentTerminalRefund":
            case "getPendingPaymentTerminalRefund":
            case "cancelPaymentTerminalRefund":
                return "pos.payment.refund";
            case "getPaymentReversal":
            case "runPaymentReversal":
            case "queryPaymentReversal":
            case "clearPaymentReversal":
                return "pos.payment.pay";
            case "shareTextFile":
                return "pos.report.transaction";
            case "finishDirectTerminalPurchase":
            case "markDirectTerminalPurchaseSent":
            case "prepareDirectTerminalPurchase":
            case "retireUnapprovedTerminalPurchase":
                return "pos.payment.pay";
            case "openCashDrawer":
                return "pos.payment.drawer";
            default:
                throw new IllegalArgumentException("Unsupported native action");
        }
    }

    /**
     * Only these three refund actions count as status actions. The other refund actions listed in
     * permission do not.
     */
    public static boolean isRefundStatusAction(String action) {
        return "getPendingPaymentTerminalRefund".equals(action)
                || "queryPaymentTerminalRefund".equals(action)
                || "completePaymentTerminalRefund".equals(action);
    }

    public static synchronized String issue(
            String action,
            JsonElement args,
            String session,
            StaffIdentity identity
    ) {
        // Expired grants are swept only here; consume checks expiry on its own.
        GRANTS.entrySet().removeIf(e -> e.getValue().expires < System.currentTimeMillis());
        ISSUED.entrySet().removeIf(e -> e.getValue().expires < System.currentTimeMillis());
        // The lookup uses the session and request context. A repeat call during Issued's
        // lifetime returns the earlier token only while its grant is unspent and matches.
        String request = session + ":" + ActionAuthorization.requestContext();
        Issued issued = ISSUED.get(request);
        if (issued != null) {
            Grant existing = GRANTS.get(issued.token);
            // JsonElement.equals compares structure, so the arguments must match element by
            // element.
            if (existing != null && existing.action.equals(action) && existing.args.equals(args)) {
                return issued.token;
            }
        }
        // Two random UUIDs are joined, which gives 72 characters including hyphens.
        String token = UUID.randomUUID() + "" + UUID.randomUUID();
        // The arguments are deep-copied, so later changes by the caller cannot alter what the
        // grant is matched against.
        GRANTS.put(token, new Grant(action, args.deepCopy(), session, identity.staffId));
        // An Issued entry lives 180 seconds, longer than its 30-second grant, but reuse also needs
        // the grant to still be in GRANTS.
        ISSUED.put(request, new Issued(token));
        return token;
    }

    public static void install(String action, String grantToken) {
        // Rejects unknown actions.
        permission(action);
        INSTALLED.put(action, grantToken);
    }

    public static String takeInstalled(String action) {
        permission(action);
        // Removing the token means that each install serves a single take.
        String grant = INSTALLED.remove(action);
        if (grant == null) {
            throw new StaffAuthorizationException("Native action approval required");
        }
        return grant;
    }

    public static void require(String action, Object... values) {
        // The installed token is removed before any check, so a require that fails still uses it
        // up.
        String grantToken = INSTALLED.remove(action);
        if (grantToken == null) {
            throw new StaffAuthorizationException("Native action approval required");
        }
        JsonElement args = serializeArguments(values);
        // On the BoxApp device the grant map is local and is consumed in process; other devices
        // must ask the main BoxApp over HTTP.
        if (MyApp.getInstance().getIsBoxApp()) {
            consume(grantToken, action, args);
            return;
        }

        String baseUrl = MyApp.getInstance().getBaseUrl();
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new StaffAuthorizationException("Main BoxApp connection required");
        }
        JsonObject body = new JsonObject();
        body.addProperty("grant_token", grantToken);
        body.addProperty("action", action);
        body.add("args", args);
        // Redirects are disabled and the whole call is limited to 10 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .callTimeout(10, TimeUnit.SECONDS)
                .followRedirects(false)
                .build();
        try (Response response = client.newCall(new Request.Builder()
                .url(baseUrl.replaceAll("/+$", "") + "/permissions/native/consume")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build()).execute()) {
            // Success needs an HTTP 2xx status, a body, and a JSON "code" field of 200. Any other
            // response is treated as no approval.
            if (!response.isSuccessful() || response.body() == null
                    || JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .get("code").getAsInt() != 200) {
                throw new StaffAuthorizationException("Native action approval required");
            }
        } catch (IOException e) {
            throw new StaffAuthorizationException("Main BoxApp connection required");
        }
    }

    /**
     * Gson turns the varargs array into a JSON array in call order. serializeNulls keeps null
     * fields inside argument objects, so the same values always produce the same tree for the
     * equality check.
     */
    static JsonElement serializeArguments(Object... values) {
        return new GsonBuilder().serializeNulls().create().toJsonTree(values);
    }

    public static void consume(String token, String action, JsonElement args) {
        // Builds a StaffAuthService over the BoxApp database and passes it to the overload below.
        consume(
                token,
                action,
                args,
                new StaffAuthService(MyApp.getInstance().getBoxAppDatabase())
        );
    }

    static void consume(
            String token,
            String action,
            JsonElement args,
            StaffAuthService auth
    ) {
        // The grant is removed before validation, so any consume attempt spends the token, even
        // one that fails.
        Grant grant = GRANTS.remove(token);
        if (grant == null || grant.expires < System.currentTimeMillis()
                || !grant.action.equals(action) || !grant.args.equals(args)) {
            throw new StaffAuthorizationException("Native action approval required");
        }
        // The session and the approver are read again at consume time, so a logout or a permission
        // change within the 30 seconds blocks the action.
        auth.requireSession(grant.session);
        StaffIdentity identity = auth.currentIdentity(grant.approver);
        String permission = permission(action);
        if (!PermissionPolicy.allows(identity, permission)) {
            throw new StaffAuthorizationException("Native action permission changed");
        }
    }

    private static final class Grant {
        /**
         * Set when the grant is constructed, 30 seconds ahead.
         */
        final long expires = System.currentTimeMillis() + 30_000;
        final String action;
        final JsonElement args;
        final String session;
        final long approver;

        Grant(String action, JsonElement args, String session, long approver) {
            this.action = action;
            this.args = args;
            this.session = session;
            this.approver = approver;
        }
    }

    /** Reuses one grant token per session and request context. */
    private static final class Issued {
        /**
         * 30_000 times 6 is 180 seconds.
         */
        final long expires = System.currentTimeMillis() + 30_000L * 6;
        final String token;
        Issued(String token) {
            this.token = token;
        }
    }
}
