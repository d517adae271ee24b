/*
 * Unchecked exception that carries, along with its message, an OrderSnapshot supplied by whoever
 * throws it, which callers read back through getAuthoritativeOrder.
 */
package com.mirafen.pos.order;

import com.mirafen.pos.order.api.OrderSnapshot;

public class OrderRevisionConflictException extends RuntimeException {
    private final OrderSnapshot authoritativeOrder;

    public OrderRevisionConflictException(String message, OrderSnapshot authoritativeOrder) {
        super(message);
        this.authoritativeOrder = authoritativeOrder;
    }

    public OrderSnapshot getAuthoritativeOrder() {
        return authoritativeOrder;
    }
}
