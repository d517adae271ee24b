/*
 * Forwards a transaction report query to the enterprise server on behalf of a signed-in staff
 * member. The handler takes a POST body, requires the x-staff-session header to name a session
 * with pos.report.view, and converts any store-local from/to times to offset date-times in the
 * synced store timezone. It then sends the query with the enterprise token from activation state,
 * wraps the result as code 200 plus data, and maps each exception type to its own JSON error
 * reply.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.ActionAuthorization;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.auth.StaffAuthorizationException;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.reports.TransactionReportClient;
import com.mirafen.pos.reports.TransactionReportQuery;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;

import fi.iki.elonen.NanoHTTPD;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

public final class TransactionReportHandler implements RouteHandler {
  @Override
  public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
    try {
      if (session.getMethod() != NanoHTTPD.Method.POST) {
        return reply(405, "Method not allowed");
      }
      Map<String, String> files = new HashMap<>();
      session.parseBody(files);
      MyApp app = MyApp.getInstance();
      // Enforce the staff token before sending any data to the enterprise server
      ActionAuthorization.authority(new StaffAuthService(app.getBoxAppDatabase())
          .requireSession(session.getHeaders().get("x-staff-session")), "pos.report.view");
      // Malformed JSON or a missing body maps to 400. A valid body that is not an object makes
      // getAsJsonObject throw IllegalStateException, which is answered as 502 with that message.
      JsonObject input = JsonParser.parseString(files.get("postData")).getAsJsonObject();
      normalizeLocalTimes(input, app);
      String token = new ActivationStateStore(app).getEnterpriseToken();
      JsonObject data = new TransactionReportClient().query(token, new TransactionReportQuery(input));
      JsonObject result = new JsonObject();
      result.addProperty("code", 200);
      result.add("data", data);
      return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", result.toString());
    } catch (StaffAuthorizationException exception) {
      return reply(403, exception.getMessage());
    } catch (StaffAuthException exception) {
      return reply(401, exception.getMessage());
    } catch (IllegalArgumentException | NullPointerException | DateTimeParseException | JsonParseException exception) {
      return reply(400, "Invalid transaction report query");
    } catch (SSLException exception) {
      return reply(502, "Enterprise secure connection failed");
    } catch (Exception exception) {
      // IllegalStateException messages, such as the missing-timezone one, go back to the caller;
      // every other failure gets a generic text.
      return reply(502, exception instanceof IllegalStateException
          ? exception.getMessage() : "Unable to load transaction report");
    }
  }

  private void normalizeLocalTimes(JsonObject input, MyApp app) {
    // Both keys are read once either one is present, so a body with only one of them fails on the
    // missing key with a NullPointerException, which maps to 400.
    if (!input.has("from_local_date_time") && !input.has("to_local_date_time")) {
      return;
    }
    StoreProfileEntity profile = app.getBoxAppDatabase().syncDataDao().getStoreProfile();
    if (profile == null || profile.profile().timeZone == null) {
      // Never guess the store timezone from the tablet clock
      throw new IllegalStateException("Store timezone must be synchronized before querying actual time");
    }
    // An unknown zone id throws a DateTimeException that only the generic catch matches.
    ZoneId zone = ZoneId.of(profile.profile().timeZone);
    for (String prefix : new String[]{"from", "to"}) {
      LocalDateTime local = LocalDateTime.parse(input.get(prefix + "_local_date_time").getAsString());
      // A time inside a gap has zero valid offsets and one inside an overlap has two, so only
      // times with exactly one offset pass.
      if (zone.getRules().getValidOffsets(local).size() != 1) {
        // Spring Forward and Fall Back gaps/folds stop actual-time queries
        throw new IllegalArgumentException("Ambiguous local time");
      }
      // The converted value is added beside the local field, for example a local 10:00 in a zone
      // at +02:00 becomes an ISO string ending in 10:00+02:00.
      input.addProperty(prefix + "_date_time", local.atZone(zone).toOffsetDateTime().toString());
    }
  }

  private NanoHTTPD.Response reply(int code, String message) {
    JsonObject body = new JsonObject();
    body.addProperty("code", code);
    body.addProperty("message", message);
    // Code 502 uses BAD_GATEWAY; every other code is looked up in NanoHTTPD's Status table.
    return NanoHTTPD.newFixedLengthResponse(
        code == 502 ? BAD_GATEWAY : NanoHTTPD.Response.Status.lookup(code), "application/json", body.toString());
  }
}
