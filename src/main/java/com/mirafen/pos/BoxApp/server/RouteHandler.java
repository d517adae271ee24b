package com.mirafen.pos.BoxApp.server;

import fi.iki.elonen.NanoHTTPD;

/** Internal handler contract for a focused BoxApp HTTP resource group. */
public interface RouteHandler {
    NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session);
}
