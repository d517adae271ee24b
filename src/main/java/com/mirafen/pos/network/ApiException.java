/*
 * Failure type for API calls that keeps the HTTP status and the optional API code for callers, and
 * folds the operation, status, code and server text into one message.
 */
package com.mirafen.pos.network;

/** API failure carrying the HTTP status, the API result code and the server message. */
public class ApiException extends Exception {
    private final int httpCode;
    private final Integer apiCode;

    public ApiException(String operation, int httpCode, Integer apiCode, String message) {
        super(buildMessage(operation, httpCode, apiCode, message));
        this.httpCode = httpCode;
        this.apiCode = apiCode;
    }

    public int getHttpCode() { return httpCode; }
    public Integer getApiCode() { return apiCode; }

    /**
     * Example: ("sync", 200, 500, " bad ") gives "sync (HTTP 200) [code 500]: bad". A status of 0
     * or less, a null code and blank text are each left out.
     */
    private static String buildMessage(String operation, int httpCode, Integer apiCode, String message) {
        StringBuilder text = new StringBuilder(operation);
        if (httpCode > 0) text.append(" (HTTP ").append(httpCode).append(')');
        if (apiCode != null) text.append(" [code ").append(apiCode).append(']');
        if (message != null && !message.trim().isEmpty()) text.append(": ").append(message.trim());
        return text.toString();
    }
}
