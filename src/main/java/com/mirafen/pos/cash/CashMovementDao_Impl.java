/*
 * Stores cash movement rows in the pos_cash_movement table and serves both reporting reads and an
 * upload retry queue over the same rows. Rows enter through insert and are read back by get,
 * recent and reportMovements. The queue side works through pending and due, which list rows whose
 * syncStatus is 'PENDING'. recordResult writes the outcome of one attempt. makePendingDueNow
 * resets every pending row's next attempt time to 0 so the next due call can pick it up. Every
 * method runs against the single RoomDatabase passed to the constructor and first asserts that no
 * suspending transaction is active. The two update statements are compiled once, then shared
 * across calls by acquiring them before use and releasing them afterwards.
 */
package com.mirafen.pos.cash;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CashMovementDao_Impl implements CashMovementDao {
  // Database that every statement and query in this class runs against. Write methods open their
  // own transaction on it, so a caller already inside a non-suspending transaction on this
  // database joins that outer transaction.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR ABORT statement used by insert. Under ABORT, a constraint
  // conflict such as a repeated key makes the insert throw instead of replacing the stored row,
  // and the surrounding transaction then rolls back.
  private final EntityInsertionAdapter<CashMovementEntity> __insertionAdapterOfCashMovementEntity;

  // Reusable UPDATE behind makePendingDueNow. Each call must pair acquire with release, because a
  // statement that is acquired but never released cannot be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfMakePendingDueNow;

  // Reusable UPDATE behind recordResult. Its five placeholders are rebound on every call, so
  // values never carry over from one attempt to the next.
  private final SharedSQLiteStatement __preparedStmtOfRecordResult;

  // Only wires the adapter and shared statements to the database; no SQL runs until a DAO method
  // is called.
  public CashMovementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCashMovementEntity = new EntityInsertionAdapter<CashMovementEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list order fixes the placeholder numbers that bind uses (movementId is 1 and
        // uploadedAt is 17), so adding or reordering a column means renumbering every bind call
        // below.
        return "INSERT OR ABORT INTO `pos_cash_movement` (`movementId`,`storeCode`,`deviceId`,`stationNumber`,`staffId`,`staffName`,`type`,`amount`,`reason`,`currencyCode`,`occurredAt`,`accountingDate`,`syncStatus`,`attemptCount`,`nextAttemptAt`,`lastErrorCode`,`uploadedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CashMovementEntity value) {
        if (value.movementId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.movementId);
        }
        if (value.storeCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.storeCode);
        }
        if (value.deviceId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceId);
        }
        if (value.stationNumber == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.stationNumber);
        }
        if (value.staffId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.staffId);
        }
        if (value.staffName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.staffName);
        }
        if (value.type == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.type);
        }
        if (value.amount == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.amount);
        }
        if (value.reason == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.reason);
        }
        if (value.currencyCode == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.currencyCode);
        }
        if (value.occurredAt == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.occurredAt);
        }
        if (value.accountingDate == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.accountingDate);
        }
        if (value.syncStatus == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.syncStatus);
        }
        // attemptCount and nextAttemptAt are bound directly with no null branch, so every inserted
        // row gets concrete numbers here. due compares nextAttemptAt against now, so a row
        // inserted with nextAttemptAt 0 is returned by the first due call with a non-negative now
        // for its store.
        stmt.bindLong(14, value.attemptCount);
        stmt.bindLong(15, value.nextAttemptAt);
        if (value.lastErrorCode == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.lastErrorCode);
        }
        // uploadedAt is the only boxed number. Null is stored as NULL, and the readers map NULL
        // back to null rather than 0.
        if (value.uploadedAt == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.uploadedAt);
        }
      }
    };
    // Sets nextAttemptAt to 0 for pending rows in every store at once. Rows with any other
    // syncStatus are left alone, and the WHERE clause takes no parameters, so nothing needs to be
    // bound before it runs.
    this.__preparedStmtOfMakePendingDueNow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pos_cash_movement SET nextAttemptAt = 0 WHERE syncStatus = 'PENDING'";
        return _query;
      }
    };
    // attemptCount is incremented inside SQL, so the caller passes no count and the new value
    // never depends on a stale copy read earlier. The syncStatus = 'PENDING' guard means a row
    // that has already left PENDING is not changed again; such a call updates zero rows and raises
    // no error.
    this.__preparedStmtOfRecordResult = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pos_cash_movement SET syncStatus = ?, attemptCount = attemptCount + 1, nextAttemptAt = ?, lastErrorCode = ?, uploadedAt = ? WHERE movementId = ? AND syncStatus = 'PENDING'";
        return _query;
      }
    };
  }

  // Inserts one row inside its own transaction, so a failed insert leaves nothing behind.
  @Override
  public void insert(final CashMovementEntity row) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and the endTransaction in finally
      // rolls the work back before the exception propagates to the caller.
      __insertionAdapterOfCashMovementEntity.insert(row);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Gives every pending row an immediate retry slot. Calling it twice in a row has the same effect
  // as calling it once.
  @Override
  public void makePendingDueNow() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins. It is released in finally only
    // after endTransaction, so it returns to the shared slot even when the update fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMakePendingDueNow.acquire();
    __db.beginTransaction();
    try {
      // The number of affected rows is discarded, so the caller cannot tell whether any row was
      // pending.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMakePendingDueNow.release(_stmt);
    }
  }

  // Records one upload attempt for one row: new status, next retry time, error code and upload
  // time, plus one added to attemptCount. For example, a pending row with attemptCount 2 ends at
  // 3. Passing a status other than 'PENDING' takes the row out of the queue for good, since later
  // calls only match PENDING rows.
  @Override
  public void recordResult(final String movementId, final String syncStatus, final long nextAttemptAt,
      final String lastErrorCode, final Long uploadedAt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRecordResult.acquire();
    // Placeholders are bound in the order they appear in the SQL: status, retry time, error and
    // upload time fill the SET clause, and movementId goes last for the WHERE clause.
    if (syncStatus == null) {
      // A null status is stored as NULL. NULL never equals 'PENDING', so the row then drops out of
      // pending and due, and later recordResult calls no longer match it.
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, syncStatus);
    }
    _stmt.bindLong(2, nextAttemptAt);
    if (lastErrorCode == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, lastErrorCode);
    }
    // A null uploadedAt overwrites any earlier upload time with NULL; it does not keep the old
    // value.
    if (uploadedAt == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindLong(4, uploadedAt);
    }
    // A null movementId is bound as NULL, and movementId = NULL is never true in SQL, so the
    // update matches no row.
    if (movementId == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindString(5, movementId);
    }
    // Binding happens before the transaction opens. The update and commit then run as one unit,
    // and the statement is released whatever the outcome.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRecordResult.release(_stmt);
    }
  }

  // Report query for one store over a date window. It returns rows in occurredAt order, with
  // movementId breaking ties, so repeated runs list equal timestamps in a stable order.
  @Override
  public List<CashMovementEntity> reportMovements(final String storeCode, final String startDate,
      final String endDate, final boolean accountingDate) {
    // Filters by accounting date (inclusive) when accountingDate is set, otherwise by occurrence time (end exclusive).
    final String _sql = "SELECT * FROM pos_cash_movement WHERE storeCode = ? AND ((? = 1 AND accountingDate >= ? AND accountingDate <= ?) OR (? = 0 AND julianday(occurredAt) >= julianday(?) AND julianday(occurredAt) < julianday(?))) ORDER BY occurredAt, movementId";
    // Seven placeholders are needed because the mode flag and both bounds each appear twice in the
    // SQL, once per branch of the OR. The pooled query object is released in finally after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    // A null storeCode binds NULL; storeCode = NULL never matches, so the result is an empty list,
    // not every store.
    if (storeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storeCode);
    }
    _argIndex = 2;
    // The flag is bound as 1 or 0 at both positions 2 and 5, so exactly one OR branch can be true.
    // With accountingDate true, ? = 1 holds and ? = 0 fails, which leaves only the accountingDate
    // range in force.
    _statement.bindLong(_argIndex, accountingDate ? 1L : 0L);
    _argIndex = 3;
    // The same startDate and endDate are bound again at positions 6 and 7 for the occurredAt
    // branch. Every position must be filled even when its branch is switched off. A null bound
    // turns its comparison into NULL, which excludes every row.
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 4;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    _argIndex = 5;
    _statement.bindLong(_argIndex, accountingDate ? 1L : 0L);
    _argIndex = 6;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 7;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the read without copying the cursor and without a cancellation signal, so the cursor
    // stays tied to the database until it is closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // SELECT * does not matter. A column missing from the table makes getColumnIndexOrThrow
      // throw before any row is read.
      final int _cursorIndexOfMovementId = CursorUtil.getColumnIndexOrThrow(_cursor, "movementId");
      final int _cursorIndexOfStoreCode = CursorUtil.getColumnIndexOrThrow(_cursor, "storeCode");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "stationNumber");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staffId");
      final int _cursorIndexOfStaffName = CursorUtil.getColumnIndexOrThrow(_cursor, "staffName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
      final int _cursorIndexOfOccurredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "occurredAt");
      final int _cursorIndexOfAccountingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "accountingDate");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
      final int _cursorIndexOfNextAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAt");
      final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
      final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedAt");
      // The list is presized to the cursor's row count, so it does not grow while rows are
      // appended.
      final List<CashMovementEntity> _result = new ArrayList<CashMovementEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CashMovementEntity _item;
        _item = new CashMovementEntity();
        // Each nullable column is checked with isNull first, so a stored NULL comes back as null
        // instead of being converted by the cursor getters.
        if (_cursor.isNull(_cursorIndexOfMovementId)) {
          _item.movementId = null;
        } else {
          _item.movementId = _cursor.getString(_cursorIndexOfMovementId);
        }
        if (_cursor.isNull(_cursorIndexOfStoreCode)) {
          _item.storeCode = null;
        } else {
          _item.storeCode = _cursor.getString(_cursorIndexOfStoreCode);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _item.deviceId = null;
        } else {
          _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStationNumber)) {
          _item.stationNumber = null;
        } else {
          _item.stationNumber = _cursor.getString(_cursorIndexOfStationNumber);
        }
        if (_cursor.isNull(_cursorIndexOfStaffId)) {
          _item.staffId = null;
        } else {
          _item.staffId = _cursor.getString(_cursorIndexOfStaffId);
        }
        if (_cursor.isNull(_cursorIndexOfStaffName)) {
          _item.staffName = null;
        } else {
          _item.staffName = _cursor.getString(_cursorIndexOfStaffName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfReason)) {
          _item.reason = null;
        } else {
          _item.reason = _cursor.getString(_cursorIndexOfReason);
        }
        if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
          _item.currencyCode = null;
        } else {
          _item.currencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
        }
        if (_cursor.isNull(_cursorIndexOfOccurredAt)) {
          _item.occurredAt = null;
        } else {
          _item.occurredAt = _cursor.getString(_cursorIndexOfOccurredAt);
        }
        if (_cursor.isNull(_cursorIndexOfAccountingDate)) {
          _item.accountingDate = null;
        } else {
          _item.accountingDate = _cursor.getString(_cursorIndexOfAccountingDate);
        }
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _item.syncStatus = null;
        } else {
          _item.syncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
        }
        // attemptCount and nextAttemptAt are read without a null check, matching the insert path,
        // which always binds numbers for them.
        _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _item.nextAttemptAt = _cursor.getLong(_cursorIndexOfNextAttemptAt);
        if (_cursor.isNull(_cursorIndexOfLastErrorCode)) {
          _item.lastErrorCode = null;
        } else {
          _item.lastErrorCode = _cursor.getString(_cursorIndexOfLastErrorCode);
        }
        // uploadedAt keeps its null check because the entity field is boxed; getLong is used only
        // when a value is present.
        if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
          _item.uploadedAt = null;
        } else {
          _item.uploadedAt = _cursor.getLong(_cursorIndexOfUploadedAt);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object returned to Room's pool in finally, so an
      // exception while mapping a row leaks neither.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a single row by movementId and returns null when no row matches or when movementId is
  // null.
  @Override
  public CashMovementEntity get(final String movementId) {
    final String _sql = "SELECT * FROM pos_cash_movement WHERE movementId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (movementId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, movementId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMovementId = CursorUtil.getColumnIndexOrThrow(_cursor, "movementId");
      final int _cursorIndexOfStoreCode = CursorUtil.getColumnIndexOrThrow(_cursor, "storeCode");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "stationNumber");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staffId");
      final int _cursorIndexOfStaffName = CursorUtil.getColumnIndexOrThrow(_cursor, "staffName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
      final int _cursorIndexOfOccurredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "occurredAt");
      final int _cursorIndexOfAccountingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "accountingDate");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
      final int _cursorIndexOfNextAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAt");
      final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
      final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedAt");
      final CashMovementEntity _result;
      // Only the first row is mapped. moveToFirst returning false, on an empty result, leads to
      // the null result below rather than an exception.
      if (_cursor.moveToFirst()) {
        _result = new CashMovementEntity();
        if (_cursor.isNull(_cursorIndexOfMovementId)) {
          _result.movementId = null;
        } else {
          _result.movementId = _cursor.getString(_cursorIndexOfMovementId);
        }
        if (_cursor.isNull(_cursorIndexOfStoreCode)) {
          _result.storeCode = null;
        } else {
          _result.storeCode = _cursor.getString(_cursorIndexOfStoreCode);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.deviceId = null;
        } else {
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStationNumber)) {
          _result.stationNumber = null;
        } else {
          _result.stationNumber = _cursor.getString(_cursorIndexOfStationNumber);
        }
        if (_cursor.isNull(_cursorIndexOfStaffId)) {
          _result.staffId = null;
        } else {
          _result.staffId = _cursor.getString(_cursorIndexOfStaffId);
        }
        if (_cursor.isNull(_cursorIndexOfStaffName)) {
          _result.staffName = null;
        } else {
          _result.staffName = _cursor.getString(_cursorIndexOfStaffName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.type = null;
        } else {
          _result.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _result.amount = null;
        } else {
          _result.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfReason)) {
          _result.reason = null;
        } else {
          _result.reason = _cursor.getString(_cursorIndexOfReason);
        }
        if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
          _result.currencyCode = null;
        } else {
          _result.currencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
        }
        if (_cursor.isNull(_cursorIndexOfOccurredAt)) {
          _result.occurredAt = null;
        } else {
          _result.occurredAt = _cursor.getString(_cursorIndexOfOccurredAt);
        }
        if (_cursor.isNull(_cursorIndexOfAccountingDate)) {
          _result.accountingDate = null;
        } else {
          _result.accountingDate = _cursor.getString(_cursorIndexOfAccountingDate);
        }
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _result.syncStatus = null;
        } else {
          _result.syncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
        }
        _result.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _result.nextAttemptAt = _cursor.getLong(_cursorIndexOfNextAttemptAt);
        if (_cursor.isNull(_cursorIndexOfLastErrorCode)) {
          _result.lastErrorCode = null;
        } else {
          _result.lastErrorCode = _cursor.getString(_cursorIndexOfLastErrorCode);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
          _result.uploadedAt = null;
        } else {
          _result.uploadedAt = _cursor.getLong(_cursorIndexOfUploadedAt);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Latest movements for one store, newest first and capped at 100. With 150 stored rows, the 100
  // with the greatest occurredAt come back. Unlike reportMovements, ordering compares occurredAt
  // as stored text rather than through julianday.
  @Override
  public List<CashMovementEntity> recent(final String storeCode) {
    // movementId DESC breaks ties between equal occurredAt values, so the row cut off at position
    // 100 is chosen deterministically.
    final String _sql = "SELECT * FROM pos_cash_movement WHERE storeCode = ? ORDER BY occurredAt DESC, movementId DESC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null storeCode matches no rows and yields an empty list.
    if (storeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storeCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMovementId = CursorUtil.getColumnIndexOrThrow(_cursor, "movementId");
      final int _cursorIndexOfStoreCode = CursorUtil.getColumnIndexOrThrow(_cursor, "storeCode");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "stationNumber");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staffId");
      final int _cursorIndexOfStaffName = CursorUtil.getColumnIndexOrThrow(_cursor, "staffName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
      final int _cursorIndexOfOccurredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "occurredAt");
      final int _cursorIndexOfAccountingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "accountingDate");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
      final int _cursorIndexOfNextAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAt");
      final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
      final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedAt");
      final List<CashMovementEntity> _result = new ArrayList<CashMovementEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CashMovementEntity _item;
        _item = new CashMovementEntity();
        if (_cursor.isNull(_cursorIndexOfMovementId)) {
          _item.movementId = null;
        } else {
          _item.movementId = _cursor.getString(_cursorIndexOfMovementId);
        }
        if (_cursor.isNull(_cursorIndexOfStoreCode)) {
          _item.storeCode = null;
        } else {
          _item.storeCode = _cursor.getString(_cursorIndexOfStoreCode);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _item.deviceId = null;
        } else {
          _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStationNumber)) {
          _item.stationNumber = null;
        } else {
          _item.stationNumber = _cursor.getString(_cursorIndexOfStationNumber);
        }
        if (_cursor.isNull(_cursorIndexOfStaffId)) {
          _item.staffId = null;
        } else {
          _item.staffId = _cursor.getString(_cursorIndexOfStaffId);
        }
        if (_cursor.isNull(_cursorIndexOfStaffName)) {
          _item.staffName = null;
        } else {
          _item.staffName = _cursor.getString(_cursorIndexOfStaffName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfReason)) {
          _item.reason = null;
        } else {
          _item.reason = _cursor.getString(_cursorIndexOfReason);
        }
        if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
          _item.currencyCode = null;
        } else {
          _item.currencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
        }
        if (_cursor.isNull(_cursorIndexOfOccurredAt)) {
          _item.occurredAt = null;
        } else {
          _item.occurredAt = _cursor.getString(_cursorIndexOfOccurredAt);
        }
        if (_cursor.isNull(_cursorIndexOfAccountingDate)) {
          _item.accountingDate = null;
        } else {
          _item.accountingDate = _cursor.getString(_cursorIndexOfAccountingDate);
        }
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _item.syncStatus = null;
        } else {
          _item.syncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
        }
        _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _item.nextAttemptAt = _cursor.getLong(_cursorIndexOfNextAttemptAt);
        if (_cursor.isNull(_cursorIndexOfLastErrorCode)) {
          _item.lastErrorCode = null;
        } else {
          _item.lastErrorCode = _cursor.getString(_cursorIndexOfLastErrorCode);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
          _item.uploadedAt = null;
        } else {
          _item.uploadedAt = _cursor.getLong(_cursorIndexOfUploadedAt);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists pending rows from every store, oldest first and at most 100. It ignores nextAttemptAt,
  // so rows still waiting for their retry time are included, unlike due.
  @Override
  public List<CashMovementEntity> pending() {
    final String _sql = "SELECT * FROM pos_cash_movement WHERE syncStatus = 'PENDING' ORDER BY occurredAt, movementId LIMIT 100";
    // No placeholders, so the query object is acquired with zero arguments and nothing is bound
    // before running it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMovementId = CursorUtil.getColumnIndexOrThrow(_cursor, "movementId");
      final int _cursorIndexOfStoreCode = CursorUtil.getColumnIndexOrThrow(_cursor, "storeCode");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "stationNumber");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staffId");
      final int _cursorIndexOfStaffName = CursorUtil.getColumnIndexOrThrow(_cursor, "staffName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
      final int _cursorIndexOfOccurredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "occurredAt");
      final int _cursorIndexOfAccountingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "accountingDate");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
      final int _cursorIndexOfNextAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAt");
      final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
      final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedAt");
      final List<CashMovementEntity> _result = new ArrayList<CashMovementEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CashMovementEntity _item;
        _item = new CashMovementEntity();
        if (_cursor.isNull(_cursorIndexOfMovementId)) {
          _item.movementId = null;
        } else {
          _item.movementId = _cursor.getString(_cursorIndexOfMovementId);
        }
        if (_cursor.isNull(_cursorIndexOfStoreCode)) {
          _item.storeCode = null;
        } else {
          _item.storeCode = _cursor.getString(_cursorIndexOfStoreCode);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _item.deviceId = null;
        } else {
          _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStationNumber)) {
          _item.stationNumber = null;
        } else {
          _item.stationNumber = _cursor.getString(_cursorIndexOfStationNumber);
        }
        if (_cursor.isNull(_cursorIndexOfStaffId)) {
          _item.staffId = null;
        } else {
          _item.staffId = _cursor.getString(_cursorIndexOfStaffId);
        }
        if (_cursor.isNull(_cursorIndexOfStaffName)) {
          _item.staffName = null;
        } else {
          _item.staffName = _cursor.getString(_cursorIndexOfStaffName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfReason)) {
          _item.reason = null;
        } else {
          _item.reason = _cursor.getString(_cursorIndexOfReason);
        }
        if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
          _item.currencyCode = null;
        } else {
          _item.currencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
        }
        if (_cursor.isNull(_cursorIndexOfOccurredAt)) {
          _item.occurredAt = null;
        } else {
          _item.occurredAt = _cursor.getString(_cursorIndexOfOccurredAt);
        }
        if (_cursor.isNull(_cursorIndexOfAccountingDate)) {
          _item.accountingDate = null;
        } else {
          _item.accountingDate = _cursor.getString(_cursorIndexOfAccountingDate);
        }
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _item.syncStatus = null;
        } else {
          _item.syncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
        }
        _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _item.nextAttemptAt = _cursor.getLong(_cursorIndexOfNextAttemptAt);
        if (_cursor.isNull(_cursorIndexOfLastErrorCode)) {
          _item.lastErrorCode = null;
        } else {
          _item.lastErrorCode = _cursor.getString(_cursorIndexOfLastErrorCode);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
          _item.uploadedAt = null;
        } else {
          _item.uploadedAt = _cursor.getLong(_cursorIndexOfUploadedAt);
        }
        // Items keep the SQL order, so callers get the oldest pending movement first.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Upload batch for one store: pending rows whose retry time has arrived, oldest first, at most
  // 20 per call. With now = 1000, rows with nextAttemptAt 0 and 1000 are returned and a row at
  // 1001 is not, because the comparison is inclusive.
  @Override
  public List<CashMovementEntity> due(final String storeCode, final long now) {
    // LIMIT 20 bounds each batch. A caller that wants the whole backlog has to call due again
    // after recordResult has moved the handled rows out of PENDING or pushed their nextAttemptAt
    // past now.
    final String _sql = "SELECT * FROM pos_cash_movement WHERE storeCode = ? AND syncStatus = 'PENDING' AND nextAttemptAt <= ? ORDER BY occurredAt, movementId LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (storeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storeCode);
    }
    _argIndex = 2;
    // now is compared directly with the stored nextAttemptAt, so it must use the same unit and
    // origin as the values written by insert and recordResult.
    _statement.bindLong(_argIndex, now);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMovementId = CursorUtil.getColumnIndexOrThrow(_cursor, "movementId");
      final int _cursorIndexOfStoreCode = CursorUtil.getColumnIndexOrThrow(_cursor, "storeCode");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "stationNumber");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staffId");
      final int _cursorIndexOfStaffName = CursorUtil.getColumnIndexOrThrow(_cursor, "staffName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
      final int _cursorIndexOfOccurredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "occurredAt");
      final int _cursorIndexOfAccountingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "accountingDate");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
      final int _cursorIndexOfNextAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAt");
      final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
      final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedAt");
      final List<CashMovementEntity> _result = new ArrayList<CashMovementEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CashMovementEntity _item;
        _item = new CashMovementEntity();
        if (_cursor.isNull(_cursorIndexOfMovementId)) {
          _item.movementId = null;
        } else {
          _item.movementId = _cursor.getString(_cursorIndexOfMovementId);
        }
        if (_cursor.isNull(_cursorIndexOfStoreCode)) {
          _item.storeCode = null;
        } else {
          _item.storeCode = _cursor.getString(_cursorIndexOfStoreCode);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _item.deviceId = null;
        } else {
          _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStationNumber)) {
          _item.stationNumber = null;
        } else {
          _item.stationNumber = _cursor.getString(_cursorIndexOfStationNumber);
        }
        if (_cursor.isNull(_cursorIndexOfStaffId)) {
          _item.staffId = null;
        } else {
          _item.staffId = _cursor.getString(_cursorIndexOfStaffId);
        }
        if (_cursor.isNull(_cursorIndexOfStaffName)) {
          _item.staffName = null;
        } else {
          _item.staffName = _cursor.getString(_cursorIndexOfStaffName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfReason)) {
          _item.reason = null;
        } else {
          _item.reason = _cursor.getString(_cursorIndexOfReason);
        }
        if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
          _item.currencyCode = null;
        } else {
          _item.currencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
        }
        if (_cursor.isNull(_cursorIndexOfOccurredAt)) {
          _item.occurredAt = null;
        } else {
          _item.occurredAt = _cursor.getString(_cursorIndexOfOccurredAt);
        }
        if (_cursor.isNull(_cursorIndexOfAccountingDate)) {
          _item.accountingDate = null;
        } else {
          _item.accountingDate = _cursor.getString(_cursorIndexOfAccountingDate);
        }
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _item.syncStatus = null;
        } else {
          _item.syncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
        }
        _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _item.nextAttemptAt = _cursor.getLong(_cursorIndexOfNextAttemptAt);
        if (_cursor.isNull(_cursorIndexOfLastErrorCode)) {
          _item.lastErrorCode = null;
        } else {
          _item.lastErrorCode = _cursor.getString(_cursorIndexOfLastErrorCode);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
          _item.uploadedAt = null;
        } else {
          _item.uploadedAt = _cursor.getLong(_cursorIndexOfUploadedAt);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps straight to a String, int, long or Long, so
  // this DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
