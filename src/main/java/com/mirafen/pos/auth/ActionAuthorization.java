/*
 * Scopes permission checks to one HTTP request. The constructor reads the whole body, hashes the
 * method, URI, query and body into a context string, and installs itself in a thread-local slot.
 * Static checks later on the same thread find that slot, record the acting staff and the checked
 * keys, and consume manager approval tokens from a request header. After handling, decorate adds
 * challenge headers to 403 responses and audits approvals. close clears the slot, so the object
 * belongs in try-with-resources around one request.
 */
package com.mirafen.pos.auth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.order.audit.AuditLogService;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ActionAuthorization implements AutoCloseable {
    /**
     * Per-thread active scope. When it is empty, checks fall back to a plain permission test with
     * no approval path.
     */
    private static final ThreadLocal<ActionAuthorization> CURRENT = new ThreadLocal<>();
    /**
     * Keys that need manager approval even when the actor holds the permission, except on paths
     * ending in /quote or /preview.
     */
    static final Set<String> ALWAYS_APPROVE = new HashSet<>(Arrays.asList(
            "pos.order.void", "pos.price.item_open", "pos.price.order_open", "pos.price.tax_free"));
    private final BoxAppDatabase database;
    /**
     * Read once in the constructor so it can be both hashed and replayed through session().
     */
    private final byte[] body;
    private final NanoHTTPD.IHTTPSession original;
    /**
     * "action:" plus the base64url SHA-256 digest. Approval tokens are consumed against it, so an
     * approval applies only to an identical request.
     */
    private final String context;
    /**
     * Maps each canonical key to its approver. A key's token is consumed at most once per request,
     * and later checks reuse the approver.
     */
    private final Map<String, StaffIdentity> approved = new HashMap<>();
    private final Set<String> checked = new HashSet<>();
    private StaffIdentity actor;
    /**
     * Last key that needed approval, reported to the client by decorate on a 403.
     */
    private String challenge;

    public ActionAuthorization(NanoHTTPD.IHTTPSession session, BoxAppDatabase database) throws Exception {
        this.database = database;
        this.original = session;
        // A missing header counts as 0, giving an empty body. A non-numeric value makes parseInt
        // throw.
        int length=Integer.parseInt(session.getHeaders().getOrDefault("content-length","0"));
        if(length<0||length>4_194_304) throw new IllegalArgumentException("Request too large");
        ByteArrayOutputStream output=new ByteArrayOutputStream(); byte[] buffer=new byte[4096];
        // Reads exactly length bytes in chunks of at most 4096. A stream that ends early raises
        // EOFException instead of leaving a short body.
        while(length>0){int read=session.getInputStream().read(buffer,0,Math.min(buffer.length,length));if(read<0)throw new EOFException();output.write(buffer,0,read);length-=read;}
        body=output.toByteArray();
        MessageDigest digest=MessageDigest.getInstance("SHA-256");
        // Method, URI and query (null treated as empty) go in newline-separated before the body,
        // for example "POST\n/orders\n\n" followed by the body bytes. The same body on another
        // route therefore gives a different context.
        digest.update((session.getMethod()+"\n"+session.getUri()+"\n"+Objects.toString(session.getQueryParameterString(),"")+"\n").getBytes(StandardCharsets.UTF_8));
        context="action:"+Base64.getUrlEncoder().withoutPadding().encodeToString(digest.digest(body));
        CURRENT.set(this);
    }

    public ActionAuthorization(NanoHTTPD.IHTTPSession session) throws Exception {
        this(session,null);
    }

    /**
     * The real input stream is already drained, so this view of the original session serves the
     * body from the stored bytes.
     */
    public NanoHTTPD.IHTTPSession session() {
        ByteArrayInputStream input=new ByteArrayInputStream(body);
        return (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(
                NanoHTTPD.IHTTPSession.class.getClassLoader(),
                new Class[]{NanoHTTPD.IHTTPSession.class},
                (proxy,method,arguments)->{
                    // Every getInputStream call on one proxy returns the same stream, so reads
                    // continue where the last one stopped.
                    if(method.getName().equals("getInputStream"))return input;
                    // Stands in for parseBody by putting the body as UTF-8 text under "postData"
                    // in the caller's map.
                    if(method.getName().equals("parseBody")){((Map<String,String>)arguments[0]).put("postData",new String(body,StandardCharsets.UTF_8));return null;}
                    try{return method.invoke(original,arguments);}catch(InvocationTargetException error){throw error.getCause();}
                });
    }

    public static StaffIdentity authority(StaffIdentity actor, String key) {
        return authority(actor, key, false);
    }

    public static StaffIdentity requireApproval(StaffIdentity actor, String key) {
        return authority(actor, key, true);
    }

    /**
     * Checks and records the permission only. No approval token is read and no challenge is set.
     */
    public static StaffIdentity permissionOnly(StaffIdentity actor, String key) {
        if(!PermissionPolicy.allows(actor,key))throw new StaffAuthorizationException("Permission required: "+key);
        ActionAuthorization current=CURRENT.get();
        if(current!=null){current.actor=actor;current.checked.add(PermissionPolicy.canonical(key));} return actor;
    }

    static boolean approvalAlwaysRequired(String key,String path){return ALWAYS_APPROVE.contains(key)&&path!=null&&!path.endsWith("/quote")&&!path.endsWith("/preview");}

    private static StaffIdentity authority(StaffIdentity actor, String key, boolean approvalOnly) {
        ActionAuthorization current=CURRENT.get();
        if(current==null){
            if(!PermissionPolicy.allows(actor,key))throw new StaffAuthorizationException("Permission required: "+key);
            return actor;
        }
        // Actor and key are recorded before any outcome, so decorate and discount() see them even
        // when this check throws.
        current.actor=actor; String canonical=PermissionPolicy.canonical(key); current.checked.add(canonical);
        if(current.approved.containsKey(canonical))return current.approved.get(canonical);
        // The header holds a JSON object that maps canonical keys to approval token strings. Text
        // that is not a JSON object is rejected as an invalid approval.
        String header=current.original.getHeaders().get("x-action-approval-token");
        if(header!=null){
            JsonObject approvals;
            try{approvals=JsonParser.parseString(header).getAsJsonObject();}catch(RuntimeException invalid){throw new StaffAuthorizationException("Invalid approval");}
            if(approvals.has(canonical)){
                StaffAuthService auth=new StaffAuthService(current.database());
                // On success the approver, not the actor, becomes the authority returned for this
                // key.
                StaffIdentity approver=auth.consumeManagerApproval(approvals.get(canonical).getAsString(),canonical,current.context,current.context,current.original.getHeaders().get("x-staff-session"),actor);
                current.approved.put(canonical,approver);return approver;
            }
        }
        // Throws when approval was demanded, when the key always needs approval on this path, or
        // when the actor lacks the permission. For example, pos.order.void on /orders/void with no
        // token is refused even for a permitted actor, but passes on a path ending in /preview.
        if(approvalOnly||approvalAlwaysRequired(canonical,current.original.getUri())||!PermissionPolicy.allows(actor,canonical)){current.challenge=canonical;throw new StaffAuthorizationException("Permission approval required");}
        return actor;
    }

    /**
     * Applies discount limits only after an authority check for the same key in this scope. The
     * key is looked up exactly as given against the canonical keys recorded.
     */
    public static void discount(String key, BigDecimal percentageOrValue, BigDecimal base) {
        ActionAuthorization current=CURRENT.get();
        if(current==null||current.actor==null||!current.checked.contains(key))return;
        try{PermissionPolicy.requireDiscount(current.actor,key,percentageOrValue,base);}
        catch(StaffAuthorizationException denied){current.challenge=key;throw denied;}
    }

    /**
     * Runs only when pos.price.order was not checked in this scope, and only for an increase. With
     * existing 10 and proposed 15 the open-order limit is applied; with proposed 10 it returns at
     * once. A null existing counts as 0.
     */
    public static void increasedOrderDiscount(BigDecimal proposed, BigDecimal existing, BigDecimal base) {
        ActionAuthorization current=CURRENT.get();
        if(current==null||current.actor==null||current.checked.contains("pos.price.order"))return;
        if(proposed.compareTo(existing==null?BigDecimal.ZERO:existing)<=0)return;
        try{PermissionPolicy.requireDiscount(current.actor,"pos.price.order_open",proposed,base);}
        catch(StaffAuthorizationException denied){current.challenge="pos.price.order_open";throw denied;}
    }

    public static String requestContext(){ActionAuthorization current=CURRENT.get();if(current==null)throw new StaffAuthorizationException("Action scope is required");return current.context;}

    public void decorate(NanoHTTPD.Response response) {
        // Only a 403 with a recorded challenge gets headers telling the client which key and
        // context to obtain approval for.
        if(response.getStatus().getRequestStatus()==403&&challenge!=null){response.addHeader("X-Required-Permission",challenge);response.addHeader("X-Approval-Context",context);}
        if(actor!=null&&!approved.isEmpty()){
            JsonObject keys=new JsonObject();
            for(Map.Entry<String,StaffIdentity>entry:approved.entrySet())keys.addProperty(entry.getKey(),entry.getValue().staffId);
            // A status below 400 is logged as SUCCEEDED and anything else as REJECTED. A runtime
            // failure while logging goes to diagnostics and does not block the response.
            try{new AuditLogService(database()).append("PERMISSION_APPROVAL",response.getStatus().getRequestStatus()<400?"SUCCEEDED":"REJECTED",null,"ACTION",context,Long.toString(actor.staffId),actor.displayName,"",null,keys.toString(),new Date());}
            catch(RuntimeException error){DiagnosticLog.event("PERMISSION_AUDIT_FAILED","AUTHORIZATION",context,error);}
        }
    }

    private BoxAppDatabase database(){return database==null?MyApp.getInstance().getBoxAppDatabase():database;}

    /**
     * Must run after each request; otherwise later code on this thread would still find this
     * scope.
     */
    @Override public void close(){CURRENT.remove();}
}
