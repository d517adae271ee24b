/*
 * Lists the client line ids a kitchen action targets, on top of the shared OrderActionRequest
 * fields.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class KitchenActionRequest extends OrderActionRequest {
    @SerializedName("client_line_ids")
    public List<String> clientLineIds = new ArrayList<>();
}
