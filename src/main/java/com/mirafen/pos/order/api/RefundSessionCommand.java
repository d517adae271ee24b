/*
 * Holds one refund-session command for Gson. It does not extend OrderActionRequest, so it carries
 * its own device_id. version is a primitive long that reads as 0 when absent.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class RefundSessionCommand {
  @SerializedName("attempt_id") public String attemptId;
  @SerializedName("session_id") public String sessionId;
  public long version;
  @SerializedName("device_id") public String deviceId;
  @SerializedName("leg_id") public String legId;
  @SerializedName("payment_method_id") public String paymentMethodId;
  public BigDecimal amount;
  @SerializedName("approval_token") public String approvalToken;
  public String reference;
  public String reason;
}
