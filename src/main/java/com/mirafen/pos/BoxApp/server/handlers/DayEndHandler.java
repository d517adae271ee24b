/*
 * Answers POST day-end report queries for staff who hold report-view authority. Optional local
 * from/to wall times are first converted into offset date-times using the synchronized store zone.
 * The report is then requested from Enterprise with the stored token. A missing token or an I/O
 * failure switches to a local calculation over this BoxApp's orders and cash movements, and an
 * offline flag and notice are added to that reply. Failures map to 400, 401, 403 or 502 JSON
 * replies.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.ActionAuthorization;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.auth.StaffAuthorizationException;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.reports.DayEndCalculator;
import com.mirafen.pos.reports.DayEndClient;
import com.mirafen.pos.reports.DayEndQuery;
import com.mirafen.pos.sync.dto.StoreProfileResponse;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

/** POST day-end report query; authenticated and permission-gated, with an offline local fallback. */
public final class DayEndHandler implements RouteHandler {
    @Override public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        try {
            if (session.getMethod()!=NanoHTTPD.Method.POST) return reply(405,"Method not allowed",null);
            Map<String,String> files=new HashMap<>(); session.parseBody(files);
            MyApp app=MyApp.getInstance(); BoxAppDatabase db=app.getBoxAppDatabase();
            ActionAuthorization.authority(new StaffAuthService(db)
                    .requireSession(session.getHeaders().get("x-staff-session")), "pos.report.view");
            JsonObject request = JsonParser.parseString(files.get("postData")).getAsJsonObject();
            // Supplying either local field makes the loop below read both, so a request with only
            // one of them fails with a NullPointerException that the catch turns into a 400.
            boolean localRange = request.has("from_local_date_time")
                    || request.has("to_local_date_time");
            if (localRange) {
                StoreProfileEntity storeProfile =
                        db.syncDataDao().getStoreProfile();
                if (storeProfile == null || storeProfile.profile().timeZone == null) {
                    throw new IllegalStateException("Store timezone must be synchronized before querying actual time");
                }
                ZoneId zone = ZoneId.of(storeProfile.profile().timeZone);
                for (String key : new String[]{"from", "to"}) {
                    LocalDateTime local = LocalDateTime.parse(
                            request.get(key + "_local_date_time").getAsString());
                    // A gap in the time zone gives zero valid offsets and an overlap gives two, so
                    // only wall times with exactly one offset are converted.
                    if (zone.getRules().getValidOffsets(local).size() != 1) {
                        throw new IllegalArgumentException(
                                "Choose an unambiguous local time outside the daylight-saving transition");
                    }
                    // The computed offset form is written into the from_date_time and to_date_time
                    // fields, so DayEndQuery reads it like an ordinary offset range.
                    request.addProperty(key + "_date_time",
                            local.atZone(zone).toOffsetDateTime().toString());
                }
            }
            DayEndQuery query = new DayEndQuery(request);
            ActivationStateStore state = new ActivationStateStore(app);
            String token = state.getEnterpriseToken();
            JsonObject report; boolean offline; boolean defaulted = false;
            try {
                // Treating a missing token as an IOException sends the request straight to the
                // offline fallback below.
                if (token == null || token.isEmpty()) throw new IOException("No Enterprise sign-in");
                report = new DayEndClient().query(token, query);
                offline = false;
            } catch (SSLException e) {
                throw new IllegalStateException("Enterprise secure connection failed");
            } catch (IOException e) {
                StoreProfileEntity storeProfile = db.syncDataDao().getStoreProfile();
                PosSettingsEntities.PosSettingsEntity settings = db.syncDataDao().getPosSettings();
                StoreProfileResponse.StoreProfileDto profile = storeProfile == null ? null : storeProfile.profile();
                // Tip deduction is applied only when the setting is explicitly nonzero, while
                // service charge counts as non-revenue unless it is explicitly 0.
                final boolean recalculate = settings != null
                        && settings.nonCashTipDeductFromNetSales != null
                        && settings.nonCashTipDeductFromNetSales != 0;
                final boolean serviceChargeNonRevenue = settings == null
                        || settings.serviceChargeNonRevenue == null
                        || settings.serviceChargeNonRevenue != 0;
                // Any missing value among the two settings marks the report as built on defaults,
                // which adds the extra sentence to the notice.
                final boolean hasExplicitSettings = settings != null
                        && settings.nonCashTipDeductFromNetSales != null
                        && settings.serviceChargeNonRevenue != null;
                // Orders and cash movements are read inside one transaction so both lists reflect
                // the same database state.
                report = db.runInTransaction(() -> DayEndCalculator.calculate(query,
                        db.orderDao().reportOrders(app.getStoreCode(), query.from, query.to, query.accounting),
                        db.cashMovementDao().reportMovements(app.getStoreCode(), query.from, query.to, query.accounting),
                        app.getStoreCode(), profile == null ? null : profile.name1,
                        true, recalculate, serviceChargeNonRevenue));
                offline = true;
                defaulted = !hasExplicitSettings;
            }
            JsonObject out = new JsonObject(); out.addProperty("code",200); out.add("data",report); out.addProperty("offline",offline);
            if (offline) {
                out.addProperty("notice",
                "Offline report — generated from local data and cached settings. Transactions absent from this BoxApp are not included."
                + (defaulted ? " Store financial settings have not synchronized; default settings were used." : ""));
            }
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,"application/json",out.toString());
        } catch (StaffAuthorizationException e) {
            return reply(403,e.getMessage(),null);
        } catch (StaffAuthException e) {
            return reply(401,e.getMessage(),null);
        } catch (IllegalArgumentException | NullPointerException | DateTimeParseException | JsonParseException e) {
            return reply(400,"Invalid report range or local report data",null);
        } catch (Exception e) { return reply(502,e instanceof IllegalStateException?e.getMessage():"Unable to load report",null); }
    }
    /**
     * Builds the code/message JSON body, with the HTTP status looked up from the numeric code and
     * 502 resolved to the bad-gateway status.
     */
    private NanoHTTPD.Response reply(int code,String msg,Object d){JsonObject o=new JsonObject();o.addProperty("code",code);o.addProperty("message",msg);return NanoHTTPD.newFixedLengthResponse(code==502?BAD_GATEWAY:NanoHTTPD.Response.Status.lookup(code),"application/json",o.toString());}
}
