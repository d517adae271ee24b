/*
 * Login reply that adds a token string to the inherited ApiResponse fields.
 */
package com.mirafen.pos.activation.dto;

import com.mirafen.pos.network.ApiResponse;

public class LoginBoxAppResponse extends ApiResponse {
    public String token;
}
