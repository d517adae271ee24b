/*
 * Room row for one tax amount on one item; the composite key allows one row per tax, per item, per
 * transaction.
 */
package com.mirafen.pos.BoxApp.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import java.math.BigDecimal;

@Entity(tableName = "TransactionItemTax",
        primaryKeys = {"transactionId", "transactionItemId", "taxId"})
public class TransactionItemTax {
    @NonNull
    public String transactionId;
    @NonNull
    public String transactionItemId;

    @NonNull
    public String taxId;
    public BigDecimal taxAmount;
}
