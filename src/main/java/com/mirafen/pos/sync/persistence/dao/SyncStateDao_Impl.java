/*
 * Stores and reads sync bookkeeping in five tables of a Room database: sync runs, the task rows of
 * each run, per-module state, per-device sync state and per-device module versions. Writes go
 * through adapters and statements built once in the constructor. These are an insert-or-ignore
 * adapter for device state, upsert adapters that try a plain INSERT and fall back to an UPDATE
 * keyed on each table's key columns, and two reusable DELETE statements. Every write method wraps
 * its work in a transaction that commits only when the body returns normally. Every read binds its
 * arguments to a pooled query, copies each cursor row column by column into a new entity, and
 * closes the cursor and releases the query in a finally block. The one RoomDatabase handle passed
 * to the constructor is the state that all of these share.
 */
package com.mirafen.pos.sync.persistence.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceModuleVersionEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceSyncStateEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncModuleStateEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncRunEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncTaskStateEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements SyncStateDao against a single RoomDatabase. Every adapter, statement and query below
 * is tied to that database, so all methods read and write the same tables and can join the same
 * transaction when they are nested. The statements take their values only from method arguments or
 * entity fields, bound by position, so no SQL text is ever built from caller data.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncStateDao_Impl implements SyncStateDao {
  // The database every adapter, shared statement and pooled query is bound to; transactions opened
  // on it by the write methods also cover the statements the adapters run.
  private final RoomDatabase __db;

  // Writes device_sync_state rows with INSERT OR IGNORE, so a row whose key already exists is left
  // unchanged instead of being overwritten or raising an error; insertDeviceSyncStatesIfMissing is
  // the only method that uses it.
  private final EntityInsertionAdapter<DeviceSyncStateEntity> __insertionAdapterOfDeviceSyncStateEntity;

  // Reusable compiled DELETE of one device's module-version rows. Each use must acquire it, bind
  // the device id, execute and release it, so the compiled statement can be handed to the next
  // caller.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDeviceModuleVersions;

  // Reusable compiled DELETE of the sync runs that match both a sync type and a device id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSyncRuns;

  // Upserts sync_run rows. It runs the plain INSERT first, and when that fails on a unique-key
  // conflict it runs the UPDATE matched on runId instead, so a new runId adds a row and a known
  // one has all of its columns rewritten.
  private final EntityUpsertionAdapter<SyncRunEntity> __upsertionAdapterOfSyncRunEntity;

  // Same insert-then-update scheme for sync_task_state, whose UPDATE matches rows by the pair
  // runId and taskKey, so one taskKey can appear under several runs.
  private final EntityUpsertionAdapter<SyncTaskStateEntity> __upsertionAdapterOfSyncTaskStateEntity;

  // Insert-then-update for sync_module_state; the UPDATE matches on dataModule alone, so the state
  // of a module is not split by run.
  private final EntityUpsertionAdapter<SyncModuleStateEntity> __upsertionAdapterOfSyncModuleStateEntity;

  // Upsert for device_sync_state keyed on deviceId; unlike the insert-or-ignore adapter above,
  // this one overwrites every column of an existing row, nulls included.
  private final EntityUpsertionAdapter<DeviceSyncStateEntity> __upsertionAdapterOfDeviceSyncStateEntity;

  // Upsert for device_module_version, whose UPDATE matches on the pair deviceId and dataModule.
  private final EntityUpsertionAdapter<DeviceModuleVersionEntity> __upsertionAdapterOfDeviceModuleVersionEntity;

  // Builds every adapter and statement up front; each compiles its SQL only when first used, so
  // creating this object does no database work and never touches the tables.
  public SyncStateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceSyncStateEntity = new EntityInsertionAdapter<DeviceSyncStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Seven placeholders in column order. The bind method below must fill indices 1 to 7 in
        // exactly this order, because a shifted index would store a value in the wrong column
        // without any error.
        return "INSERT OR IGNORE INTO `device_sync_state` (`deviceId`,`activeSyncRunId`,`syncStatus`,`initialSyncComplete`,`lastSyncAttemptAt`,`lastSyncCompletedAt`,`lastSyncError`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeviceSyncStateEntity entity) {
        // Each nullable field goes through bindNull when it is null, because the platform
        // statement rejects a null passed to bindString; the same null check guards every column
        // that follows.
        if (entity.deviceId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.deviceId);
        }
        if (entity.activeSyncRunId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.activeSyncRunId);
        }
        if (entity.syncStatus == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.syncStatus);
        }
        // The Boolean flag is stored as an integer: true becomes 1, false becomes 0, and null
        // stays NULL, so a flag that was never set can still be told apart from false when it is
        // read back.
        final Integer _tmp;
        if (entity.initialSyncComplete == null) {
          _tmp = null;
        } else {
          _tmp = entity.initialSyncComplete ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        // The two timestamps and the error text are bound as plain strings, so the database later
        // compares and sorts them as text, not as numbers or dates.
        if (entity.lastSyncAttemptAt == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.lastSyncAttemptAt);
        }
        if (entity.lastSyncCompletedAt == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.lastSyncCompletedAt);
        }
        if (entity.lastSyncError == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.lastSyncError);
        }
      }
    };
    // DELETE with a single placeholder, compiled once and reused. If it is already in use when
    // another caller acquires it, that caller gets a separate statement rather than sharing the
    // one being bound.
    this.__preparedStmtOfDeleteDeviceModuleVersions = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM device_module_version WHERE deviceId = ?";
        return _query;
      }
    };
    // Both placeholders must match for a run to be removed, so runs of the same type that belong
    // to other devices stay in the table.
    this.__preparedStmtOfDeleteSyncRuns = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM sync_run WHERE syncType = ? AND deviceId = ?";
        return _query;
      }
    };
    // The first adapter is the INSERT attempt and the second the UPDATE fallback; the upsertion
    // adapter switches to the second only when the first fails on a unique constraint, and
    // rethrows any other error.
    this.__upsertionAdapterOfSyncRunEntity = new EntityUpsertionAdapter<SyncRunEntity>(new EntityInsertionAdapter<SyncRunEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain INSERT with no conflict clause, so a duplicate key raises the constraint error
        // that makes the upsertion adapter fall back to the UPDATE below.
        return "INSERT INTO `sync_run` (`runId`,`syncType`,`status`,`deviceId`,`startedAt`,`completedAt`,`totalTasks`,`completedTasks`,`errorMessage`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncRunEntity entity) {
        // runId fills index 1 and is bound again at the end of the UPDATE binder; the two binders
        // must list the columns in the same order as their SQL text.
        if (entity.runId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.runId);
        }
        if (entity.syncType == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.syncType);
        }
        if (entity.status == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.status);
        }
        if (entity.deviceId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.deviceId);
        }
        if (entity.startedAt == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.startedAt);
        }
        if (entity.completedAt == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.completedAt);
        }
        // The task counters are boxed Integers. A null counter is stored as NULL, not as 0, and a
        // value that is present is widened to a long by bindLong.
        if (entity.totalTasks == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.totalTasks);
        }
        if (entity.completedTasks == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.completedTasks);
        }
        if (entity.errorMessage == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.errorMessage);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SyncRunEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The key column is set to its own value and also matched in the WHERE clause, so the
        // UPDATE binds ten values: nine for SET and runId once more for WHERE.
        return "UPDATE `sync_run` SET `runId` = ?,`syncType` = ?,`status` = ?,`deviceId` = ?,`startedAt` = ?,`completedAt` = ?,`totalTasks` = ?,`completedTasks` = ?,`errorMessage` = ? WHERE `runId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncRunEntity entity) {
        if (entity.runId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.runId);
        }
        if (entity.syncType == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.syncType);
        }
        if (entity.status == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.status);
        }
        if (entity.deviceId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.deviceId);
        }
        if (entity.startedAt == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.startedAt);
        }
        if (entity.completedAt == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.completedAt);
        }
        if (entity.totalTasks == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.totalTasks);
        }
        if (entity.completedTasks == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.completedTasks);
        }
        if (entity.errorMessage == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.errorMessage);
        }
        // This trailing bind feeds the WHERE clause; when runId is null the comparison is with
        // NULL, which is never true, so no row is updated.
        if (entity.runId == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.runId);
        }
      }
    });
    // Upsert for task rows. A task is identified by its runId together with its taskKey, so the
    // same taskKey under two runs gives two separate rows.
    this.__upsertionAdapterOfSyncTaskStateEntity = new EntityUpsertionAdapter<SyncTaskStateEntity>(new EntityInsertionAdapter<SyncTaskStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Ten columns in this order: displayOrder, attemptCount and recordCount are bound as
        // integers, and the other seven as text.
        return "INSERT INTO `sync_task_state` (`runId`,`taskKey`,`displayOrder`,`status`,`attemptCount`,`startedAt`,`completedAt`,`sourceStamp`,`recordCount`,`errorMessage`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncTaskStateEntity entity) {
        if (entity.runId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.runId);
        }
        if (entity.taskKey == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.taskKey);
        }
        // displayOrder is the key that getTasks sorts by, so a task stored with a null order sorts
        // ahead of every numbered task when the list is read.
        if (entity.displayOrder == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.displayOrder);
        }
        if (entity.status == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.status);
        }
        if (entity.attemptCount == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.attemptCount);
        }
        if (entity.startedAt == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.startedAt);
        }
        if (entity.completedAt == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.completedAt);
        }
        // sourceStamp is kept per task as text; it has no counterpart in the run row, only in the
        // module and device-module tables under the name stamp.
        if (entity.sourceStamp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.sourceStamp);
        }
        if (entity.recordCount == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.recordCount);
        }
        if (entity.errorMessage == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.errorMessage);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SyncTaskStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Twelve placeholders: ten SET values, then runId and taskKey for the WHERE clause, so a
        // row changes only when both parts of its key match.
        return "UPDATE `sync_task_state` SET `runId` = ?,`taskKey` = ?,`displayOrder` = ?,`status` = ?,`attemptCount` = ?,`startedAt` = ?,`completedAt` = ?,`sourceStamp` = ?,`recordCount` = ?,`errorMessage` = ? WHERE `runId` = ? AND `taskKey` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncTaskStateEntity entity) {
        if (entity.runId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.runId);
        }
        if (entity.taskKey == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.taskKey);
        }
        if (entity.displayOrder == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.displayOrder);
        }
        if (entity.status == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.status);
        }
        if (entity.attemptCount == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.attemptCount);
        }
        if (entity.startedAt == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.startedAt);
        }
        if (entity.completedAt == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.completedAt);
        }
        if (entity.sourceStamp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.sourceStamp);
        }
        if (entity.recordCount == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.recordCount);
        }
        if (entity.errorMessage == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.errorMessage);
        }
        // These two trailing binds repeat the key fields for the WHERE clause; if either is null,
        // no row matches and the update changes nothing.
        if (entity.runId == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.runId);
        }
        if (entity.taskKey == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.taskKey);
        }
      }
    });
    // Upsert for module state. Because the UPDATE matches on dataModule alone, writing a module's
    // state replaces whatever an earlier run stored for that module, including its lastRunId.
    this.__upsertionAdapterOfSyncModuleStateEntity = new EntityUpsertionAdapter<SyncModuleStateEntity>(new EntityInsertionAdapter<SyncModuleStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `sync_module_state` (`dataModule`,`version`,`stamp`,`status`,`lastRunId`,`lastAttemptAt`,`lastCompletedAt`,`recordCount`,`lastError`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncModuleStateEntity entity) {
        if (entity.dataModule == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.dataModule);
        }
        // version is the only 64-bit column in this table; it is bound with bindLong here and read
        // back with getLong, while recordCount is read with getInt.
        if (entity.version == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.version);
        }
        if (entity.stamp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.stamp);
        }
        if (entity.status == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.status);
        }
        if (entity.lastRunId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.lastRunId);
        }
        if (entity.lastAttemptAt == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.lastAttemptAt);
        }
        if (entity.lastCompletedAt == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.lastCompletedAt);
        }
        if (entity.recordCount == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.recordCount);
        }
        if (entity.lastError == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.lastError);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SyncModuleStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Ten placeholders: nine SET values, then dataModule again to pick the row.
        return "UPDATE `sync_module_state` SET `dataModule` = ?,`version` = ?,`stamp` = ?,`status` = ?,`lastRunId` = ?,`lastAttemptAt` = ?,`lastCompletedAt` = ?,`recordCount` = ?,`lastError` = ? WHERE `dataModule` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncModuleStateEntity entity) {
        if (entity.dataModule == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.dataModule);
        }
        if (entity.version == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.version);
        }
        if (entity.stamp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.stamp);
        }
        if (entity.status == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.status);
        }
        if (entity.lastRunId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.lastRunId);
        }
        if (entity.lastAttemptAt == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.lastAttemptAt);
        }
        if (entity.lastCompletedAt == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.lastCompletedAt);
        }
        if (entity.recordCount == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.recordCount);
        }
        if (entity.lastError == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.lastError);
        }
        if (entity.dataModule == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.dataModule);
        }
      }
    });
    // Device state upsert. Its INSERT has no OR IGNORE clause, so an existing deviceId raises a
    // key conflict, and the adapter then runs the UPDATE and overwrites all seven columns.
    this.__upsertionAdapterOfDeviceSyncStateEntity = new EntityUpsertionAdapter<DeviceSyncStateEntity>(new EntityInsertionAdapter<DeviceSyncStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `device_sync_state` (`deviceId`,`activeSyncRunId`,`syncStatus`,`initialSyncComplete`,`lastSyncAttemptAt`,`lastSyncCompletedAt`,`lastSyncError`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeviceSyncStateEntity entity) {
        if (entity.deviceId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.deviceId);
        }
        if (entity.activeSyncRunId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.activeSyncRunId);
        }
        if (entity.syncStatus == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.syncStatus);
        }
        // Same mapping of the flag to 1, 0 or NULL as in the insert-or-ignore adapter. Both must
        // stay in step with getDeviceSyncState, which reads any nonzero value as true.
        final Integer _tmp;
        if (entity.initialSyncComplete == null) {
          _tmp = null;
        } else {
          _tmp = entity.initialSyncComplete ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        if (entity.lastSyncAttemptAt == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.lastSyncAttemptAt);
        }
        if (entity.lastSyncCompletedAt == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.lastSyncCompletedAt);
        }
        if (entity.lastSyncError == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.lastSyncError);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<DeviceSyncStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Eight placeholders: seven SET values, then deviceId for the WHERE clause.
        return "UPDATE `device_sync_state` SET `deviceId` = ?,`activeSyncRunId` = ?,`syncStatus` = ?,`initialSyncComplete` = ?,`lastSyncAttemptAt` = ?,`lastSyncCompletedAt` = ?,`lastSyncError` = ? WHERE `deviceId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeviceSyncStateEntity entity) {
        if (entity.deviceId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.deviceId);
        }
        if (entity.activeSyncRunId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.activeSyncRunId);
        }
        if (entity.syncStatus == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.syncStatus);
        }
        final Integer _tmp;
        if (entity.initialSyncComplete == null) {
          _tmp = null;
        } else {
          _tmp = entity.initialSyncComplete ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        if (entity.lastSyncAttemptAt == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.lastSyncAttemptAt);
        }
        if (entity.lastSyncCompletedAt == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.lastSyncCompletedAt);
        }
        if (entity.lastSyncError == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.lastSyncError);
        }
        // The repeated deviceId selects the row to overwrite; a null deviceId here matches no row,
        // so the update changes nothing.
        if (entity.deviceId == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.deviceId);
        }
      }
    });
    // Module versions are recorded per device. The UPDATE matches deviceId plus dataModule, so
    // writing the same pair again replaces that device's row for the module and leaves other
    // devices alone.
    this.__upsertionAdapterOfDeviceModuleVersionEntity = new EntityUpsertionAdapter<DeviceModuleVersionEntity>(new EntityInsertionAdapter<DeviceModuleVersionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Eight columns; version is the only integer, bound with bindLong, and every other field
        // is bound as text.
        return "INSERT INTO `device_module_version` (`deviceId`,`dataModule`,`syncRunId`,`version`,`stamp`,`syncStatus`,`lastAppliedAt`,`lastError`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeviceModuleVersionEntity entity) {
        if (entity.deviceId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.deviceId);
        }
        if (entity.dataModule == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.dataModule);
        }
        if (entity.syncRunId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.syncRunId);
        }
        if (entity.version == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.version);
        }
        if (entity.stamp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.stamp);
        }
        if (entity.syncStatus == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.syncStatus);
        }
        if (entity.lastAppliedAt == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.lastAppliedAt);
        }
        if (entity.lastError == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.lastError);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<DeviceModuleVersionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Ten placeholders: eight SET values, then deviceId and dataModule for the WHERE clause.
        return "UPDATE `device_module_version` SET `deviceId` = ?,`dataModule` = ?,`syncRunId` = ?,`version` = ?,`stamp` = ?,`syncStatus` = ?,`lastAppliedAt` = ?,`lastError` = ? WHERE `deviceId` = ? AND `dataModule` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeviceModuleVersionEntity entity) {
        if (entity.deviceId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.deviceId);
        }
        if (entity.dataModule == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.dataModule);
        }
        if (entity.syncRunId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.syncRunId);
        }
        if (entity.version == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.version);
        }
        if (entity.stamp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.stamp);
        }
        if (entity.syncStatus == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.syncStatus);
        }
        if (entity.lastAppliedAt == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.lastAppliedAt);
        }
        if (entity.lastError == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.lastError);
        }
        if (entity.deviceId == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.deviceId);
        }
        if (entity.dataModule == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.dataModule);
        }
      }
    });
  }

  // Adds device state rows only where none exists yet, and keeps the stored values of the rest.
  // Example: with device A already stored, passing rows for A and B inserts only B, and A keeps
  // its earlier status and timestamps.
  @Override
  public void insertDeviceSyncStatesIfMissing(final List<DeviceSyncStateEntity> rows) {
    // Throws if this thread is already inside a suspending (coroutine) transaction, since this
    // blocking method would open its own transaction on the calling thread.
    __db.assertNotSuspendingTransaction();
    // All rows go in through one transaction, so if one insert throws, the rows inserted before it
    // in the same call are rolled back too.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceSyncStateEntity.insert(rows);
      // Marking the transaction successful before endTransaction is what makes it commit. If the
      // insert throws, this step is skipped and endTransaction rolls the whole batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the default createRun body that SyncStateDao declares inside one transaction, so
  // everything that body writes commits together or, if it throws, is rolled back together.
  @Override
  public void createRun(final SyncRunEntity run, final List<SyncTaskStateEntity> tasks) {
    __db.beginTransaction();
    try {
      // Calls the interface's default body, not an override. Write methods of this DAO that it
      // calls open their own transactions, and Room nests those inside this one, so nothing
      // commits until this method marks success.
      SyncStateDao.super.createRun(run, tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes all module-version rows of one device. A null deviceId is bound as NULL, and since
  // deviceId = NULL is never true in SQL, such a call deletes nothing and does not fail.
  @Override
  public void deleteDeviceModuleVersions(final String deviceId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the try and released in the outer finally, so it
    // goes back for reuse even when the delete or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDeviceModuleVersions.acquire();
    int _argIndex = 1;
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is not used; deleting for a device that has no rows commits as
        // a no-op.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteDeviceModuleVersions.release(_stmt);
    }
  }

  // Deletes the runs of one sync type for one device and keeps runs of that type on other devices.
  // If either argument is null, that comparison is never true, so nothing is deleted.
  @Override
  public void deleteSyncRuns(final String syncType, final String deviceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSyncRuns.acquire();
    int _argIndex = 1;
    if (syncType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, syncType);
    }
    // The index is set for the second placeholder; the order syncType then deviceId must match the
    // order in the SQL text, or the delete would compare each value with the other column.
    _argIndex = 2;
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    try {
      __db.beginTransaction();
      try {
        // Runs inside its own transaction even though it is one statement, so it commits or rolls
        // back together with any outer transaction the caller has open.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released after the transaction has ended, on both the normal and the failing path, so the
      // next caller can reuse the compiled statement.
      __preparedStmtOfDeleteSyncRuns.release(_stmt);
    }
  }

  // Inserts a new run, or rewrites every column of the run with the same runId. The transaction
  // makes the failed insert attempt and the fallback update one unit.
  @Override
  public void upsertRun(final SyncRunEntity run) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfSyncRunEntity.upsert(run);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Upserts each task in turn inside one transaction, inserting new keys and updating known ones.
  // An error other than a key conflict rolls back the whole list, and an empty list writes
  // nothing.
  @Override
  public void upsertTasks(final List<SyncTaskStateEntity> tasks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfSyncTaskStateEntity.upsert(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces the single state row of a module, matched by dataModule.
  @Override
  public void upsertModuleState(final SyncModuleStateEntity state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfSyncModuleStateEntity.upsert(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Unlike insertDeviceSyncStatesIfMissing, this overwrites an existing row for the device, and
  // any field that is null in the argument becomes NULL in the table, so callers must pass the
  // full state they want stored.
  @Override
  public void upsertDeviceSyncState(final DeviceSyncStateEntity state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfDeviceSyncStateEntity.upsert(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Upserts a batch of per-device module versions in one transaction; each row is matched by its
  // deviceId and dataModule pair.
  @Override
  public void upsertDeviceModuleVersions(final List<DeviceModuleVersionEntity> rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfDeviceModuleVersionEntity.upsert(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the most recently started run of a type whose status is anything but SUCCEEDED, or
  // null when there is none.
  @Override
  public SyncRunEntity findLatestIncompleteRun(final String syncType) {
    // Rows with a NULL status are left out as well, because NULL != 'SUCCEEDED' is not true in
    // SQL. startedAt is compared as stored text, and NULLs sort lowest, so under DESC a run
    // without startedAt is picked only when no other candidate exists.
    final String _sql = "SELECT * FROM sync_run WHERE syncType = ? AND status != 'SUCCEEDED' ORDER BY startedAt DESC LIMIT 1";
    // Takes a query object from a shared pool, sized for one argument. It must be released in the
    // finally block so the pool can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncType);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false skips copying the cursor into memory first, and null means the query cannot be
    // cancelled; the cursor stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws rather than reading a value from the wrong position, and SELECT * returns every
      // column the entity needs.
      final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
      final int _cursorIndexOfSyncType = CursorUtil.getColumnIndexOrThrow(_cursor, "syncType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
      final int _cursorIndexOfTotalTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTasks");
      final int _cursorIndexOfCompletedTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTasks");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final SyncRunEntity _result;
      // LIMIT 1 leaves at most one row, so only the first is read; an empty result gives null
      // rather than an entity whose fields are all empty.
      if (_cursor.moveToFirst()) {
        _result = new SyncRunEntity();
        // Each column is checked with isNull first, because getInt on a NULL column returns 0,
        // which would hide a missing value inside a boxed field.
        if (_cursor.isNull(_cursorIndexOfRunId)) {
          _result.runId = null;
        } else {
          _result.runId = _cursor.getString(_cursorIndexOfRunId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncType)) {
          _result.syncType = null;
        } else {
          _result.syncType = _cursor.getString(_cursorIndexOfSyncType);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.deviceId = null;
        } else {
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _result.startedAt = null;
        } else {
          _result.startedAt = _cursor.getString(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
          _result.completedAt = null;
        } else {
          _result.completedAt = _cursor.getString(_cursorIndexOfCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfTotalTasks)) {
          _result.totalTasks = null;
        } else {
          // The task counters are read with getInt to fill their Integer fields, keeping NULL as
          // null instead of 0.
          _result.totalTasks = _cursor.getInt(_cursorIndexOfTotalTasks);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedTasks)) {
          _result.completedTasks = null;
        } else {
          _result.completedTasks = _cursor.getInt(_cursorIndexOfCompletedTasks);
        }
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on every path, including an
      // exception thrown while mapping a column.
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup as the one-argument form but restricted to one device; a null deviceId matches no
  // row, so the result is null.
  @Override
  public SyncRunEntity findLatestIncompleteRun(final String syncType, final String deviceId) {
    // The placeholders take syncType and then deviceId, filled at indices 1 and 2 below; swapping
    // them would match no runs, or the wrong ones.
    final String _sql = "SELECT * FROM sync_run WHERE syncType = ? AND deviceId = ? AND status != 'SUCCEEDED' ORDER BY startedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (syncType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncType);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // The transaction check runs only after both arguments are bound, just before the query
    // executes; a failure here still leaves the pooled query unreleased, because the try has not
    // yet begun.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
      final int _cursorIndexOfSyncType = CursorUtil.getColumnIndexOrThrow(_cursor, "syncType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
      final int _cursorIndexOfTotalTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTasks");
      final int _cursorIndexOfCompletedTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTasks");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final SyncRunEntity _result;
      // With both filters and LIMIT 1 in place, this branch reads the newest unfinished run of
      // that device, or leaves the result null.
      if (_cursor.moveToFirst()) {
        _result = new SyncRunEntity();
        if (_cursor.isNull(_cursorIndexOfRunId)) {
          _result.runId = null;
        } else {
          _result.runId = _cursor.getString(_cursorIndexOfRunId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncType)) {
          _result.syncType = null;
        } else {
          _result.syncType = _cursor.getString(_cursorIndexOfSyncType);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.deviceId = null;
        } else {
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _result.startedAt = null;
        } else {
          _result.startedAt = _cursor.getString(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
          _result.completedAt = null;
        } else {
          _result.completedAt = _cursor.getString(_cursorIndexOfCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfTotalTasks)) {
          _result.totalTasks = null;
        } else {
          _result.totalTasks = _cursor.getInt(_cursorIndexOfTotalTasks);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedTasks)) {
          _result.completedTasks = null;
        } else {
          _result.completedTasks = _cursor.getInt(_cursorIndexOfCompletedTasks);
        }
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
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

  // Picks the successful run of a type with the greatest completedAt text, so it orders by when a
  // run finished, not when it started; returns null when the type has never succeeded.
  @Override
  public SyncRunEntity findLatestSuccessfulRun(final String syncType) {
    // A successful run with a NULL completedAt sorts last under DESC, so it is returned only when
    // every successful run of that type lacks completedAt.
    final String _sql = "SELECT * FROM sync_run WHERE syncType = ? AND status = 'SUCCEEDED' ORDER BY completedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
      final int _cursorIndexOfSyncType = CursorUtil.getColumnIndexOrThrow(_cursor, "syncType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
      final int _cursorIndexOfTotalTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTasks");
      final int _cursorIndexOfCompletedTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTasks");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final SyncRunEntity _result;
      // Every column is copied from the stored row, so status always reads back as SUCCEEDED for a
      // run found here.
      if (_cursor.moveToFirst()) {
        _result = new SyncRunEntity();
        if (_cursor.isNull(_cursorIndexOfRunId)) {
          _result.runId = null;
        } else {
          _result.runId = _cursor.getString(_cursorIndexOfRunId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncType)) {
          _result.syncType = null;
        } else {
          _result.syncType = _cursor.getString(_cursorIndexOfSyncType);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.deviceId = null;
        } else {
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _result.startedAt = null;
        } else {
          _result.startedAt = _cursor.getString(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
          _result.completedAt = null;
        } else {
          _result.completedAt = _cursor.getString(_cursorIndexOfCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfTotalTasks)) {
          _result.totalTasks = null;
        } else {
          _result.totalTasks = _cursor.getInt(_cursorIndexOfTotalTasks);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedTasks)) {
          _result.completedTasks = null;
        } else {
          _result.completedTasks = _cursor.getInt(_cursorIndexOfCompletedTasks);
        }
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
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

  // Device-scoped form of the latest successful run; a null argument on either side matches
  // nothing and gives null.
  @Override
  public SyncRunEntity findLatestSuccessfulRun(final String syncType, final String deviceId) {
    // Unlike the lookup of incomplete runs, this one filters on status equality, so a NULL status
    // never qualifies.
    final String _sql = "SELECT * FROM sync_run WHERE syncType = ? AND deviceId = ? AND status = 'SUCCEEDED' ORDER BY completedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (syncType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncType);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
      final int _cursorIndexOfSyncType = CursorUtil.getColumnIndexOrThrow(_cursor, "syncType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
      final int _cursorIndexOfTotalTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTasks");
      final int _cursorIndexOfCompletedTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTasks");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final SyncRunEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new SyncRunEntity();
        if (_cursor.isNull(_cursorIndexOfRunId)) {
          _result.runId = null;
        } else {
          _result.runId = _cursor.getString(_cursorIndexOfRunId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncType)) {
          _result.syncType = null;
        } else {
          _result.syncType = _cursor.getString(_cursorIndexOfSyncType);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.deviceId = null;
        } else {
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _result.startedAt = null;
        } else {
          _result.startedAt = _cursor.getString(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
          _result.completedAt = null;
        } else {
          _result.completedAt = _cursor.getString(_cursorIndexOfCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfTotalTasks)) {
          _result.totalTasks = null;
        } else {
          _result.totalTasks = _cursor.getInt(_cursorIndexOfTotalTasks);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedTasks)) {
          _result.completedTasks = null;
        } else {
          _result.completedTasks = _cursor.getInt(_cursorIndexOfCompletedTasks);
        }
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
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

  // Latest run of a type by startedAt whatever its status, so a running or failed run is returned
  // ahead of an older success.
  @Override
  public SyncRunEntity findLatestRun(final String syncType) {
    // There is no status filter and no second sort key, so when two runs share the same startedAt
    // text, which one comes back is not defined.
    final String _sql = "SELECT * FROM sync_run WHERE syncType = ? ORDER BY startedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
      final int _cursorIndexOfSyncType = CursorUtil.getColumnIndexOrThrow(_cursor, "syncType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
      final int _cursorIndexOfTotalTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTasks");
      final int _cursorIndexOfCompletedTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTasks");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final SyncRunEntity _result;
      // A row is mapped even if its startedAt is NULL; such a row is reached only when it is the
      // sole run of that type, since NULLs sort last under DESC.
      if (_cursor.moveToFirst()) {
        _result = new SyncRunEntity();
        if (_cursor.isNull(_cursorIndexOfRunId)) {
          _result.runId = null;
        } else {
          _result.runId = _cursor.getString(_cursorIndexOfRunId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncType)) {
          _result.syncType = null;
        } else {
          _result.syncType = _cursor.getString(_cursorIndexOfSyncType);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.deviceId = null;
        } else {
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _result.startedAt = null;
        } else {
          _result.startedAt = _cursor.getString(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
          _result.completedAt = null;
        } else {
          _result.completedAt = _cursor.getString(_cursorIndexOfCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfTotalTasks)) {
          _result.totalTasks = null;
        } else {
          _result.totalTasks = _cursor.getInt(_cursorIndexOfTotalTasks);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedTasks)) {
          _result.completedTasks = null;
        } else {
          _result.completedTasks = _cursor.getInt(_cursorIndexOfCompletedTasks);
        }
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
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

  // Device-scoped latest run of a type by startedAt; returns null for an unknown device, or when
  // either argument is null.
  @Override
  public SyncRunEntity findLatestRun(final String syncType, final String deviceId) {
    final String _sql = "SELECT * FROM sync_run WHERE syncType = ? AND deviceId = ? ORDER BY startedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (syncType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncType);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Both arguments are bound before the thread check and the query; the result is read with the
    // same column-by-column mapping as the other run lookups.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
      final int _cursorIndexOfSyncType = CursorUtil.getColumnIndexOrThrow(_cursor, "syncType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
      final int _cursorIndexOfTotalTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTasks");
      final int _cursorIndexOfCompletedTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTasks");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final SyncRunEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new SyncRunEntity();
        if (_cursor.isNull(_cursorIndexOfRunId)) {
          _result.runId = null;
        } else {
          _result.runId = _cursor.getString(_cursorIndexOfRunId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncType)) {
          _result.syncType = null;
        } else {
          _result.syncType = _cursor.getString(_cursorIndexOfSyncType);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.deviceId = null;
        } else {
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _result.startedAt = null;
        } else {
          _result.startedAt = _cursor.getString(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
          _result.completedAt = null;
        } else {
          _result.completedAt = _cursor.getString(_cursorIndexOfCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfTotalTasks)) {
          _result.totalTasks = null;
        } else {
          _result.totalTasks = _cursor.getInt(_cursorIndexOfTotalTasks);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedTasks)) {
          _result.completedTasks = null;
        } else {
          _result.completedTasks = _cursor.getInt(_cursorIndexOfCompletedTasks);
        }
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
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

  // Lists a run's tasks sorted by displayOrder, with taskKey breaking ties. Example: rows (2, c),
  // (1, b), (1, a) come back as (1, a), (1, b), (2, c). An unknown or null runId gives an empty
  // list, never null.
  @Override
  public List<SyncTaskStateEntity> getTasks(final String runId) {
    // Ascending order puts NULL displayOrder values first, ahead of every numbered task, and the
    // ties among them are then sorted by taskKey text.
    final String _sql = "SELECT * FROM sync_task_state WHERE runId = ? ORDER BY displayOrder, taskKey";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (runId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, runId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
      final int _cursorIndexOfTaskKey = CursorUtil.getColumnIndexOrThrow(_cursor, "taskKey");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
      final int _cursorIndexOfSourceStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceStamp");
      final int _cursorIndexOfRecordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "recordCount");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      // Capacity is preset from the row count so the list never has to grow while rows are added.
      final List<SyncTaskStateEntity> _result = new ArrayList<SyncTaskStateEntity>(_cursor.getCount());
      // moveToNext starts before the first row and visits each row once; a cursor with no rows
      // skips the loop and the empty list is returned.
      while (_cursor.moveToNext()) {
        final SyncTaskStateEntity _item;
        _item = new SyncTaskStateEntity();
        if (_cursor.isNull(_cursorIndexOfRunId)) {
          _item.runId = null;
        } else {
          _item.runId = _cursor.getString(_cursorIndexOfRunId);
        }
        if (_cursor.isNull(_cursorIndexOfTaskKey)) {
          _item.taskKey = null;
        } else {
          _item.taskKey = _cursor.getString(_cursorIndexOfTaskKey);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item.attemptCount = null;
        } else {
          // attemptCount is read as a boxed Integer, so a task whose count was never stored shows
          // null rather than zero attempts.
          _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _item.startedAt = null;
        } else {
          _item.startedAt = _cursor.getString(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
          _item.completedAt = null;
        } else {
          _item.completedAt = _cursor.getString(_cursorIndexOfCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfSourceStamp)) {
          _item.sourceStamp = null;
        } else {
          _item.sourceStamp = _cursor.getString(_cursorIndexOfSourceStamp);
        }
        if (_cursor.isNull(_cursorIndexOfRecordCount)) {
          _item.recordCount = null;
        } else {
          _item.recordCount = _cursor.getInt(_cursorIndexOfRecordCount);
        }
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _item.errorMessage = null;
        } else {
          _item.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
        // Each row gets its own entity object, so changing one returned item does not affect the
        // others or any later query.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one run by runId; returns null when it is absent, and for a null runId, since runId =
  // NULL matches nothing.
  @Override
  public SyncRunEntity getRun(final String runId) {
    final String _sql = "SELECT * FROM sync_run WHERE runId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (runId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, runId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
      final int _cursorIndexOfSyncType = CursorUtil.getColumnIndexOrThrow(_cursor, "syncType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
      final int _cursorIndexOfTotalTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTasks");
      final int _cursorIndexOfCompletedTasks = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTasks");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final SyncRunEntity _result;
      // LIMIT 1 and moveToFirst read a single row at most; when the run does not exist, the result
      // is null and no entity is built.
      if (_cursor.moveToFirst()) {
        _result = new SyncRunEntity();
        if (_cursor.isNull(_cursorIndexOfRunId)) {
          _result.runId = null;
        } else {
          _result.runId = _cursor.getString(_cursorIndexOfRunId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncType)) {
          _result.syncType = null;
        } else {
          _result.syncType = _cursor.getString(_cursorIndexOfSyncType);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.deviceId = null;
        } else {
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _result.startedAt = null;
        } else {
          _result.startedAt = _cursor.getString(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
          _result.completedAt = null;
        } else {
          _result.completedAt = _cursor.getString(_cursorIndexOfCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfTotalTasks)) {
          _result.totalTasks = null;
        } else {
          _result.totalTasks = _cursor.getInt(_cursorIndexOfTotalTasks);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedTasks)) {
          _result.completedTasks = null;
        } else {
          _result.completedTasks = _cursor.getInt(_cursorIndexOfCompletedTasks);
        }
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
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

  // Both parts of the task key must match, so a taskKey stored only under another run is not
  // returned; null if no such row exists.
  @Override
  public SyncTaskStateEntity getTask(final String runId, final String taskKey) {
    // The SQL matches runId and then taskKey, the same key pair the task UPDATE uses, so a task
    // written through upsertTasks can be read back here by that pair.
    final String _sql = "SELECT * FROM sync_task_state WHERE runId = ? AND taskKey = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (runId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, runId);
    }
    _argIndex = 2;
    if (taskKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
      final int _cursorIndexOfTaskKey = CursorUtil.getColumnIndexOrThrow(_cursor, "taskKey");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
      final int _cursorIndexOfSourceStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceStamp");
      final int _cursorIndexOfRecordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "recordCount");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final SyncTaskStateEntity _result;
      // At most one row can match the key pair; when none does, the method returns null rather
      // than an empty task.
      if (_cursor.moveToFirst()) {
        _result = new SyncTaskStateEntity();
        if (_cursor.isNull(_cursorIndexOfRunId)) {
          _result.runId = null;
        } else {
          _result.runId = _cursor.getString(_cursorIndexOfRunId);
        }
        if (_cursor.isNull(_cursorIndexOfTaskKey)) {
          _result.taskKey = null;
        } else {
          _result.taskKey = _cursor.getString(_cursorIndexOfTaskKey);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _result.displayOrder = null;
        } else {
          _result.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _result.attemptCount = null;
        } else {
          _result.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _result.startedAt = null;
        } else {
          _result.startedAt = _cursor.getString(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
          _result.completedAt = null;
        } else {
          _result.completedAt = _cursor.getString(_cursorIndexOfCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfSourceStamp)) {
          _result.sourceStamp = null;
        } else {
          _result.sourceStamp = _cursor.getString(_cursorIndexOfSourceStamp);
        }
        if (_cursor.isNull(_cursorIndexOfRecordCount)) {
          _result.recordCount = null;
        } else {
          _result.recordCount = _cursor.getInt(_cursorIndexOfRecordCount);
        }
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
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

  // Returns the one state row stored for a module, or null when that module has no row or the
  // argument is null.
  @Override
  public SyncModuleStateEntity getModuleState(final String dataModule) {
    final String _sql = "SELECT * FROM sync_module_state WHERE dataModule = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dataModule == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataModule);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDataModule = CursorUtil.getColumnIndexOrThrow(_cursor, "dataModule");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "stamp");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLastRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRunId");
      final int _cursorIndexOfLastAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptAt");
      final int _cursorIndexOfLastCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCompletedAt");
      final int _cursorIndexOfRecordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "recordCount");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
      final SyncModuleStateEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new SyncModuleStateEntity();
        if (_cursor.isNull(_cursorIndexOfDataModule)) {
          _result.dataModule = null;
        } else {
          _result.dataModule = _cursor.getString(_cursorIndexOfDataModule);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _result.version = null;
        } else {
          // version is read with getLong to fill its Long field, while the other numeric column,
          // recordCount, is read with getInt.
          _result.version = _cursor.getLong(_cursorIndexOfVersion);
        }
        if (_cursor.isNull(_cursorIndexOfStamp)) {
          _result.stamp = null;
        } else {
          _result.stamp = _cursor.getString(_cursorIndexOfStamp);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfLastRunId)) {
          _result.lastRunId = null;
        } else {
          _result.lastRunId = _cursor.getString(_cursorIndexOfLastRunId);
        }
        if (_cursor.isNull(_cursorIndexOfLastAttemptAt)) {
          _result.lastAttemptAt = null;
        } else {
          _result.lastAttemptAt = _cursor.getString(_cursorIndexOfLastAttemptAt);
        }
        if (_cursor.isNull(_cursorIndexOfLastCompletedAt)) {
          _result.lastCompletedAt = null;
        } else {
          _result.lastCompletedAt = _cursor.getString(_cursorIndexOfLastCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfRecordCount)) {
          _result.recordCount = null;
        } else {
          _result.recordCount = _cursor.getInt(_cursorIndexOfRecordCount);
        }
        if (_cursor.isNull(_cursorIndexOfLastError)) {
          _result.lastError = null;
        } else {
          _result.lastError = _cursor.getString(_cursorIndexOfLastError);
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

  // Returns every module state sorted by dataModule text. The query has no arguments, so the
  // pooled query is taken with a count of zero, and an empty table gives an empty list.
  @Override
  public List<SyncModuleStateEntity> getModuleStates() {
    final String _sql = "SELECT * FROM sync_module_state ORDER BY dataModule";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDataModule = CursorUtil.getColumnIndexOrThrow(_cursor, "dataModule");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "stamp");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLastRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRunId");
      final int _cursorIndexOfLastAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptAt");
      final int _cursorIndexOfLastCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCompletedAt");
      final int _cursorIndexOfRecordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "recordCount");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
      final List<SyncModuleStateEntity> _result = new ArrayList<SyncModuleStateEntity>(_cursor.getCount());
      // Rows come back in dataModule order and are appended as read, so the list keeps that sort
      // order.
      while (_cursor.moveToNext()) {
        final SyncModuleStateEntity _item;
        _item = new SyncModuleStateEntity();
        if (_cursor.isNull(_cursorIndexOfDataModule)) {
          _item.dataModule = null;
        } else {
          _item.dataModule = _cursor.getString(_cursorIndexOfDataModule);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item.version = null;
        } else {
          _item.version = _cursor.getLong(_cursorIndexOfVersion);
        }
        if (_cursor.isNull(_cursorIndexOfStamp)) {
          _item.stamp = null;
        } else {
          _item.stamp = _cursor.getString(_cursorIndexOfStamp);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfLastRunId)) {
          _item.lastRunId = null;
        } else {
          _item.lastRunId = _cursor.getString(_cursorIndexOfLastRunId);
        }
        if (_cursor.isNull(_cursorIndexOfLastAttemptAt)) {
          _item.lastAttemptAt = null;
        } else {
          _item.lastAttemptAt = _cursor.getString(_cursorIndexOfLastAttemptAt);
        }
        if (_cursor.isNull(_cursorIndexOfLastCompletedAt)) {
          _item.lastCompletedAt = null;
        } else {
          _item.lastCompletedAt = _cursor.getString(_cursorIndexOfLastCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfRecordCount)) {
          _item.recordCount = null;
        } else {
          _item.recordCount = _cursor.getInt(_cursorIndexOfRecordCount);
        }
        if (_cursor.isNull(_cursorIndexOfLastError)) {
          _item.lastError = null;
        } else {
          _item.lastError = _cursor.getString(_cursorIndexOfLastError);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the state row of one device, or null when the device has none or the argument is null.
  @Override
  public DeviceSyncStateEntity getDeviceSyncState(final String deviceId) {
    final String _sql = "SELECT * FROM device_sync_state WHERE deviceId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfActiveSyncRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeSyncRunId");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfInitialSyncComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "initialSyncComplete");
      final int _cursorIndexOfLastSyncAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttemptAt");
      final int _cursorIndexOfLastSyncCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncCompletedAt");
      final int _cursorIndexOfLastSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncError");
      final DeviceSyncStateEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new DeviceSyncStateEntity();
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.deviceId = null;
        } else {
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfActiveSyncRunId)) {
          _result.activeSyncRunId = null;
        } else {
          _result.activeSyncRunId = _cursor.getString(_cursorIndexOfActiveSyncRunId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _result.syncStatus = null;
        } else {
          _result.syncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
        }
        // The flag is read as an integer first so a NULL column can stay null; any nonzero value
        // becomes true, so 1 reads back as true and 0 as false.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfInitialSyncComplete)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfInitialSyncComplete);
        }
        // This closes the round trip with the write adapters: a stored 1 gives true, 0 gives
        // false, and NULL gives null.
        _result.initialSyncComplete = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfLastSyncAttemptAt)) {
          _result.lastSyncAttemptAt = null;
        } else {
          _result.lastSyncAttemptAt = _cursor.getString(_cursorIndexOfLastSyncAttemptAt);
        }
        if (_cursor.isNull(_cursorIndexOfLastSyncCompletedAt)) {
          _result.lastSyncCompletedAt = null;
        } else {
          _result.lastSyncCompletedAt = _cursor.getString(_cursorIndexOfLastSyncCompletedAt);
        }
        if (_cursor.isNull(_cursorIndexOfLastSyncError)) {
          _result.lastSyncError = null;
        } else {
          _result.lastSyncError = _cursor.getString(_cursorIndexOfLastSyncError);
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

  // Returns every module version recorded for one device, sorted by dataModule; the list is empty,
  // never null, when the device has none or the argument is null.
  @Override
  public List<DeviceModuleVersionEntity> getDeviceModuleVersions(final String deviceId) {
    final String _sql = "SELECT * FROM device_module_version WHERE deviceId = ? ORDER BY dataModule";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDataModule = CursorUtil.getColumnIndexOrThrow(_cursor, "dataModule");
      final int _cursorIndexOfSyncRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRunId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "stamp");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfLastAppliedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAppliedAt");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
      final List<DeviceModuleVersionEntity> _result = new ArrayList<DeviceModuleVersionEntity>(_cursor.getCount());
      // One entity is built per row, in dataModule order, so the list can be matched module by
      // module against the result of getModuleStates.
      while (_cursor.moveToNext()) {
        final DeviceModuleVersionEntity _item;
        _item = new DeviceModuleVersionEntity();
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _item.deviceId = null;
        } else {
          _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfDataModule)) {
          _item.dataModule = null;
        } else {
          _item.dataModule = _cursor.getString(_cursorIndexOfDataModule);
        }
        if (_cursor.isNull(_cursorIndexOfSyncRunId)) {
          _item.syncRunId = null;
        } else {
          _item.syncRunId = _cursor.getString(_cursorIndexOfSyncRunId);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item.version = null;
        } else {
          // version is read with getLong to fill its Long field, the same as in the module state
          // table.
          _item.version = _cursor.getLong(_cursorIndexOfVersion);
        }
        if (_cursor.isNull(_cursorIndexOfStamp)) {
          _item.stamp = null;
        } else {
          _item.stamp = _cursor.getString(_cursorIndexOfStamp);
        }
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _item.syncStatus = null;
        } else {
          _item.syncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
        }
        if (_cursor.isNull(_cursorIndexOfLastAppliedAt)) {
          _item.lastAppliedAt = null;
        } else {
          _item.lastAppliedAt = _cursor.getString(_cursorIndexOfLastAppliedAt);
        }
        if (_cursor.isNull(_cursorIndexOfLastError)) {
          _item.lastError = null;
        } else {
          _item.lastError = _cursor.getString(_cursorIndexOfLastError);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this DAO needs no type converters, because every column maps to a String,
  // Integer, Long or Boolean and is converted inline.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
