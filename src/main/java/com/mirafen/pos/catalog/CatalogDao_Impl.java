package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuEntity;

import java.util.ArrayList;
import java.util.List;

// Room implementation of CatalogDao: a transactional wrapper around the default catalog source
// lookup, and queries that read sync_menu rows into MenuEntities.MenuEntity objects.
public final class CatalogDao_Impl implements CatalogDao {
  private final RoomDatabase __db;

  public CatalogDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Runs the interface's default catalog lookup inside one transaction, so its reads see a single
   * consistent state of the database. Any exception thrown by the lookup skips
   * setTransactionSuccessful, and the transaction is rolled back.
   */
  @Override
  public CatalogSource loadCatalogSource(final long menuId) {
    __db.beginTransaction();
    try {
      final CatalogSource _result = CatalogDao.super.loadCatalogSource(menuId);
      // This is reached only after the lookup has returned normally. Marking the transaction
      // successful before that point would commit partial work.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always runs, so the transaction is closed on both success and failure. It commits only if
      // it was marked successful above.
      __db.endTransaction();
    }
  }

  /**
   * Returns every sync_menu row as a MenuEntity, in display order. An empty table gives an empty
   * list, never null.
   */
  @Override
  public List<MenuEntity> getMenus() {
    // SQLite sorts NULL before other values in ascending order. The CASE term pushes menus without
    // a sort value to the end instead, and id breaks ties so the order is stable. Example: sort
    // values 2, NULL, 1 on ids 5, 6, 7 come back as ids 7, 5, 6.
    final String _sql = "SELECT * FROM sync_menu ORDER BY CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    // The statement is taken from a shared pool, sized for the number of bound arguments (none
    // here). It must be released in the finally block so it goes back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws if a suspending (coroutine) transaction is active, because this blocking query must
    // not run inside one.
    __db.assertNotSuspendingTransaction();
    // The cursor is used directly, without copying it into memory first, and without a
    // cancellation signal. It stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the row loop, instead of once per row. A
      // column missing from the result throws here, so a table that no longer matches the entity
      // fails before any row is mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfPriceGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "priceGroupId");
      final int _cursorIndexOfOwnerStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerStoreId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfProductRows = CursorUtil.getColumnIndexOrThrow(_cursor, "productRows");
      final int _cursorIndexOfProductColumns = CursorUtil.getColumnIndexOrThrow(_cursor, "productColumns");
      final int _cursorIndexOfProductButtonHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "productButtonHeight");
      final int _cursorIndexOfCategoryRows = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryRows");
      final int _cursorIndexOfCategoryColumns = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryColumns");
      final int _cursorIndexOfCategoryButtonHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryButtonHeight");
      final int _cursorIndexOfMenuCategoryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuCategoryColor");
      final int _cursorIndexOfMenuProductColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuProductColor");
      final int _cursorIndexOfMenuFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuFontColor");
      final int _cursorIndexOfMenuFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menuFontSize");
      final int _cursorIndexOfStoresJson = CursorUtil.getColumnIndexOrThrow(_cursor, "storesJson");
      final int _cursorIndexOfMenuCategoriesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "menuCategoriesJson");
      final int _cursorIndexOfDeletedCategoryIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedCategoryIdsJson");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
      final int _cursorIndexOfLocalCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localCreateTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      // The list is presized to the row count so it never has to grow while rows are added.
      final List<MenuEntity> _result = new ArrayList<MenuEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MenuEntity _item;
        _item = new MenuEntity();
        // Every field is read through an isNull check so that SQL NULL stays null in the boxed
        // field. A bare getLong or getInt would read NULL as 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName1)) {
          _item.name1 = null;
        } else {
          _item.name1 = _cursor.getString(_cursorIndexOfName1);
        }
        if (_cursor.isNull(_cursorIndexOfName2)) {
          _item.name2 = null;
        } else {
          _item.name2 = _cursor.getString(_cursorIndexOfName2);
        }
        if (_cursor.isNull(_cursorIndexOfBtnColor)) {
          _item.btnColor = null;
        } else {
          _item.btnColor = _cursor.getString(_cursorIndexOfBtnColor);
        }
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _item.remarks = null;
        } else {
          _item.remarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        if (_cursor.isNull(_cursorIndexOfCreateBy)) {
          _item.createBy = null;
        } else {
          _item.createBy = _cursor.getLong(_cursorIndexOfCreateBy);
        }
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _item.createTime = null;
        } else {
          _item.createTime = _cursor.getString(_cursorIndexOfCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfUpdateBy)) {
          _item.updateBy = null;
        } else {
          _item.updateBy = _cursor.getLong(_cursorIndexOfUpdateBy);
        }
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _item.updateTime = null;
        } else {
          _item.updateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _item.image = null;
        } else {
          _item.image = _cursor.getString(_cursorIndexOfImage);
        }
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          // sort stays null when the column is NULL. The ORDER BY above relies on this to place
          // such menus last.
          _item.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        if (_cursor.isNull(_cursorIndexOfPriceGroupId)) {
          _item.priceGroupId = null;
        } else {
          _item.priceGroupId = _cursor.getString(_cursorIndexOfPriceGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerStoreId)) {
          _item.ownerStoreId = null;
        } else {
          _item.ownerStoreId = _cursor.getLong(_cursorIndexOfOwnerStoreId);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _item.startDate = null;
        } else {
          _item.startDate = _cursor.getString(_cursorIndexOfStartDate);
        }
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _item.endDate = null;
        } else {
          _item.endDate = _cursor.getString(_cursorIndexOfEndDate);
        }
        if (_cursor.isNull(_cursorIndexOfProductRows)) {
          _item.productRows = null;
        } else {
          _item.productRows = _cursor.getInt(_cursorIndexOfProductRows);
        }
        if (_cursor.isNull(_cursorIndexOfProductColumns)) {
          _item.productColumns = null;
        } else {
          _item.productColumns = _cursor.getInt(_cursorIndexOfProductColumns);
        }
        if (_cursor.isNull(_cursorIndexOfProductButtonHeight)) {
          _item.productButtonHeight = null;
        } else {
          _item.productButtonHeight = _cursor.getInt(_cursorIndexOfProductButtonHeight);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryRows)) {
          _item.categoryRows = null;
        } else {
          _item.categoryRows = _cursor.getInt(_cursorIndexOfCategoryRows);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryColumns)) {
          _item.categoryColumns = null;
        } else {
          _item.categoryColumns = _cursor.getInt(_cursorIndexOfCategoryColumns);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryButtonHeight)) {
          _item.categoryButtonHeight = null;
        } else {
          _item.categoryButtonHeight = _cursor.getInt(_cursorIndexOfCategoryButtonHeight);
        }
        if (_cursor.isNull(_cursorIndexOfMenuCategoryColor)) {
          _item.menuCategoryColor = null;
        } else {
          _item.menuCategoryColor = _cursor.getString(_cursorIndexOfMenuCategoryColor);
        }
        if (_cursor.isNull(_cursorIndexOfMenuProductColor)) {
          _item.menuProductColor = null;
        } else {
          _item.menuProductColor = _cursor.getString(_cursorIndexOfMenuProductColor);
        }
        if (_cursor.isNull(_cursorIndexOfMenuFontColor)) {
          _item.menuFontColor = null;
        } else {
          _item.menuFontColor = _cursor.getString(_cursorIndexOfMenuFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfMenuFontSize)) {
          _item.menuFontSize = null;
        } else {
          _item.menuFontSize = _cursor.getInt(_cursorIndexOfMenuFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfStoresJson)) {
          _item.storesJson = null;
        } else {
          _item.storesJson = _cursor.getString(_cursorIndexOfStoresJson);
        }
        if (_cursor.isNull(_cursorIndexOfMenuCategoriesJson)) {
          _item.menuCategoriesJson = null;
        } else {
          _item.menuCategoriesJson = _cursor.getString(_cursorIndexOfMenuCategoriesJson);
        }
        if (_cursor.isNull(_cursorIndexOfDeletedCategoryIdsJson)) {
          _item.deletedCategoryIdsJson = null;
        } else {
          _item.deletedCategoryIdsJson = _cursor.getString(_cursorIndexOfDeletedCategoryIdsJson);
        }
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _item.fullName = null;
        } else {
          _item.fullName = _cursor.getString(_cursorIndexOfFullName);
        }
        if (_cursor.isNull(_cursorIndexOfLocalCreateTime)) {
          _item.localCreateTime = null;
        } else {
          _item.localCreateTime = _cursor.getString(_cursorIndexOfLocalCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfLocalUpdateTime)) {
          _item.localUpdateTime = null;
        } else {
          _item.localUpdateTime = _cursor.getString(_cursorIndexOfLocalUpdateTime);
        }
        // Each row gets its own new MenuEntity, so entries in the list never share state.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if mapping a row throws. Without
      // this, a failed read would leak the cursor and keep the pooled statement checked out.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one menu by primary key. Returns null when no row has that id.
   */
  @Override
  public MenuEntity getMenu(final long menuId) {
    // LIMIT 1 lets SQLite stop after the first match, since only one row is ever mapped.
    final String _sql = "SELECT * FROM sync_menu WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind positions start at 1. menuId goes in as a bound value, not text pasted into the SQL.
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same column lookups as getMenus. The two methods must stay in step whenever the
      // sync_menu columns change.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfPriceGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "priceGroupId");
      final int _cursorIndexOfOwnerStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerStoreId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfProductRows = CursorUtil.getColumnIndexOrThrow(_cursor, "productRows");
      final int _cursorIndexOfProductColumns = CursorUtil.getColumnIndexOrThrow(_cursor, "productColumns");
      final int _cursorIndexOfProductButtonHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "productButtonHeight");
      final int _cursorIndexOfCategoryRows = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryRows");
      final int _cursorIndexOfCategoryColumns = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryColumns");
      final int _cursorIndexOfCategoryButtonHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryButtonHeight");
      final int _cursorIndexOfMenuCategoryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuCategoryColor");
      final int _cursorIndexOfMenuProductColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuProductColor");
      final int _cursorIndexOfMenuFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuFontColor");
      final int _cursorIndexOfMenuFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menuFontSize");
      final int _cursorIndexOfStoresJson = CursorUtil.getColumnIndexOrThrow(_cursor, "storesJson");
      final int _cursorIndexOfMenuCategoriesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "menuCategoriesJson");
      final int _cursorIndexOfDeletedCategoryIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedCategoryIdsJson");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
      final int _cursorIndexOfLocalCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localCreateTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final MenuEntity _result;
      // moveToFirst returns false on an empty result. That case falls through to the null return
      // below instead of throwing.
      if (_cursor.moveToFirst()) {
        _result = new MenuEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName1)) {
          _result.name1 = null;
        } else {
          _result.name1 = _cursor.getString(_cursorIndexOfName1);
        }
        if (_cursor.isNull(_cursorIndexOfName2)) {
          _result.name2 = null;
        } else {
          _result.name2 = _cursor.getString(_cursorIndexOfName2);
        }
        if (_cursor.isNull(_cursorIndexOfBtnColor)) {
          _result.btnColor = null;
        } else {
          _result.btnColor = _cursor.getString(_cursorIndexOfBtnColor);
        }
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _result.remarks = null;
        } else {
          _result.remarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        if (_cursor.isNull(_cursorIndexOfCreateBy)) {
          _result.createBy = null;
        } else {
          _result.createBy = _cursor.getLong(_cursorIndexOfCreateBy);
        }
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _result.createTime = null;
        } else {
          _result.createTime = _cursor.getString(_cursorIndexOfCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfUpdateBy)) {
          _result.updateBy = null;
        } else {
          _result.updateBy = _cursor.getLong(_cursorIndexOfUpdateBy);
        }
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _result.updateTime = null;
        } else {
          _result.updateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _result.image = null;
        } else {
          _result.image = _cursor.getString(_cursorIndexOfImage);
        }
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _result.sort = null;
        } else {
          _result.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        if (_cursor.isNull(_cursorIndexOfPriceGroupId)) {
          _result.priceGroupId = null;
        } else {
          _result.priceGroupId = _cursor.getString(_cursorIndexOfPriceGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerStoreId)) {
          _result.ownerStoreId = null;
        } else {
          _result.ownerStoreId = _cursor.getLong(_cursorIndexOfOwnerStoreId);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _result.startDate = null;
        } else {
          _result.startDate = _cursor.getString(_cursorIndexOfStartDate);
        }
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _result.endDate = null;
        } else {
          _result.endDate = _cursor.getString(_cursorIndexOfEndDate);
        }
        if (_cursor.isNull(_cursorIndexOfProductRows)) {
          _result.productRows = null;
        } else {
          _result.productRows = _cursor.getInt(_cursorIndexOfProductRows);
        }
        if (_cursor.isNull(_cursorIndexOfProductColumns)) {
          _result.productColumns = null;
        } else {
          _result.productColumns = _cursor.getInt(_cursorIndexOfProductColumns);
        }
        if (_cursor.isNull(_cursorIndexOfProductButtonHeight)) {
          _result.productButtonHeight = null;
        } else {
          _result.productButtonHeight = _cursor.getInt(_cursorIndexOfProductButtonHeight);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryRows)) {
          _result.categoryRows = null;
        } else {
          _result.categoryRows = _cursor.getInt(_cursorIndexOfCategoryRows);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryColumns)) {
          _result.categoryColumns = null;
        } else {
          _result.categoryColumns = _cursor.getInt(_cursorIndexOfCategoryColumns);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryButtonHeight)) {
          _result.categoryButtonHeight = null;
        } else {
          _result.categoryButtonHeight = _cursor.getInt(_cursorIndexOfCategoryButtonHeight);
        }
        if (_cursor.isNull(_cursorIndexOfMenuCategoryColor)) {
          _result.menuCategoryColor = null;
        } else {
          _result.menuCategoryColor = _cursor.getString(_cursorIndexOfMenuCategoryColor);
        }
        if (_cursor.isNull(_cursorIndexOfMenuProductColor)) {
          _result.menuProductColor = null;
        } else {
          _result.menuProductColor = _cursor.getString(_cursorIndexOfMenuProductColor);
        }
        if (_cursor.isNull(_cursorIndexOfMenuFontColor)) {
          _result.menuFontColor = null;
        } else {
          _result.menuFontColor = _cursor.getString(_cursorIndexOfMenuFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfMenuFontSize)) {
          _result.menuFontSize = null;
        } else {
          _result.menuFontSize = _cursor.getInt(_cursorIndexOfMenuFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfStoresJson)) {
          _result.storesJson = null;
        } else {
          _result.storesJson = _cursor.getString(_cursorIndexOfStoresJson);
        }
        if (_cursor.isNull(_cursorIndexOfMenuCategoriesJson)) {
          _result.menuCategoriesJson = null;
        } else {
          _result.menuCategoriesJson = _cursor.getString(_cursorIndexOfMenuCategoriesJson);
        }
        if (_cursor.isNull(_cursorIndexOfDeletedCategoryIdsJson)) {
          _result.deletedCategoryIdsJson = null;
        } else {
          _result.deletedCategoryIdsJson = _cursor.getString(_cursorIndexOfDeletedCategoryIdsJson);
        }
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _result.fullName = null;
        } else {
          _result.fullName = _cursor.getString(_cursorIndexOfFullName);
        }
        if (_cursor.isNull(_cursorIndexOfLocalCreateTime)) {
          _result.localCreateTime = null;
        } else {
          _result.localCreateTime = _cursor.getString(_cursorIndexOfLocalCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfLocalUpdateTime)) {
          _result.localUpdateTime = null;
        } else {
          _result.localUpdateTime = _cursor.getString(_cursorIndexOfLocalUpdateTime);
        }
      } else {
        // A missing id is reported as null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and statement are cleaned up on every path, including the null result and any
      // exception thrown while reading columns.
      _cursor.close();
      _statement.release();
    }
  }

}
