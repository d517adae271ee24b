/*
 * Unchecked exception whose message explains why order input was rejected.
 */
package com.mirafen.pos.order;

public class OrderValidationException extends RuntimeException {
    public OrderValidationException(String message) {
        super(message);
    }
}
