/*
 * Carries the answer to a recall check as Gson JSON. It holds an availability flag, a message and
 * blocked reason, the order's ID and revision, three money amounts, and one entry per payment with
 * a handling string. The payments list starts empty, so a preview without a payments key still
 * yields an empty list.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RecallPreview {
  @SerializedName("recall_available") public boolean recallAvailable;
  @SerializedName("message") public String message;
  @SerializedName("blocked_reason") public String blockedReason;
  @SerializedName("order_id") public String orderId;
  public long revision;
  @SerializedName("order_total") public BigDecimal orderTotal;
  @SerializedName("recalled_total") public BigDecimal recalledTotal;
  @SerializedName("cash_to_return") public BigDecimal cashToReturn;
  public List<Payment> payments = new ArrayList<>();

  public static class Payment {
    @SerializedName("payment_id") public String paymentId;
    @SerializedName("payment_sequence") public int paymentSequence;
    @SerializedName("payment_method_name") public String paymentMethodName;
    @SerializedName("payment_method_type") public String paymentMethodType;
    @SerializedName("handling") public String handling;
    @SerializedName("amount") public BigDecimal amount;
  }
}
