/*
 * Builds the JSON reply to a manager approval request. success copies the issued token, formats
 * its expiry and converts the approver through StaffAuthResponse.Staff. error fills only code and
 * message, leaving token, expiry and approver null.
 */
package com.mirafen.pos.auth.api;

import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.auth.ManagerApprovalRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ManagerApprovalResponse {
    public int code;
    public String message;
    @SerializedName("approval_token") public String approvalToken;
    @SerializedName("expires_at") public String expiresAt;
    public StaffAuthResponse.Staff approver;

    public static ManagerApprovalResponse success(ManagerApprovalRegistry.IssuedApproval issued) {
        ManagerApprovalResponse response = new ManagerApprovalResponse();
        response.code = 200;
        response.message = "Manager approval granted";
        response.approvalToken = issued.token;
        response.expiresAt = timestamp(issued.expiresAtEpochMillis);
        response.approver = StaffAuthResponse.Staff.from(issued.approver);
        return response;
    }

    public static ManagerApprovalResponse error(int code, String message) {
        ManagerApprovalResponse response = new ManagerApprovalResponse();
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * A new SimpleDateFormat per call avoids sharing a formatter that is not thread-safe. Output
     * is UTC to the second with a literal Z, so 1000 and 1999 ms after the epoch format alike.
     */
    private static String timestamp(long epochMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(epochMillis));
    }
}
