package com.mirafen.pos.BoxApp.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
import com.mirafen.pos.BoxApp.entities.POSPayment;
import com.mirafen.pos.BoxApp.entities.POSTransaction;
import com.mirafen.pos.BoxApp.entities.TransactionItem;
import com.mirafen.pos.BoxApp.entities.TransactionItemTax;

import java.util.Collections;
import java.util.List;

/**
 * The DAO implementation over RoomDatabase for the legacy transaction tables. These tables have no
 * foreign keys, so every insert is INSERT OR REPLACE. BigDecimal columns are stored as text.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TransactionDao_Impl implements TransactionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<POSTransaction> __insertionAdapterOfPOSTransaction;

  private final EntityInsertionAdapter<TransactionItem> __insertionAdapterOfTransactionItem;

  private final EntityInsertionAdapter<TransactionItemTax> __insertionAdapterOfTransactionItemTax;

  private final EntityInsertionAdapter<POSPayment> __insertionAdapterOfPOSPayment;

  private final SharedSQLiteStatement __preparedStmtOfLockOrderById;

  private final SharedSQLiteStatement __preparedStmtOfUnLockOrder;

  private final SharedSQLiteStatement __preparedStmtOfUnLockOrdersLockedBy;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTransactionItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTransactionItemTax;

  private final SharedSQLiteStatement __preparedStmtOfDeletePayment;

  public TransactionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPOSTransaction = new EntityInsertionAdapter<POSTransaction>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `POSTransaction` (`transactionId`,`referenceTransactionId`,`storeId`,`stationNo`,`transactionType`,`createdTime`,`updatedTime`,`UserId`,`userName`,`tableId`,`tableName`,`guestCount`,`totalAmount`,`subTotal`,`subtotalDiscount`,`dollorDiscount`,`totalTax`,`totalItemCount`,`orderNote`,`remarks`,`status`,`orderSeq`,`tableSeq`,`summaryPrinted`,`sent`,`sentCount`,`lockedBy`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final POSTransaction entity) {
        bindPOSTransaction(statement, entity);
      }
    };
    this.__insertionAdapterOfTransactionItem = new EntityInsertionAdapter<TransactionItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `transactionItem` (`id`,`transactionId`,`productId`,`productVarId`,`name1`,`name2`,`barcode`,`PLU`,`quantity`,`price`,`salsePrice`,`itemDiscountType`,`itemDiscountName1`,`itemDiscountValue`,`orderDiscountType`,`orderDiscountName1`,`orderDiscountName2`,`orderDiscountValue`,`selectedModifier`,`selectedCombo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final TransactionItem entity) {
        bindTransactionItem(statement, entity);
      }
    };
    this.__insertionAdapterOfTransactionItemTax = new EntityInsertionAdapter<TransactionItemTax>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `transactionItemTax` (`transactionId`,`transactionItemId`,`taxId`,`taxAmount`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final TransactionItemTax entity) {
        bindTransactionItemTax(statement, entity);
      }
    };
    this.__insertionAdapterOfPOSPayment = new EntityInsertionAdapter<POSPayment>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `POSPayment` (`transactionId`,`method`,`type`,`checkAmount`,`paymentAmount`,`due`,`changeAmount`,`tip`,`points`,`cardNo`,`surcharge`,`status`,`time`,`paymentGateway`,`pennyRounding`,`remarks`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final POSPayment entity) {
        bindPOSPayment(statement, entity);
      }
    };
    this.__preparedStmtOfLockOrderById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE POSTransaction SET lockedBy = ? WHERE transactionId = ? AND (lockedBy IS NULL OR lockedBy = '' OR lockedBy = ?)";
      }
    };
    this.__preparedStmtOfUnLockOrder = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE POSTransaction SET lockedBy = null WHERE transactionId = ?";
      }
    };
    this.__preparedStmtOfUnLockOrdersLockedBy = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE POSTransaction SET lockedBy = null WHERE lockedBy = ?";
      }
    };
    this.__preparedStmtOfDeleteTransactionItem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM TransactionItem WHERE transactionId = ?";
      }
    };
    this.__preparedStmtOfDeleteTransactionItemTax = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM TransactionItemTax WHERE transactionId = ?";
      }
    };
    this.__preparedStmtOfDeletePayment = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM POSPayment WHERE transactionId = ?";
      }
    };
  }

  @Override
  public void upsertPOSTransaction(final POSTransaction pos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPOSTransaction.insert(pos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public POSTransaction getTransactionByID(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM POSTransaction WHERE transactionId = ?", 1);
    bindText(_statement, 1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readPOSTransaction(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertTransactionItem(final List<TransactionItem> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransactionItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPayment(final List<POSPayment> payments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPOSPayment.insert(payments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTransactionItemTax(final List<TransactionItemTax> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransactionItemTax.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int lockOrderById(final String orderId, final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfLockOrderById.acquire();
    bindText(_stmt, 1, userId);
    bindText(_stmt, 2, orderId);
    bindText(_stmt, 3, userId);
    return executeUpdate(__preparedStmtOfLockOrderById, _stmt);
  }

  @Override
  public String getLockedBy(final String orderId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT CASE WHEN lockedBy IS NOT NULL AND lockedBy != '' THEN lockedBy ELSE 'Order not found' END AS msg FROM POSTransaction WHERE transactionId = ?", 1);
    bindText(_statement, 1, orderId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int unLockOrder(final String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUnLockOrder.acquire();
    bindText(_stmt, 1, orderId);
    return executeUpdate(__preparedStmtOfUnLockOrder, _stmt);
  }

  @Override
  public int unLockOrdersLockedBy(final String deviceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUnLockOrdersLockedBy.acquire();
    bindText(_stmt, 1, deviceId);
    return executeUpdate(__preparedStmtOfUnLockOrdersLockedBy, _stmt);
  }

  @Override
  public void deleteTransactionItem(final String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTransactionItem.acquire();
    bindText(_stmt, 1, orderId);
    executeUpdate(__preparedStmtOfDeleteTransactionItem, _stmt);
  }

  @Override
  public void deleteTransactionItemTax(final String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTransactionItemTax.acquire();
    bindText(_stmt, 1, orderId);
    executeUpdate(__preparedStmtOfDeleteTransactionItemTax, _stmt);
  }

  @Override
  public void deletePayment(final String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePayment.acquire();
    bindText(_stmt, 1, orderId);
    executeUpdate(__preparedStmtOfDeletePayment, _stmt);
  }

  // Runs the bound shared statement in its own transaction, releases it, and returns the row count.
  private int executeUpdate(final SharedSQLiteStatement shared, final SupportSQLiteStatement _stmt) {
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      shared.release(_stmt);
    }
  }

  private static void bindPOSTransaction(final SupportSQLiteStatement statement, final POSTransaction entity) {
    bindText(statement, 1, entity.transactionId);
    bindText(statement, 2, entity.referenceTransactionId);
    bindText(statement, 3, entity.storeId);
    bindText(statement, 4, entity.stationNo);
    bindText(statement, 5, entity.transactionType);
    bindText(statement, 6, entity.createdTime);
    bindText(statement, 7, entity.updatedTime);
    bindText(statement, 8, entity.UserId);
    bindText(statement, 9, entity.userName);
    bindText(statement, 10, entity.tableId);
    bindText(statement, 11, entity.tableName);
    statement.bindLong(12, entity.guestCount);
    bindText(statement, 13, BigDecimalConverter.toString(entity.totalAmount));
    bindText(statement, 14, BigDecimalConverter.toString(entity.subTotal));
    bindText(statement, 15, BigDecimalConverter.toString(entity.subtotalDiscount));
    bindText(statement, 16, BigDecimalConverter.toString(entity.dollorDiscount));
    bindText(statement, 17, BigDecimalConverter.toString(entity.totalTax));
    bindText(statement, 18, BigDecimalConverter.toString(entity.totalItemCount));
    bindText(statement, 19, entity.orderNote);
    bindText(statement, 20, entity.remarks);
    statement.bindLong(21, entity.status);
    statement.bindLong(22, entity.orderSeq);
    statement.bindLong(23, entity.tableSeq);
    statement.bindLong(24, entity.summaryPrinted ? 1 : 0);
    bindText(statement, 25, entity.sent);
    statement.bindLong(26, entity.sentCount);
    bindText(statement, 27, entity.lockedBy);
    bindText(statement, 28, entity.data);
  }

  private static void bindTransactionItem(final SupportSQLiteStatement statement, final TransactionItem entity) {
    bindText(statement, 1, entity.id);
    bindText(statement, 2, entity.transactionId);
    bindNumber(statement, 3, entity.productId);
    bindNumber(statement, 4, entity.productVarId);
    bindText(statement, 5, entity.name1);
    bindText(statement, 6, entity.name2);
    bindText(statement, 7, entity.barcode);
    bindText(statement, 8, entity.PLU);
    bindText(statement, 9, BigDecimalConverter.toString(entity.quantity));
    bindText(statement, 10, BigDecimalConverter.toString(entity.price));
    bindText(statement, 11, BigDecimalConverter.toString(entity.salsePrice));
    bindText(statement, 12, entity.itemDiscountType);
    bindText(statement, 13, entity.itemDiscountName1);
    bindText(statement, 14, BigDecimalConverter.toString(entity.itemDiscountValue));
    bindText(statement, 15, entity.orderDiscountType);
    bindText(statement, 16, entity.orderDiscountName1);
    bindText(statement, 17, entity.orderDiscountName2);
    bindText(statement, 18, BigDecimalConverter.toString(entity.orderDiscountValue));
    bindText(statement, 19, entity.selectedModifier);
    bindText(statement, 20, entity.selectedCombo);
  }

  private static void bindTransactionItemTax(final SupportSQLiteStatement statement, final TransactionItemTax entity) {
    bindText(statement, 1, entity.transactionId);
    bindText(statement, 2, entity.transactionItemId);
    bindText(statement, 3, entity.taxId);
    bindText(statement, 4, BigDecimalConverter.toString(entity.taxAmount));
  }

  private static void bindPOSPayment(final SupportSQLiteStatement statement, final POSPayment entity) {
    bindText(statement, 1, entity.transactionId);
    bindText(statement, 2, entity.method);
    bindText(statement, 3, entity.type);
    bindText(statement, 4, entity.checkAmount);
    bindText(statement, 5, BigDecimalConverter.toString(entity.paymentAmount));
    bindText(statement, 6, BigDecimalConverter.toString(entity.due));
    bindText(statement, 7, BigDecimalConverter.toString(entity.changeAmount));
    bindText(statement, 8, BigDecimalConverter.toString(entity.tip));
    bindText(statement, 9, BigDecimalConverter.toString(entity.points));
    bindText(statement, 10, entity.cardNo);
    bindText(statement, 11, BigDecimalConverter.toString(entity.surcharge));
    bindText(statement, 12, entity.status);
    bindText(statement, 13, entity.time);
    bindText(statement, 14, entity.paymentGateway);
    statement.bindLong(15, entity.pennyRounding);
    bindText(statement, 16, entity.remarks);
  }

  private static POSTransaction readPOSTransaction(final Cursor cursor) {
    final POSTransaction entity = new POSTransaction();
    entity.transactionId = readText(cursor, "transactionId");
    entity.referenceTransactionId = readText(cursor, "referenceTransactionId");
    entity.storeId = readText(cursor, "storeId");
    entity.stationNo = readText(cursor, "stationNo");
    entity.transactionType = readText(cursor, "transactionType");
    entity.createdTime = readText(cursor, "createdTime");
    entity.updatedTime = readText(cursor, "updatedTime");
    entity.UserId = readText(cursor, "UserId");
    entity.userName = readText(cursor, "userName");
    entity.tableId = readText(cursor, "tableId");
    entity.tableName = readText(cursor, "tableName");
    entity.guestCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "guestCount"));
    entity.totalAmount = BigDecimalConverter.fromString(readText(cursor, "totalAmount"));
    entity.subTotal = BigDecimalConverter.fromString(readText(cursor, "subTotal"));
    entity.subtotalDiscount = BigDecimalConverter.fromString(readText(cursor, "subtotalDiscount"));
    entity.dollorDiscount = BigDecimalConverter.fromString(readText(cursor, "dollorDiscount"));
    entity.totalTax = BigDecimalConverter.fromString(readText(cursor, "totalTax"));
    entity.totalItemCount = BigDecimalConverter.fromString(readText(cursor, "totalItemCount"));
    entity.orderNote = readText(cursor, "orderNote");
    entity.remarks = readText(cursor, "remarks");
    entity.status = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "status"));
    entity.orderSeq = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "orderSeq"));
    entity.tableSeq = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "tableSeq"));
    entity.summaryPrinted = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "summaryPrinted")) != 0;
    entity.sent = readText(cursor, "sent");
    entity.sentCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "sentCount"));
    entity.lockedBy = readText(cursor, "lockedBy");
    entity.data = readText(cursor, "data");
    return entity;
  }

  private static void bindText(final SupportSQLiteProgram statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  private static void bindNumber(final SupportSQLiteStatement statement, final int index, final Number value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindLong(index, value.longValue());
    }
  }

  private static String readText(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
