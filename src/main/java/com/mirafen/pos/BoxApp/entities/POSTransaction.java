/*
 * Room header row of an order, keyed by transactionId. It holds store, table, staff, totals,
 * status and lock state, and TransactionDao writes it with REPLACE.
 */
package com.mirafen.pos.BoxApp.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.math.BigDecimal;

@Entity(tableName = "POSTransaction")
public class POSTransaction {
    @PrimaryKey
    @NonNull
    public String transactionId;
    public String storeId;
    public String stationNo;
    public String tableId;
    public String tableName;
    public int sentCount;
    public int guestCount;
    public String orderNote;
    public String transactionType;
    public String UserId;
    public String userName;
    public BigDecimal subTotal;
    public BigDecimal subtotalDiscount;
    public BigDecimal dollorDiscount;
    public BigDecimal totalTax;
    public BigDecimal totalAmount;
    public BigDecimal totalItemCount;
    public String createdTime;
    public String updatedTime;
    public int status;
    public int orderSeq;
    public int tableSeq;
    /**
     * Null or empty means unlocked; otherwise it holds the id passed to lockOrderById. unLockOrder
     * and unLockOrdersLockedBy set it back to null.
     */
    public String lockedBy;
    public String sent;

    public String remarks;

    public String referenceTransactionId;

    public boolean summaryPrinted;

    public String data;

}
