/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.mirafen.pos.auth;

public class StaffAuthException extends RuntimeException {
    public StaffAuthException(String message) {
        super(message);
    }
}
