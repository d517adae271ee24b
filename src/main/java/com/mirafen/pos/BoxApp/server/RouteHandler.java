package com.mirafen.pos.BoxApp.server;

import fi.iki.elonen.NanoHTTPD;

/** Internal handler contract for a focused BoxApp HTTP resource group. */
public interface RouteHandler {
    /** HTTP 502, which NanoHTTPD 2.3.1's Response.Status does not list. */
    NanoHTTPD.Response.IStatus BAD_GATEWAY = new NanoHTTPD.Response.IStatus() {
        @Override public String getDescription() { return "502 Bad Gateway"; }
        @Override public int getRequestStatus() { return 502; }
    };

    NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session);
}
