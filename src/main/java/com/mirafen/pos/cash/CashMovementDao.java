/*
 * Room queries over the cash_movements table: inserts, listings by store and by report range, and
 * the upload queue, where due rows are read oldest first and each upload attempt writes back its
 * status, next retry time and error code.
 */
package com.mirafen.pos.cash;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CashMovementDao {

    @Insert
    void insert(CashMovementEntity row);

    @Query("SELECT * FROM cash_movements WHERE storeCode = :storeCode ORDER BY occurredAt DESC")
    List<CashMovementEntity> recent(String storeCode);

    /**
     * When all is true the store filter is skipped and every store is reported; accountingDate
     * holds ISO yyyy-MM-dd text, so BETWEEN compares it as text and both ends are inclusive.
     */
    @Query("SELECT * FROM cash_movements WHERE accountingDate BETWEEN :start AND :end AND (:all = 1 OR storeCode = :storeCode) ORDER BY occurredAt DESC")
    List<CashMovementEntity> reportMovements(String storeCode, String start, String end, boolean all);

    @Query("SELECT * FROM cash_movements WHERE movementId = :movementId")
    CashMovementEntity get(String movementId);

    @Query("SELECT * FROM cash_movements WHERE syncStatus = 'PENDING' AND storeCode = :storeCode AND nextAttemptAt <= :now ORDER BY occurredAt, movementId")
    List<CashMovementEntity> due(String storeCode, long now);

    @Query("SELECT * FROM cash_movements WHERE syncStatus != 'UPLOADED' ORDER BY occurredAt, movementId")
    List<CashMovementEntity> pending();

    /**
     * Every call increments attemptCount, whatever the status, so retryDelay grows with each
     * recorded result.
     */
    @Query("UPDATE cash_movements SET syncStatus = :status, nextAttemptAt = :next, lastErrorCode = :code, attemptCount = attemptCount + 1, uploadedAt = :uploadedAt WHERE movementId = :movementId")
    void recordResult(String movementId, String status, long next, String code, Long uploadedAt);

    @Query("UPDATE cash_movements SET nextAttemptAt = 0 WHERE syncStatus = 'PENDING'")
    void makePendingDueNow();
}
