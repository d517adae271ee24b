/*
 * Extends OrderActionRequest with one client line ID and a boxed portions count that stays null
 * when absent.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

public class SplitOrderItemRequest extends OrderActionRequest {
  @SerializedName("client_line_id") public String clientLineId;
  @SerializedName("portions") public Integer portions;
}
