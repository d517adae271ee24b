package com.mirafen.pos.BoxApp;

import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.mirafen.pos.BoxApp.dao.TransactionDao;
import com.mirafen.pos.BoxApp.dao.TransactionDao_Impl;
import com.mirafen.pos.cash.CashMovementDao;
import com.mirafen.pos.cash.CashMovementDao_Impl;
import com.mirafen.pos.catalog.CatalogDao;
import com.mirafen.pos.catalog.CatalogDao_Impl;
import com.mirafen.pos.catalog.SoldOutDao;
import com.mirafen.pos.catalog.SoldOutDao_Impl;
import com.mirafen.pos.order.persistence.OrderDao;
import com.mirafen.pos.order.persistence.OrderDao_Impl;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao_Impl;
import com.mirafen.pos.sync.persistence.dao.SyncStateDao;
import com.mirafen.pos.sync.persistence.dao.SyncStateDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Generated database plumbing: the invalidation tracker, table clearing, type converter and
// auto-migration wiring, and lazily created DAO accessors.
@SuppressWarnings({"unchecked", "deprecation"})
public final class BoxAppDatabase_Impl extends BoxAppDatabase {
  // Volatile is required by the unsynchronized first check in each accessor below.
  private volatile TransactionDao _transactionDao;

  private volatile OrderDao _orderDao;

  private volatile SyncDataDao _syncDataDao;

  private volatile CatalogDao _catalogDao;

  private volatile SoldOutDao _soldOutDao;

  private volatile CashMovementDao _cashMovementDao;

