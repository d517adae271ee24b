/*
 * Handles three routes that client devices call against the shared BoxApp database.
 * /transaction/send splits an order JSON into a transaction row, its items, per-item taxes and
 * payments, stamps items and taxes with the top-level TransactionID, and saves everything through
 * one updateOrder call. /transaction/lock asks the DAO to lock one transaction for a device, and
 * /transaction/unlock releases every lock that device holds. Each route replies with HTTP 200 and
 * a JSON body whose code field is 200 or 500, so callers must read that field to detect failure.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.BoxApp.entities.POSPayment;
import com.mirafen.pos.BoxApp.entities.POSTransaction;
import com.mirafen.pos.BoxApp.entities.TransactionItem;
import com.mirafen.pos.BoxApp.entities.TransactionItemTax;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.diagnostics.DiagnosticLog;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionHandler implements RouteHandler {

  private final static Gson gson = new Gson();

  @Override
  public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
    String url = session.getUri();
    if ("/transaction/send".equals(url)) {
      try {

        Map<String, String> files = new HashMap<String, String>();
        session.parseBody(files);
        String postData = files.get("postData");

        JSONObject json = new JSONObject(postData);
        JSONObject order = json.getJSONObject("order");

        // The string is taken before the loop below adds transactionId fields to the items, so the
        // row's data field keeps the order exactly as received.
        String posOrder = order.toString();

        // extract order items
        JSONArray items = order.getJSONArray("items");
        // Payments are passed on as sent; unlike items and taxes, they get no transactionId here.
        JSONArray payments = order.getJSONArray("payment");
        String posPayment = payments.toString();

        JSONArray tax = new JSONArray();

        // add transaction id to items and collect their tax entries
        for (int i = 0; i < items.length(); i++) {
          JSONObject orderItem = items.getJSONObject(i);
          // Items and taxes take the top-level TransactionID, not the order's own field, and each
          // tax also takes its item's id. An item with no id string or no Tax array therefore
          // throws and fails the whole request.
          orderItem.put("transactionId", json.getString("TransactionID"));
          JSONArray orderItemTaxes = orderItem.getJSONArray("Tax");
          // add transaction id to tax
          for (int j = 0; j < orderItemTaxes.length(); j++) {
            JSONObject orderItemTax = orderItemTaxes.getJSONObject(j);
            orderItemTax.put("transactionId", json.getString("TransactionID"));
            orderItemTax.put("transactionItemId", orderItem.getString("id"));
            orderItemTaxes.put(j, orderItemTax);
            tax.put(orderItemTax);
          }

          items.put(i, orderItem);
        }

        String transactionItems = items.toString();
        POSTransaction transaction = gson.fromJson(posOrder, POSTransaction.class);
        String posTax = tax.toString();
        // Gson fills the entity lists by matching JSON keys to entity fields and ignores keys that
        // match no field.
        List<TransactionItem> transactionItemsList = gson.fromJson(transactionItems, new TypeToken<ArrayList<TransactionItem>>(){}.getType());
        List<TransactionItemTax> itemTaxes = gson.fromJson(posTax, new TypeToken<ArrayList<TransactionItemTax>>(){}.getType());
        List<POSPayment> payment = gson.fromJson(posPayment, new TypeToken<ArrayList<POSPayment>>(){}.getType());

        BoxAppDatabase db = MyApp.getInstance().getBoxAppDatabase();

        // Whether a row with the order's transactionId exists decides only how the bookkeeping
        // fields are set; both paths save through the same updateOrder call.
        POSTransaction existing = db.transactionDao().getTransactionByID(transaction.transactionId);
        if (existing == null) {
          // A new transaction starts unsent with a count of zero, locked by the sender's top-level
          // DeviceID, with no summary printed and both sequence numbers at zero.
          transaction.sent = "0"; // transaction new
          transaction.sentCount = 0;
          transaction.lockedBy = json.getString("DeviceID");
          transaction.summaryPrinted = false;

          transaction.data = posOrder;
          transaction.tableSeq = 0;
          transaction.orderSeq = 0;

          // save data to sql
          db.transactionDao().updateOrder(transaction, transactionItemsList, itemTaxes, payment);
        } else {

          // prepare data for update
          transaction.sent = existing.sent;
          // An existing row keeps its send status, count, lock owner, print flag and sequence
          // numbers, so resending an order replaces only its content and child lists.
          transaction.sentCount = existing.sentCount;
          transaction.lockedBy = existing.lockedBy;
          transaction.summaryPrinted = existing.summaryPrinted;

          transaction.data = posOrder;
          transaction.tableSeq = existing.tableSeq;
          transaction.orderSeq = existing.orderSeq;

          // save data to sql
          db.transactionDao().updateOrder(transaction, transactionItemsList, itemTaxes, payment);
        }

        Map<String, Object> data = new HashMap<>();
        Gson resGson = new Gson();
        data.put("msg", "success");
        data.put("code", 200);
        String res = resGson.toJson(data);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", res);

      } catch (Exception e) {
        // The failure is still sent as HTTP 200; only code 500 in the body signals it, with the
        // exception message after "fail:".
        DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "TransactionHandler", e);
        e.printStackTrace();
        Map<String, Object> data = new HashMap<>();
        data.put("msg", "fail:" + e.getMessage());
        data.put("code", 500);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", new Gson().toJson(data));
      }
    } else if ("/transaction/lock".equals(url)) {
      Map<String, Object> data = new HashMap<>();
      Gson resGson = new Gson();
      try {
        Map<String, String> files = new HashMap<String, String>();
        session.parseBody(files);
        String postData = files.get("postData");

        JSONObject payload = new JSONObject(postData);
        String deviceID = payload.getString("deviceId");
        String transactionID = payload.getString("transactionId");

        BoxAppDatabase db = MyApp.getInstance().getBoxAppDatabase();
        // lockOrder returns the current lock owner. An empty string counts as success, and any
        // other value names the device that already holds the lock. A null return would throw on
        // length() and be reported by the catch as a failure.
        String lockOwner = db.transactionDao().lockOrder(transactionID, deviceID);
        if (lockOwner.length() == 0) {
          data.put("msg", "success");
          data.put("code", 200);
        } else {
          data.put("msg", "fail, order locked by" + lockOwner);
          data.put("code", 500);
        }
      } catch (Exception e) {
        DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "TransactionHandler", e);
        e.printStackTrace();
        data.put("msg", "fail:" + e.getMessage());
        data.put("code", 500);
      }
      return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", resGson.toJson(data));
    } else if ("/transaction/unlock".equals(url)) {
      Map<String, Object> data = new HashMap<>();
      Gson resGson = new Gson();
      try {
        Map<String, String> files = new HashMap<String, String>();
        session.parseBody(files);
        String postData = files.get("postData");

        JSONObject payload = new JSONObject(postData);
        String deviceID = payload.getString("deviceId");

        BoxAppDatabase db = MyApp.getInstance().getBoxAppDatabase();
        // Every lock held by this device is released at once; no transactionId is read on this
        // route.
        db.transactionDao().unLockOrdersLockedBy(deviceID);

        data.put("msg", "success");
        data.put("code", 200);
      } catch (Exception e) {
        DiagnosticLog.event("API_HANDLER_FAILURE", "BOXAPP_POS_API_SERVER", "TransactionHandler", e);
        e.printStackTrace();
        data.put("msg", "fail:" + e.getMessage());
        data.put("code", 500);
      }
      return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", resGson.toJson(data));
    }

    // Unknown paths get a 404, and no route checks the HTTP method.
    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "404 Not Found");

  }
}
