/*
 * Room row for a transaction's payment; its BigDecimal columns need a Room type converter.
 */
package com.mirafen.pos.BoxApp.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.math.BigDecimal;

@Entity(tableName = "POSPayment")
public class POSPayment {
    /**
     * transactionId alone is the key, so there is at most one payment row per transaction. A
     * REPLACE insert with the same id overwrites it.
     */
    @PrimaryKey
    @NonNull
    public String transactionId;

    public String status;
    public String method;
    public String cardNo;
    public String time;
    public String type;
    public String checkAmount;
    public BigDecimal changeAmount;
    public BigDecimal due;
    public BigDecimal tip;
    public BigDecimal paymentAmount;
    public BigDecimal points;
    public String paymentGateway ;
    public BigDecimal surcharge;

    public int pennyRounding;

    public String remarks;

}
