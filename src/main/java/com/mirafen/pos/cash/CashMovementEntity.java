/*
 * Room row for one cash movement; amount, occurredAt and accountingDate are kept as text and only
 * parsed when the upload payload is built, while the last four fields track upload progress.
 */
package com.mirafen.pos.cash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cash_movements",
        indices = {@Index("accountingDate"), @Index("syncStatus"), @Index("storeCode")})
public class CashMovementEntity {
    @PrimaryKey
    @NonNull
    public String movementId;
    @NonNull public String storeCode, deviceId, stationNumber, staffId, staffName, type, amount, currencyCode, reason, occurredAt, accountingDate, syncStatus;
    public int attemptCount;
    public long nextAttemptAt;
    @Nullable public String lastErrorCode;
    @Nullable public Long uploadedAt;
}
