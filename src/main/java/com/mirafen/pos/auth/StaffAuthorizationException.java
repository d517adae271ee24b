/*
 * Unchecked exception StaffAuthService throws when a manager approval is denied.
 */
package com.mirafen.pos.auth;

public class StaffAuthorizationException extends RuntimeException {
    public StaffAuthorizationException(String message) { super(message); }
}
