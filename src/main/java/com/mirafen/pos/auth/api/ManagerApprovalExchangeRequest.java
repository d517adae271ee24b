/*
 * JSON body for trading an intent approval token for an action-scoped approval, with snake_case
 * keys mapped onto fields.
 */
package com.mirafen.pos.auth.api;

import com.google.gson.annotations.SerializedName;

public class ManagerApprovalExchangeRequest {
    @SerializedName("intent_token") public String intentToken;
    @SerializedName("intent_context_id") public String intentContextId;
    public String permission;
    @SerializedName("action_context_id") public String actionContextId;
}