  private volatile SyncStateDao _syncStateDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // The tracker only notifies observers for tables named here. A new entity table must be added
    // here and to clearAllTables, or its changes and clears go unnoticed. The empty maps mean no
    // shadow tables or views are tracked.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "POSTransaction", "transactionItem","transactionItemTax","POSPayment","pos_order","pos_order_item","pos_order_item_tax","pos_order_tax","pos_order_payment","pos_order_number_sequence","pos_order_request","pos_order_sync_outbox","pos_refund_session","pos_order_work_intent","pos_operation_log","pos_order_event","pos_order_payment_recalled","pos_ticket_sequence","sync_product","sync_product_variant","sync_product_modifier_group","sync_category","sync_category_modifier_group","sync_menu","sync_menu_category","sync_menu_category_product","sync_modifier_group","sync_modifier_item","sync_table","sync_user","sync_user_permission","sync_store_profile","sync_pos_settings","sync_payment_method","sync_discount_template","sync_logical_printer","sync_tax_class","sync_tax_item","sync_data_version","registered_device","device_sync_state","device_module_version","sync_run","sync_task_state","sync_module_state","pos_sold_out","pos_cash_movement");
  }

  @Override
  public void clearAllTables() {
    // Clearing does blocking disk work, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `POSTransaction`");
      _db.execSQL("DELETE FROM `transactionItem`");
      _db.execSQL("DELETE FROM `transactionItemTax`");
      _db.execSQL("DELETE FROM `POSPayment`");
      _db.execSQL("DELETE FROM `pos_order`");
      _db.execSQL("DELETE FROM `pos_order_item`");
      _db.execSQL("DELETE FROM `pos_order_item_tax`");
      _db.execSQL("DELETE FROM `pos_order_tax`");
      _db.execSQL("DELETE FROM `pos_order_payment`");
      _db.execSQL("DELETE FROM `pos_order_number_sequence`");
      _db.execSQL("DELETE FROM `pos_order_request`");
      _db.execSQL("DELETE FROM `pos_order_sync_outbox`");
      _db.execSQL("DELETE FROM `pos_refund_session`");
      _db.execSQL("DELETE FROM `pos_order_work_intent`");
      _db.execSQL("DELETE FROM `pos_operation_log`");
      _db.execSQL("DELETE FROM `pos_order_event`");
      _db.execSQL("DELETE FROM `pos_order_payment_recalled`");
      _db.execSQL("DELETE FROM `pos_ticket_sequence`");
      _db.execSQL("DELETE FROM `sync_product`");
      _db.execSQL("DELETE FROM `sync_product_variant`");
      _db.execSQL("DELETE FROM `sync_product_modifier_group`");
      _db.execSQL("DELETE FROM `sync_category`");
      _db.execSQL("DELETE FROM `sync_category_modifier_group`");
      _db.execSQL("DELETE FROM `sync_menu`");
      _db.execSQL("DELETE FROM `sync_menu_category`");
      _db.execSQL("DELETE FROM `sync_menu_category_product`");
      _db.execSQL("DELETE FROM `sync_modifier_group`");
      _db.execSQL("DELETE FROM `sync_modifier_item`");
      _db.execSQL("DELETE FROM `sync_table`");
      _db.execSQL("DELETE FROM `sync_user`");
      _db.execSQL("DELETE FROM `sync_user_permission`");
      _db.execSQL("DELETE FROM `sync_store_profile`");
      _db.execSQL("DELETE FROM `sync_pos_settings`");
      _db.execSQL("DELETE FROM `sync_payment_method`");
      _db.execSQL("DELETE FROM `sync_discount_template`");
      _db.execSQL("DELETE FROM `sync_logical_printer`");
      _db.execSQL("DELETE FROM `sync_tax_class`");
      _db.execSQL("DELETE FROM `sync_tax_item`");
      _db.execSQL("DELETE FROM `sync_data_version`");
      _db.execSQL("DELETE FROM `registered_device`");
      _db.execSQL("DELETE FROM `device_sync_state`");
      _db.execSQL("DELETE FROM `device_module_version`");
      _db.execSQL("DELETE FROM `sync_run`");
      _db.execSQL("DELETE FROM `sync_task_state`");
      _db.execSQL("DELETE FROM `sync_module_state`");
      _db.execSQL("DELETE FROM `pos_sold_out`");
      _db.execSQL("DELETE FROM `pos_cash_movement`");
      // Reached only if all deletes succeeded. Each table is emptied, but the tables themselves
      // remain.
      super.setTransactionSuccessful();
    } finally {
      // Rolls back every delete if any of them threw, because setTransactionSuccessful was never
      // reached. The checkpoint and vacuum still run in that case.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If the caller already held an outer transaction,
      // endTransaction only closed the inner level, so the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the converter classes it needs, so missing converters can be detected when
    // the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TransactionDao.class, TransactionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderDao.class, OrderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncDataDao.class, SyncDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CatalogDao.class, CatalogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SoldOutDao.class, SoldOutDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CashMovementDao.class, CashMovementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncStateDao.class, SyncStateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because the 6 to 7 auto-migration needs no spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Only the step from version 6 to 7 is automatic; other version steps are not covered by this
    // list.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[]{new BoxAppDatabase_AutoMigration_6_7_Impl()});
    return _autoMigrations;
  }

  @Override
  public TransactionDao transactionDao() {
    // Double-checked lazy init. The unlocked read skips the monitor once the DAO exists, and the
    // volatile field makes that read see a fully built instance. Each DAO is built at most once
    // per database object.
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        if(_transactionDao == null) {
          _transactionDao = new TransactionDao_Impl(this);
        }
        return _transactionDao;
      }
    }
  }

  @Override
  public OrderDao orderDao() {
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        if(_orderDao == null) {
          _orderDao = new OrderDao_Impl(this);
        }
        return _orderDao;
      }
    }
  }

  @Override
  public SyncDataDao syncDataDao() {
    if (_syncDataDao != null) {
      return _syncDataDao;
    } else {
      synchronized(this) {
        if(_syncDataDao == null) {
          _syncDataDao = new SyncDataDao_Impl(this);
        }
        return _syncDataDao;
      }
    }
  }

  @Override
  public CatalogDao catalogDao() {
    if (_catalogDao != null) {
      return _catalogDao;
    } else {
      synchronized(this) {
        if(_catalogDao == null) {
          _catalogDao = new CatalogDao_Impl(this);
        }
        return _catalogDao;
      }
    }
  }

  @Override
  public SoldOutDao soldOutDao() {
    if (_soldOutDao != null) {
      return _soldOutDao;
    } else {
      synchronized(this) {
        if(_soldOutDao == null) {
          _soldOutDao = new SoldOutDao_Impl(this);
        }
        return _soldOutDao;
      }
    }
  }

  @Override
  public CashMovementDao cashMovementDao() {
    if (_cashMovementDao != null) {
      return _cashMovementDao;
    } else {
      synchronized(this) {
        if(_cashMovementDao == null) {
          _cashMovementDao = new CashMovementDao_Impl(this);
        }
        return _cashMovementDao;
      }
    }
  }

  @Override
  public SyncStateDao syncStateDao() {
    if (_syncStateDao != null) {
      return _syncStateDao;
    } else {
      synchronized(this) {
        if(_syncStateDao == null) {
          _syncStateDao = new SyncStateDao_Impl(this);
        }
        return _syncStateDao;
      }
    }
  }
}
