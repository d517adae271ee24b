/*
 * Unchecked exception thrown when a requested order cannot be found.
 */
package com.mirafen.pos.order;

public class OrderNotFoundException extends RuntimeException {
  public OrderNotFoundException(String message) {
    super(message);
  }
}
