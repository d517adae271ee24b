/*
 * Extends OrderActionRequest with the single payment_id that the void applies to.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

public class VoidCashPaymentRequest extends OrderActionRequest {
  @SerializedName("payment_id") public String paymentId;
}
