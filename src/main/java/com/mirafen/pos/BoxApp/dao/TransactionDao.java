/*
 * Room data access for an order: a POSTransaction header plus TransactionItem, TransactionItemTax
 * and POSPayment rows, all tied together by transactionId. Every insert uses REPLACE, which
 * overwrites a row whose key already exists. lockOrder combines a conditional update of the
 * header's lockedBy column with a read of the current holder, and updateOrder rewrites all of an
 * order's child rows.
 */
package com.mirafen.pos.BoxApp.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mirafen.pos.BoxApp.entities.POSPayment;
import com.mirafen.pos.BoxApp.entities.POSTransaction;
import com.mirafen.pos.BoxApp.entities.TransactionItem;
import com.mirafen.pos.BoxApp.entities.TransactionItemTax;

import java.util.List;

@Dao
public interface TransactionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsertPOSTransaction(POSTransaction pos);
    @Query("SELECT * FROM POSTransaction WHERE transactionId = :id")
    POSTransaction getTransactionByID(String id);

   @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTransactionItem(List<TransactionItem> items);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPayment(List<POSPayment> payments);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTransactionItemTax(List<TransactionItemTax> list);

    /**
     * Re-entrant: the update matches when the order is unlocked (null or empty) or already held by
     * the same userId. It returns the number of rows changed, which is 0 for a missing order or
     * for one held by someone else.
     */
    @Query("UPDATE POSTransaction SET lockedBy = :userId " +
            "WHERE transactionId = :orderId " +
            "AND (lockedBy IS NULL OR lockedBy = '' OR lockedBy = :userId)")
    int lockOrderById(String orderId, String userId);

    @Query("SELECT CASE " +
            "WHEN lockedBy IS NOT NULL AND lockedBy != '' THEN lockedBy " +
            "ELSE 'Order not found' " +
            "END AS msg " +
            "FROM POSTransaction WHERE transactionId = :orderId")
    String getLockedBy(String orderId);

    /**
     * Returns an empty string on success, the holder's id when someone else holds the lock, or
     * "Order not found". Example: the order is held by "A" and "B" calls; the update changes 0
     * rows, so "A" is returned.
     */
    default String lockOrder(String orderId, String userId) {
        if (lockOrderById(orderId, userId) > 0) {
            return "";
        } else {
            String lockedBy=  getLockedBy(orderId);
            if(lockedBy!=null && lockedBy.length()>0){
                return lockedBy;
            }
        }
        return  "Order not found";
    }

    @Query("UPDATE POSTransaction SET lockedBy = null WHERE transactionId = :orderId")
    int unLockOrder(String orderId);

    @Query("UPDATE POSTransaction SET lockedBy = null WHERE lockedBy = :deviceId")
    int unLockOrdersLockedBy(String deviceId);

    @Query("DELETE FROM TransactionItem WHERE transactionId = :orderId")
    void deleteTransactionItem(String orderId);
    @Query("DELETE FROM TransactionItemTax WHERE transactionId = :orderId")
    void deleteTransactionItemTax(String orderId);



    @Query("DELETE FROM POSPayment WHERE transactionId = :orderId")
    void deletePayment(String orderId);


    /**
     * Upserts the transaction and replaces its items, taxes, and payments.
     */
    default void updateOrder(POSTransaction pos, List<TransactionItem> items, List<TransactionItemTax> tax,List<POSPayment> payment ) {
        // REPLACE writes every column, so the header's lockedBy takes whatever value pos carries.
        upsertPOSTransaction(pos);
        deleteTransactionItem(pos.transactionId);
        deleteTransactionItemTax(pos.transactionId);
        deletePayment(pos.transactionId);
        insertTransactionItem(items);
        insertTransactionItemTax(tax);
        insertPayment(payment);
    }
}
