/*
 * Room row for one ordered line of a transaction: product ids, quantity, prices, item and order
 * discounts, and modifier and combo selections stored as text.
 */
package com.mirafen.pos.BoxApp.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.math.BigDecimal;

@Entity(tableName = "TransactionItem")
public class TransactionItem {
    @PrimaryKey
    @NonNull
    public String id;
    public Long productId;
    public Long productVarId;
    /**
     * Not a key; TransactionDao deletes every item with this value before it reinserts an order's
     * list.
     */
    public String transactionId;

    public String name1;
    public String name2;
    public BigDecimal quantity;
    public BigDecimal price;
    public String barcode ;
    public String PLU;
    public BigDecimal salsePrice;

    public String itemDiscountType;
    public BigDecimal itemDiscountValue;
    public String itemDiscountName1;

    public String orderDiscountType;
    public BigDecimal orderDiscountValue;
    public String orderDiscountName1;
    public String orderDiscountName2;

    public String selectedModifier;
    public String selectedCombo;
}
