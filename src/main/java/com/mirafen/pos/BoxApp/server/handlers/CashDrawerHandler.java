/*
 * Opens a cash drawer when a POST arrives. It checks the staff session and the drawer permission,
 * then reads a request_id (which must parse as a UUID) and an optional device_id from the JSON
 * body. From the drawer printers assigned to that device it picks the one with the lowest priority
 * value, sends it the ESC/POS drawer pulse over a raw TCP socket, and then appends an audit entry.
 * Each outcome becomes a JSON body with a code and a message, and the same code is used as the
 * HTTP status.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.auth.PermissionPolicy;
import com.mirafen.pos.auth.StaffAuthException;
import com.mirafen.pos.auth.StaffAuthService;
import com.mirafen.pos.auth.StaffAuthorizationException;
import com.mirafen.pos.auth.StaffIdentity;
import com.mirafen.pos.order.audit.AuditLogService;
import com.mirafen.pos.printer.AndroidPrinterEscPos;
import com.mirafen.pos.printer.DevicePrinterRouting;
import com.mirafen.pos.printer.PrinterConfiguration;
import com.mirafen.pos.printer.PrinterSetupStore;

import fi.iki.elonen.NanoHTTPD;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * ATTEMPTS is static, so all requests share it under a lock on the map itself. Expired keys are
 * purged on each call, so a staff/request pair stays blocked for ten minutes after its first
 * attempt.
 */
public final class CashDrawerHandler implements RouteHandler {
    // "staffId:requestId" keys already attempted, mapped to their expiry time in millis
    private static final Map<String, Long> ATTEMPTS = new HashMap<>();
    /**
     * The key is recorded before the socket connects, so even a failed send blocks reuse of that
     * request_id for ten minutes. The audit entry is written only after the write and flush
     * succeed, and the connect times out after 3000 ms. An authorization failure gives 403, and an
     * authentication failure keeps the initial 401 with no message. Any IllegalArgumentException
     * (non-POST, an id that is not a UUID, or no drawer printer) gives 400 with the
     * printer-assignment message. Any other exception, including a repeated attempt or a socket
     * error, gives 409.
     */
    @Override public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session){JsonObject out=new JsonObject();int code=401;try{if(session.getMethod()!=NanoHTTPD.Method.POST)throw new IllegalArgumentException();Map<String,String>body=new HashMap<>();session.parseBody(body);MyApp app=MyApp.getInstance();BoxAppDatabase db=app.getBoxAppDatabase();StaffIdentity staff=new StaffAuthService(db).requireSession(session.getHeaders().get("x-staff-session"));PermissionPolicy.require(staff,"pos.payment.drawer");JsonObject in=JsonParser.parseString(body.get("postData")).getAsJsonObject();String id=in.get("request_id").getAsString();UUID.fromString(id);String device=in.has("device_id")&&!in.get("device_id").isJsonNull()?in.get("device_id").getAsString():null;PrinterSetupStore store=new PrinterSetupStore(app);PrinterConfiguration printer=DevicePrinterRouting.INSTANCE.drawersForDevice(store.getActive(),device).stream().min(Comparator.comparingInt(PrinterConfiguration::getPriority)).orElseThrow(()->new IllegalArgumentException("No receipt printer assigned"));synchronized(ATTEMPTS){ATTEMPTS.entrySet().removeIf(e->e.getValue()<System.currentTimeMillis());String key=staff.staffId+":"+id; if(ATTEMPTS.containsKey(key))throw new IllegalStateException("Drawer request already attempted"); ATTEMPTS.put(key,System.currentTimeMillis()+10L*60_000L);}try(Socket socket=new Socket()){socket.connect(new InetSocketAddress(printer.getHost(),printer.getPort()),3000);socket.getOutputStream().write(AndroidPrinterEscPos.INSTANCE.drawerPulse(printer.getProfile()));socket.getOutputStream().flush();}new AuditLogService(db).append("CASH_DRAWER_OPEN","SENT",null,"CASH_DRAWER",printer.getId(),Long.toString(staff.staffId),staff.displayName,"",null,null,new Date());out.addProperty("message","Drawer signal sent");code=200;}catch(StaffAuthorizationException e){code=403;}catch(StaffAuthException e){}catch(IllegalArgumentException e){out.addProperty("message","Assign a receipt printer to this POS in Settings");code=400;}catch(Exception e){out.addProperty("message","Drawer signal could not be confirmed. Check the drawer before trying again.");code=409;}out.addProperty("code",code);return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.lookup(code),"application/json",out.toString());}
}
