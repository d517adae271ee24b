/*
 * Extends OrderActionRequest with a print kind string and a list of client line IDs, both read
 * from snake_case keys.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrintOrderRequest extends OrderActionRequest {
  @SerializedName("print_kind") public String printKind;
  @SerializedName("client_line_ids") public List<String> clientLineIds;
}
