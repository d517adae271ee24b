/*
 * Data access for the pos_sold_out table: it stores, removes, lists and tests (entityType,
 * entityId) pairs. Writes use a prebuilt insertion adapter or a shared delete statement, and each
 * write runs inside its own database transaction. Reads acquire a pooled RoomSQLiteQuery, bind
 * arguments and walk a cursor, then close the cursor and release the query in finally. Every
 * method except getRequiredConverters first asserts that it is not running inside a suspending
 * transaction.
 */
package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.annotation.NonNull;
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
public final class SoldOutDao_Impl implements SoldOutDao {
  // Database that every statement and transaction in this class runs against.
  private final RoomDatabase __db;

  // Builds and binds the upsert statement once, and insert reuses it.
  private final EntityInsertionAdapter<SoldOutEntity> __insertionAdapterOfSoldOutEntity;

  // Pooled delete statement; delete acquires it on each call and must release it so the next call
  // can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public SoldOutDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSoldOutEntity = new EntityInsertionAdapter<SoldOutEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a second insert for the same (entityType, entityId) key overwrite the
        // earlier row, for example with a new updatedAt and staff, instead of failing on the
        // primary key.
        return "INSERT OR REPLACE INTO `pos_sold_out` (`entityType`,`entityId`,`updatedAt`,`updatedByStaffId`,`updatedByStaffName`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SoldOutEntity entity) {
        // String fields are bound as SQL NULL when null, even though the entity marks them
        // non-null; positions 1 to 5 must match the column order in the query above.
        if (entity.entityType == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.entityType);
        }
        // Long fields cannot be null, so they are bound directly.
        statement.bindLong(2, entity.entityId);
        if (entity.updatedAt == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.updatedAt);
        }
        statement.bindLong(4, entity.updatedByStaffId);
        if (entity.updatedByStaffName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.updatedByStaffName);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Both key columns are matched, so at most one row is removed.
        final String _query = "DELETE FROM pos_sold_out WHERE entityType = ? AND entityId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SoldOutEntity entry) {
    // Throws if called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Wrapping the insert means endTransaction commits only after setTransactionSuccessful; if
    // insert throws, that call is skipped and the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSoldOutEntity.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final String entityType, final long entityId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null type binds NULL, and because NULL = NULL is not true in SQL, nothing is deleted.
    if (entityType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, entityType);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, entityId);
    __db.beginTransaction();
    try {
      // Number of rows removed: 0 when the pair was absent, otherwise 1 because the pair is the
      // primary key.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing after the transaction ends returns the shared statement for the next delete
      // call.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<SoldOutEntity> getEntries() {
    // Rows come back grouped by type, then in ascending id within each type.
    final String _sql = "SELECT * FROM pos_sold_out ORDER BY entityType, entityId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfUpdatedByStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByStaffId");
      final int _cursorIndexOfUpdatedByStaffName = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByStaffName");
      // Sized from the cursor's row count so the list does not grow while it fills.
      final List<SoldOutEntity> _result = new ArrayList<SoldOutEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SoldOutEntity _item;
        _item = new SoldOutEntity();
        if (_cursor.isNull(_cursorIndexOfEntityType)) {
          _item.entityType = null;
        } else {
          _item.entityType = _cursor.getString(_cursorIndexOfEntityType);
        }
        _item.entityId = _cursor.getLong(_cursorIndexOfEntityId);
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _item.updatedAt = null;
        } else {
          _item.updatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedByStaffId = _cursor.getLong(_cursorIndexOfUpdatedByStaffId);
        if (_cursor.isNull(_cursorIndexOfUpdatedByStaffName)) {
          _item.updatedByStaffName = null;
        } else {
          _item.updatedByStaffName = _cursor.getString(_cursorIndexOfUpdatedByStaffName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query still run when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> getIds(final String entityType) {
    final String _sql = "SELECT entityId FROM pos_sold_out WHERE entityType = ? ORDER BY entityId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL here matches no rows, so a null type returns an empty list.
    if (entityType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entityType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item;
        // Reads the only selected column; a NULL value would become a null element.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean contains(final String entityType, final long entityId) {
    // The comparison yields one row holding 1 or 0, for example 1 when the pair exists.
    final String _sql = "SELECT COUNT(*) > 0 FROM pos_sold_out WHERE entityType = ? AND entityId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (entityType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entityType);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, entityId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // If no row comes back, the answer falls back to false.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
