/*
 * Heartbeat reply carrying only the fields inherited from ApiResponse.
 */
package com.mirafen.pos.activation.dto;

import com.mirafen.pos.network.ApiResponse;

public class HeartbeatResponse extends ApiResponse {
}
