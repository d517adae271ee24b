/*
 * Request body for settling an order with one or more tenders, extending OrderActionRequest with a
 * payment list and two acknowledgement flags. Each Payment describes one tender: its method,
 * amount, gateway token, transaction reference and shift or drawer.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CompletePaymentRequest extends OrderActionRequest {
    /**
     * Gson builds this class through its no-arg constructor, so the list stays empty rather than
     * null when "payments" is absent; an explicit JSON null still overwrites it.
     */
    public List<Payment> payments = new ArrayList<>();
    @SerializedName("overpayment_warning_acknowledged")
    public Boolean overpaymentWarningAcknowledged;
    @SerializedName("payment_confirmed")
    public Boolean paymentConfirmed;

    public static class Payment {
        @SerializedName("payment_method_id")
        public String paymentMethodId;
        @SerializedName("payment_method_code")
        public String paymentMethodCode;
        @SerializedName("payment_method_name")
        public String paymentMethodName;
        @SerializedName("payment_method_type")
        public String paymentMethodType;
        /**
         * Boxed Boolean, so a missing key leaves null, which differs from an explicit false.
         */
        @SerializedName("is_revenue")
        public Boolean isRevenue;
        @SerializedName("tendered_amount")
        public BigDecimal tenderedAmount;
        @SerializedName("gateway_approval_token")
        public String gatewayApprovalToken;
        @SerializedName("transaction_ref")
        public String transactionRef;
        @SerializedName("shift_id")
        public String shiftId;
        @SerializedName("cash_drawer_id")
        public String cashDrawerId;
        /**
         * Typed as Object, so Gson turns whatever JSON arrives here into its generic map, list,
         * string, number or boolean form.
         */
        public Object meta;
    }
}
