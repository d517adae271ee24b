/*
 * JSON body for a manager approval: the PIN, the permission and context_id.
 */
package com.mirafen.pos.auth.api;

import com.google.gson.annotations.SerializedName;

public class ManagerApprovalRequest {
    public String pin;
    public String permission;
    @SerializedName("context_id") public String contextId;
}
