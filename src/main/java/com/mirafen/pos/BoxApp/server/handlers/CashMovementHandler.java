/*
 * Serves the BoxApp cash in/out ledger over HTTP. A GET lists movements along with the enabled
 * flag, a POST to /cash-movements/reprint prints a stored slip again, and any other POST records a
 * movement. Every request first needs a staff session with the cash permission and an activated
 * store code. Recording is idempotent on movement_id: the lookup, the settings, device and store
 * checks, the insert and the audit entry all run in one database transaction. Only a newly
 * inserted row starts the drawer-and-slip thread, while the sync kick runs after every successful
 * POST.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.ActionAuthorization;
import com.mirafen.pos.auth.PermissionPolicy;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.auth.StaffAuthorizationException;
import com.mirafen.pos.auth.StaffIdentity;
import com.mirafen.pos.cash.CashMovementEntity;
import com.mirafen.pos.cash.CashMovementRules;
import com.mirafen.pos.cash.CashMovementSyncCoordinator;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.order.audit.AuditLogService;
import com.mirafen.pos.printer.CashMovementPrinting;
import com.mirafen.pos.sync.dto.StoreProfileResponse.StoreProfileDto;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities.RegisteredDeviceEntity;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.PosSettingsEntity;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/** Staff-triggered BoxApp cash in/out ledger endpoint. */
public final class CashMovementHandler implements RouteHandler {
    /**
     * Thrown inside the transaction when an existing movement_id arrives with different data, and
     * mapped to 409 by the catch in handle.
     */
    private static final class Conflict extends RuntimeException {}
    /**
     * Shared by request parsing, the response bodies and the JSON snapshot of a movement written
     * to the audit log.
     */
    private final Gson gson = new Gson();

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        try {
            Map<String,String> body = new HashMap<>();
            // Only POST bodies are parsed, and NanoHTTPD places a raw non-form body under the
            // "postData" key that later lookups read.
            if (session.getMethod()==NanoHTTPD.Method.POST) session.parseBody(body);
            MyApp app = MyApp.getInstance(); BoxAppDatabase db = app.getBoxAppDatabase();
            // Authentication and the permission check come before any method dispatch, so GET
            // listings and reprints are gated exactly like new movements.
            StaffIdentity staff = new StaffAuthService(db)
                    .requireSession(session.getHeaders().get("x-staff-session"));
            PermissionPolicy.require(staff, "pos.payment.cash_io");
            String storeCode = app.getStoreCode();
            // Both this and a missing or non-string field from value() become
            // IllegalArgumentException, which the catch turns into a generic 400.
            if (storeCode==null||storeCode.trim().isEmpty()) throw new IllegalArgumentException("Store activation is required");

            if (session.getMethod() == NanoHTTPD.Method.POST
                    && "/cash-movements/reprint".equals(session.getUri())) {
                JsonObject request = gson.fromJson(body.get("postData"), JsonObject.class);
                CashMovementEntity movement = db.cashMovementDao().get(value(request, "movement_id"));
                // A movement that belongs to another store code gets the same 404 as one that does
                // not exist.
                if (movement == null || !storeCode.equalsIgnoreCase(movement.storeCode)) {
                    return error(Response.Status.NOT_FOUND, "Cash movement not found");
                }
                StoreProfileEntity profile = db.syncDataDao().getStoreProfile();
                StoreProfileDto store = profile == null ? null : profile.profile();
                boolean printed = CashMovementPrinting.printSlip(app.getApplicationContext(),
                        movement, store == null ? null : store.name1,
                        store == null ? null : store.timeZone, true);
                // The reprint is audited whether or not it printed, with the outcome recorded as
                // SUCCEEDED or FAILED.
                new AuditLogService(db).append("CASH_SLIP_REPRINT",
                        printed ? "SUCCEEDED" : "FAILED", null, "CASH_MOVEMENT",
                        movement.movementId, Long.toString(staff.staffId), staff.displayName,
                        movement.deviceId, null, null, new Date());
                LinkedHashMap<String, Object> response = new LinkedHashMap<>();
                response.put("code", printed ? 200 : 409);
                response.put("printed", printed);
                if (!printed) response.put("message", "The slip could not be printed. Check the receipt printer and try again.");
                return response(printed ? Response.Status.OK : Response.Status.CONFLICT, response);
            }

            if (session.getMethod() == NanoHTTPD.Method.GET) {
                PosSettingsEntity settings = db.syncDataDao().getPosSettings();
                Map<String, Object> response = new LinkedHashMap<>();
                response.put("code", 200);
                // Cash in/out counts as enabled unless the settings row explicitly holds 0, so
                // missing settings or a null field read as enabled, matching the POST check below.
                response.put("enabled", settings == null || settings.enableCashInOut == null || settings.enableCashInOut != 0);
                // The optional "range" query parameter selects the listing; see history.
                response.put("movements", history(db, storeCode, session.getParms().get("range")));
                response.put("upload_available", true);
                return response(Response.Status.OK, response);
            }
            if (session.getMethod()!=NanoHTTPD.Method.POST) return error(Response.Status.METHOD_NOT_ALLOWED,"Method not allowed");

            JsonObject json = gson.fromJson(body.get("postData"),JsonObject.class);
            CashMovementEntity movement = new CashMovementEntity();
            movement.movementId=value(json,"movement_id"); movement.type=value(json,"type");
            // The amount arrives as a JSON string and is converted by CashMovementRules.amount,
            // and the reason is trimmed before validation so surrounding spaces cannot change what
            // is stored.
            movement.reason=value(json,"reason").trim(); movement.amount=CashMovementRules.amount(value(json,"amount"));
            CashMovementRules.validate(movement.movementId,movement.type,movement.reason);
            // Approval is required only for a CASH_OUT whose id is not yet stored, so replaying an
            // already recorded cash-out with the same id skips a second approval. The
            // authoritative duplicate check still happens inside the transaction.
            if ("CASH_OUT".equals(movement.type)
                    && db.cashMovementDao().get(movement.movementId) == null) {
                ActionAuthorization.requireApproval(
                        staff, "pos.payment.cash_io");
            }
            movement.deviceId=value(json,"device_id");
            movement.storeCode=storeCode; movement.staffId=Long.toString(staff.staffId);
            movement.staffName=staff.displayName==null?"":staff.displayName;

            // A lambda cannot assign a local variable, so this flag records whether the
            // transaction inserted a new row rather than returning an existing one.
            AtomicBoolean requested =
                    new AtomicBoolean();
            CashMovementEntity saved = db.runInTransaction(() -> {
                CashMovementEntity existing = db.cashMovementDao().get(movement.movementId);
                // Replaying identical data returns the stored row unchanged, which makes retries
                // safe. The same id with any difference, as judged by CashMovementRules.same,
                // becomes a 409.
                if (existing!=null) {
                    if (!CashMovementRules.same(existing,movement)) throw new Conflict();
                    return existing;
                }
                PosSettingsEntity settings = db.syncDataDao().getPosSettings();
                // Inside the transaction only an explicit 0 disables recording, and the resulting
                // StaffAuthorizationException becomes a 403.
                if (settings != null && Integer.valueOf(0).equals(settings.enableCashInOut)) {
                    throw new StaffAuthorizationException(
                            "Cash In/Out is disabled");
                }
                RegisteredDeviceEntity device = db.syncDataDao().getDevice(movement.deviceId);
                StoreProfileEntity profile = db.syncDataDao().getStoreProfile();
                StoreProfileDto store = profile == null ? null : profile.profile();
                // Recording needs a fully synchronized store profile (time zone, currency, and a
                // code equal to the activated code ignoring case) and an active device with a
                // station number in the same store. Otherwise the request gets a 400.
                if (store == null || store.timeZone == null || store.currencyCode == null
                        || store.code == null || !storeCode.equalsIgnoreCase(store.code)
                        || device == null || device.stationNumber == null
                        || device.stationNumber.trim().isEmpty()
                        || !Objects.equals(device.storeId, store.storeId)
                        || Integer.valueOf(0).equals(device.isActive)
                        || !"active".equalsIgnoreCase(device.status)) {
                    throw new IllegalArgumentException(
                            "Synchronize the active device and store profile before recording cash");
                }
                movement.stationNumber = device.stationNumber;
                movement.currencyCode = store.currencyCode;
                // The timestamp is taken in the store's zone so the accounting date can be derived
                // from local wall time and the cut time. occurredAt itself is stored as a UTC
                // instant.
                ZonedDateTime now = ZonedDateTime.now(ZoneId.of(store.timeZone));
                movement.occurredAt = now.toInstant().toString();
                movement.accountingDate = CashMovementRules.accountingDate(
                        now, settings == null ? null : settings.accountingDayCutTime);
                movement.syncStatus = "PENDING";
                db.cashMovementDao().insert(movement);
                requested.set(true);
                new AuditLogService(db).append(movement.type, "SUCCEEDED", null,
                        "CASH_MOVEMENT", movement.movementId, movement.staffId, movement.staffName,
                        movement.deviceId, null, gson.toJson(movement), new Date());
                return movement;
            });
            // Runs after the transaction returns, including for replays, so the sync side is
            // nudged only once the row has been committed.
            CashMovementSyncCoordinator.kick();

            Map<String,Object> out = new LinkedHashMap<>();
            out.put("code",200); out.put("movement",saved); out.put("drawer_requested",requested.get());
            // Drawer and slip hardware work runs on its own thread, so the HTTP reply does not
            // wait on the printer. It runs only for new rows, so a retry never reopens the drawer.
            if (requested.get()) {
                StoreProfileEntity profile = db.syncDataDao().getStoreProfile();
                StoreProfileDto store = profile == null ? null : profile.profile();
                String storeName = store == null ? null : store.name1;
                String storeTimeZone = store == null ? null : store.timeZone;
                Context context = app.getApplicationContext();
                new Thread(() -> CashMovementPrinting.openDrawerAndPrintSlip(
                        context, saved, storeName, storeTimeZone), "cash-movement-hardware").start();
            }
            return response(Response.Status.OK,out);
        } catch (StaffAuthorizationException e) {
            return error(Response.Status.FORBIDDEN,e.getMessage());
        } catch (StaffAuthException e) {
            return error(Response.Status.UNAUTHORIZED,"Sign in again");
        } catch (Conflict e) {
            return error(Response.Status.CONFLICT,"Movement ID already used for different data");
        } catch (IllegalArgumentException|JsonParseException e) {
            return error(Response.Status.BAD_REQUEST,"Check amount, reason, device and store configuration");
        } catch (Exception e) {
            // Any other failure leaves it unclear whether the row was stored. Because recording is
            // idempotent on movement_id, retrying with the same id either inserts the row or
            // returns the one already stored.
            DiagnosticLog.event("CASH_LEDGER_FAILURE", "BOXAPP_POS_API_SERVER", "CashMovementHandler", e);
            return error(Response.Status.INTERNAL_ERROR,"Cash movement outcome uncertain; retry the same movement ID");
        }
    }

    /**
     * Returns recent(storeCode) when no range is given. Otherwise it works out today's accounting
     * date in the store zone, falling back to the system zone, and queries reportMovements
     * inclusively from start to end.
     */
    private static List<CashMovementEntity> history(
            BoxAppDatabase db, String storeCode, String range) {
        if (range == null || range.isEmpty()) return db.cashMovementDao().recent(storeCode);
        StoreProfileEntity profile = db.syncDataDao().getStoreProfile();
        PosSettingsEntity settings = db.syncDataDao().getPosSettings();
        LocalDate today = LocalDate.parse(CashMovementRules.accountingDate(
                ZonedDateTime.now(ZoneId.of(profile != null && profile.profile().timeZone != null
                        ? profile.profile().timeZone : ZoneId.systemDefault().getId())),
                settings == null ? null : settings.accountingDayCutTime));
        LocalDate end = today, start = today;
        // With today's accounting date D: "yesterday" is D-1 to D-1, "7d" is D-6 to D (seven
        // days), and "30d" is D-29 to D. Any other value means D alone.
        switch (range) {
            case "yesterday":
                start = end = today.minusDays(1); break;
            case "7d": start = today.minusDays(6); break;
            case "30d": start = today.minusDays(29); break;
            default: break; // today
        }
        // The rows are copied into an ArrayList so the order returned by reportMovements can be
        // reversed in place.
        List<CashMovementEntity> rows = new ArrayList<>(db.cashMovementDao()
                .reportMovements(storeCode, start.toString(), end.toString(), true));
        Collections.reverse(rows);
        return rows;
    }

    /**
     * Accepts only a present JSON string, so a numeric amount such as 5 is rejected while "5" is
     * accepted. The exception message carries the missing key's name.
     */
    private String value(JsonObject j,String k){
        if(j==null||!j.has(k)||!j.get(k).isJsonPrimitive()||!j.getAsJsonPrimitive(k).isString()) throw new IllegalArgumentException(k); return j.get(k).getAsString();}
    private NanoHTTPD.Response response(Response.Status status,Object data){return NanoHTTPD.newFixedLengthResponse(status,"application/json",gson.toJson(data));}
    /**
     * The body's "code" repeats the numeric HTTP status alongside the message.
     */
    private NanoHTTPD.Response error(Response.Status status,String message){LinkedHashMap<String,Object>r=new LinkedHashMap<>();r.put("code",status.getRequestStatus());r.put("message",message);return response(status,r);}  
}
