/*
 * Request body toggling an order's tax exemption with a reason and approving staff, adding these
 * to the shared OrderActionRequest fields.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

public class AdjustTaxExemptionRequest extends OrderActionRequest {
    @SerializedName("is_tax_exempt")
    public Boolean taxExempt;
    @SerializedName("tax_exempt_reason")
    public String taxExemptReason;
    public String approvedByStaffId;
    public String approvedByStaffName;
}
