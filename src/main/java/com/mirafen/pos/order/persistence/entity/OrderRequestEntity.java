/*
 * Plain record of one request against an order, where every field is a String.
 */
package com.mirafen.pos.order.persistence.entity;

public class OrderRequestEntity {
    public String requestId;
    public String operation, orderId, createdAt, printStaffName, resultOrderIdsJson;
}
