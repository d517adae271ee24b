/*
 * Groups one OrderEntity with lists of its item, payment, order-level tax and item-level tax
 * entities. The fields are public and start null, and nothing checks that list entries share the
 * order's orderId.
 */
package com.mirafen.pos.order.persistence;

import com.mirafen.pos.order.persistence.entity.OrderEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemTaxEntity;
import com.mirafen.pos.order.persistence.entity.OrderPaymentEntity;
import com.mirafen.pos.order.persistence.entity.OrderTaxEntity;

import java.util.List;

public class OrderWithItems {
    public OrderEntity order;
    public List<OrderItemEntity> items;
    public List<OrderPaymentEntity> payments;
    public List<OrderTaxEntity> orderTaxes;
    public List<OrderItemTaxEntity> itemTaxes;
}
