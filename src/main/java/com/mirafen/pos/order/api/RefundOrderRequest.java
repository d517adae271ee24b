/*
 * Extends OrderActionRequest with refund input: a reason, per-line BigDecimal quantities in a
 * string-keyed map, line IDs, a payment method or payment ID, and external and gateway references.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class RefundOrderRequest extends OrderActionRequest {
  public String reason;
  @SerializedName("item_quantities") public Map<String, BigDecimal> itemQuantities;
  @SerializedName("client_line_ids") public List<String> clientLineIds;
  @SerializedName("payment_method_id") public String paymentMethodId;
  @SerializedName("payment_id") public String paymentId;
  /**
   * A primitive boolean, so a request that omits externally_completed reads as false.
   */
  @SerializedName("externally_completed") public boolean externallyCompleted;
  @SerializedName("external_reference") public String externalReference;
  @SerializedName("gateway_approval_token") public String gatewayApprovalToken;
}
