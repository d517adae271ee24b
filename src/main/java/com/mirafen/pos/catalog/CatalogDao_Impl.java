/*
 * Reads the synced catalog tables out of a Room database and copies each row into a mutable entity
 * object. The tables cover menus, menu categories and their product links, master categories,
 * products, variants, modifier groups and items, and the links from products and categories to
 * modifier groups. Each lookup borrows a pooled statement, binds its arguments, runs the query
 * through DBUtil and walks the cursor, then closes the cursor and releases the statement in a
 * finally block. The entity lookups resolve column indexes by name and copy every column with SQL
 * NULL kept as null; list lookups return rows in SQL order, and single-row lookups return the
 * first row or null. The RoomDatabase handle is the only shared state, and only loadCatalogSource
 * opens a transaction, around the interface's default body. Prices become BigDecimal through
 * BigDecimalConverter, and the disabled column of categories becomes a nullable Boolean.
 */
package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.MenuEntities;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuEntity;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Room implementation of CatalogDao: a transactional wrapper around the default catalog source
// lookup, and queries that read sync_menu rows into MenuEntities.MenuEntity objects.
/**
 * Lookups that read the single menu or product category row linked to a menu product link,
 * by link id, and map the cursor columns onto entity objects.
 */
/**
 * Read-side lookups for categories, modifier groups, modifier items, and the
 * count of modifier groups allowed for a product and category.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CatalogDao_Impl implements CatalogDao {
  // Every query and the transaction in loadCatalogSource go through this handle. The constructor
  // sets it once and nothing reassigns it, and it is the only state an instance holds.
  private final RoomDatabase __db;

  // Stores the handle without opening, checking or querying anything. A null handle is accepted
  // here and only fails, with a NullPointerException, on the first method call that touches __db.
  public CatalogDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
  }

  // Runs the CatalogDao default implementation of loadCatalogSource inside one database
  // transaction, so every read that body makes through this database happens within that
  // transaction. The transaction is marked successful only when the default body returns normally.
  // If it throws, endTransaction in the finally block closes the transaction unmarked and the
  // exception reaches the caller. The result is computed before the finally block runs, but the
  // caller only receives it after the transaction has been closed.
  @Override
  public CatalogSource loadCatalogSource(final long menuId) {
    // The transaction is begun before the try, so a failure to begin skips the finally block and
    // never calls endTransaction on a transaction that was not opened.
    __db.beginTransaction();
    try {
      // CatalogDao.super names the interface's default body explicitly. A plain call to
      // loadCatalogSource(menuId) here would dispatch back to this override and recurse without
      // end.
      final CatalogSource _result = CatalogDao.super.loadCatalogSource(menuId);
      // This line has to run after the default body and before endTransaction. Without it the
      // transaction ends as failed and any writes made inside it are rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every sync_menu row as a MenuEntity. Menus with a sort value come first in ascending
  // sort, menus with a NULL sort come last, and id breaks ties. Example: rows (id 1, sort 5), (id
  // 2, NULL), (id 3, sort 5) and (id 4, sort 2) come back in the order 4, 1, 3, 2. An empty table
  // gives an empty list, never null.
  @Override
  public List<MenuEntity> getMenus() {
    // The CASE term maps a NULL sort to 1 and any other value to 0, which pushes NULLs behind
    // numbered rows. In plain ascending order SQLite would put NULLs first.
    final String _sql = "SELECT * FROM sync_menu ORDER BY CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    // Borrows a statement from Room's shared pool, sized for zero bound arguments. It is handed
    // back with release() in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's guard against issuing this blocking query from inside a suspending transaction. When
    // the check fails it throws before any SQL runs.
    __db.assertNotSuspendingTransaction();
    // The false flag tells DBUtil not to copy the cursor into memory, and null means there is no
    // cancellation signal. Rows are therefore read straight from the database while the loop walks
    // them.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so each row needs only
      // positional access. If the result lacks any of these columns, getColumnIndexOrThrow throws
      // before any row is read, which ties this mapping to the current sync_menu columns.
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
      // The list is presized to the row count so it does not grow while rows are added. Its order
      // is the ORDER BY order.
      final List<MenuEntity> _result = new ArrayList<MenuEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext runs the body once per row, and not
      // at all for an empty table.
      while (_cursor.moveToNext()) {
        final MenuEntity _item;
        _item = new MenuEntity();
        // Cursor getters cannot report SQL NULL, so each column is tested with isNull first. That
        // keeps a missing value as null in the entity instead of a default number such as 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          // Columns holding ids or user references (id, createBy, updateBy, ownerStoreId) are read
          // with getLong into Long fields, so values beyond the int range keep all their digits.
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
          // createTime and updateTime are copied as raw text. No date parsing happens here, so
          // whatever format the stored value has reaches the caller unchanged.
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
        // sort, status and the layout numbers below are read with getInt into nullable Integer
        // fields.
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          _item.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        if (_cursor.isNull(_cursorIndexOfPriceGroupId)) {
          _item.priceGroupId = null;
        } else {
          // priceGroupId is read as text here, unlike the numeric id columns around it.
          _item.priceGroupId = _cursor.getString(_cursorIndexOfPriceGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerStoreId)) {
          _item.ownerStoreId = null;
        } else {
          _item.ownerStoreId = _cursor.getLong(_cursorIndexOfOwnerStoreId);
        }
        // status is copied as stored, and this query does not filter on it. Menus of every status
        // appear in the list, so the caller has to pick out the ones it wants.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        // startDate and endDate are text and are never compared with the current date here. Menus
        // outside their date range are returned like any other.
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
        // productRows, productColumns and the button heights are copied as plain numbers. Nothing
        // here checks that they are positive or non-null.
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
        // The menu-wide colors are text and the font size is a number. All are copied as stored,
        // with no defaults filled in.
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
        // storesJson, menuCategoriesJson and deletedCategoryIdsJson are copied as unparsed
        // strings. Decoding them is left to whatever reads the entity.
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
        // localCreateTime and localUpdateTime are columns separate from createTime and updateTime,
        // copied as text in the same way.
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
        // The entity joins the list only after all of its columns are copied. A throw midway
        // through a row therefore adds no half-filled entry, though the exception still escapes
        // and the partial list is dropped.
        _result.add(_item);
      }
      // The return value is fixed here, but the finally block still closes the cursor and releases
      // the statement before the caller receives the list.
      return _result;
    } finally {
      // Closing in finally frees the cursor even when a column lookup or a getter throws.
      _cursor.close();
      // Hands the statement back to Room's pool. It must not be touched after this call, because
      // another query may reuse it.
      _statement.release();
    }
  }

  // Looks up one menu by its id and returns it, or null when no sync_menu row has that id. LIMIT 1
  // stops SQLite after the first match, and the moveToFirst test below chooses between a filled
  // entity and null. Example: menuId 7 with no such row returns null, so callers must check the
  // result.
  @Override
  public MenuEntity getMenu(final long menuId) {
    final String _sql = "SELECT * FROM sync_menu WHERE id = ? LIMIT 1";
    // The pool slot is sized for one bound argument, matching the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Room numbers bind positions from 1, so the first placeholder is position 1.
    int _argIndex = 1;
    // The id is bound as a parameter rather than pasted into the SQL text, so any long value
    // travels as data.
    _statement.bindLong(_argIndex, menuId);
    // Same blocking-query guard as in the list methods; it throws before the query runs if the
    // calling context is a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These are the same columns as in getMenus. The lookups run even when no row matches, so a
      // missing column throws instead of returning null.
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
      // moveToFirst returns false on an empty result, which leads to the null branch. When it
      // returns true, the cursor sits on the single row that LIMIT 1 allows.
      if (_cursor.moveToFirst()) {
        // The entity is filled field by field in the same way as one row of getMenus.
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
        // Null is this method's not-found signal; an unknown id does not throw.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to the pool whether a menu was found or not.
      _statement.release();
    }
  }

  // Lists the sync_menu_category rows whose menuId equals the argument, ordered by sort with NULL
  // sort last and id breaking ties. A menu without categories, or an unknown menuId, gives an
  // empty list. Example: for menu 3 with categories (id 10, sort 2), (id 11, NULL) and (id 12,
  // sort 1), the result is 12, 10, 11.
  @Override
  public List<MenuEntities.MenuCategoryEntity> getMenuCategories(final long menuId) {
    // Unlike the master-table list queries further down, this WHERE clause does filter by menu.
    final String _sql = "SELECT * FROM sync_menu_category WHERE menuId = ? ORDER BY CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // menuId is bound to the only placeholder, the one in the WHERE clause.
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // This table has no create or update columns, so the mapping is shorter than the sync_menu
      // one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // originId is copied as stored. getMasterCategoryForProductLink joins this column against
      // sync_category.id.
      final int _cursorIndexOfOriginId = CursorUtil.getColumnIndexOrThrow(_cursor, "originId");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      // parentId and level are copied as stored. No tree is built from them here, and rows come
      // back flat in sort order rather than grouped under their parents.
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfCategoryButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryButtonColor");
      final int _cursorIndexOfCategoryFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryFontSize");
      final int _cursorIndexOfCategoryFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryFontColor");
      // productIdsJson, childrenJson and productsJson are copied as raw text, not decoded.
      final int _cursorIndexOfProductIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "productIdsJson");
      final int _cursorIndexOfChildrenJson = CursorUtil.getColumnIndexOrThrow(_cursor, "childrenJson");
      final int _cursorIndexOfProductsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "productsJson");
      // Presized from the cursor's row count, which is the number of this menu's categories.
      final List<MenuEntities.MenuCategoryEntity> _result = new ArrayList<MenuEntities.MenuCategoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MenuEntities.MenuCategoryEntity _item;
        _item = new MenuEntities.MenuCategoryEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginId)) {
          _item.originId = null;
        } else {
          _item.originId = _cursor.getLong(_cursorIndexOfOriginId);
        }
        // Because of the WHERE clause, menuId read back from each row equals the argument for
        // every entry in this list.
        if (_cursor.isNull(_cursorIndexOfMenuId)) {
          _item.menuId = null;
        } else {
          _item.menuId = _cursor.getLong(_cursorIndexOfMenuId);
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
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _item.image = null;
        } else {
          _item.image = _cursor.getString(_cursorIndexOfImage);
        }
        // sort is copied so callers can reorder; the list already follows it, with NULL last.
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          _item.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _item.parentId = null;
        } else {
          _item.parentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _item.level = null;
        } else {
          _item.level = _cursor.getInt(_cursorIndexOfLevel);
        }
        // Per-category button color and font settings are copied as stored. No fallback to the
        // menu-wide menuCategoryColor or menuFontSize happens here.
        if (_cursor.isNull(_cursorIndexOfCategoryButtonColor)) {
          _item.categoryButtonColor = null;
        } else {
          _item.categoryButtonColor = _cursor.getString(_cursorIndexOfCategoryButtonColor);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryFontSize)) {
          _item.categoryFontSize = null;
        } else {
          _item.categoryFontSize = _cursor.getInt(_cursorIndexOfCategoryFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryFontColor)) {
          _item.categoryFontColor = null;
        } else {
          _item.categoryFontColor = _cursor.getString(_cursorIndexOfCategoryFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfProductIdsJson)) {
          _item.productIdsJson = null;
        } else {
          _item.productIdsJson = _cursor.getString(_cursorIndexOfProductIdsJson);
        }
        if (_cursor.isNull(_cursorIndexOfChildrenJson)) {
          _item.childrenJson = null;
        } else {
          _item.childrenJson = _cursor.getString(_cursorIndexOfChildrenJson);
        }
        if (_cursor.isNull(_cursorIndexOfProductsJson)) {
          _item.productsJson = null;
        } else {
          _item.productsJson = _cursor.getString(_cursorIndexOfProductsJson);
        }
        _result.add(_item);
      }
      // An empty list, not null, is returned for a menu with no categories.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every product link that sits in one of the given menu's categories. Each link is
  // joined to its menu category on link.categoryId, and only links whose category has the
  // requested menuId are kept; a link whose categoryId matches no menu category drops out of the
  // inner join. Rows are grouped by category id ascending, then ordered by sort with NULL last,
  // then by link id. Example: links (id 1, cat 20, NULL), (id 2, cat 10, sort 3) and (id 3, cat
  // 20, sort 1) come back as 2, 3, 1.
  @Override
  public List<MenuEntities.MenuCategoryProductEntity> getMenuCategoryProducts(final long menuId) {
    // SELECT link.* returns only the link table's columns. The name-based lookups below therefore
    // find the link's id and sort, not the category's columns of the same names.
    final String _sql = "SELECT link.* FROM sync_menu_category_product AS link INNER JOIN sync_menu_category AS menu_category ON menu_category.id = link.categoryId WHERE menu_category.menuId = ? ORDER BY menu_category.id, CASE WHEN link.sort IS NULL THEN 1 ELSE 0 END, link.sort, link.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // menuId is compared with menu_category.menuId through the join; none of the link columns read
    // below holds a menu id.
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // This id is the link's own id, the value the single-link lookups further down take as
      // linkId.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      // displayName1 and displayName2 belong to the link and are read as stored. A NULL is not
      // replaced with the product's own name here.
      final int _cursorIndexOfDisplayName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName1");
      final int _cursorIndexOfDisplayName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName2");
      final int _cursorIndexOfProductButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "productButtonColor");
      final int _cursorIndexOfProductFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "productFontSize");
      final int _cursorIndexOfProductFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "productFontColor");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final List<MenuEntities.MenuCategoryProductEntity> _result = new ArrayList<MenuEntities.MenuCategoryProductEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MenuEntities.MenuCategoryProductEntity _item;
        _item = new MenuEntities.MenuCategoryProductEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        // The inner join requires link.categoryId to equal a category id, so categoryId is never
        // NULL in this query's rows; the isNull check still runs as in the other mappings.
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null;
        } else {
          _item.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        }
        // productId can be NULL, since the join only involves categoryId; nothing checks that the
        // product row exists.
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.productId = null;
        } else {
          _item.productId = _cursor.getLong(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayName1)) {
          _item.displayName1 = null;
        } else {
          _item.displayName1 = _cursor.getString(_cursorIndexOfDisplayName1);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayName2)) {
          _item.displayName2 = null;
        } else {
          _item.displayName2 = _cursor.getString(_cursorIndexOfDisplayName2);
        }
        // Per-link button color and font settings are copied as stored, with no fallback to the
        // category or menu values.
        if (_cursor.isNull(_cursorIndexOfProductButtonColor)) {
          _item.productButtonColor = null;
        } else {
          _item.productButtonColor = _cursor.getString(_cursorIndexOfProductButtonColor);
        }
        if (_cursor.isNull(_cursorIndexOfProductFontSize)) {
          _item.productFontSize = null;
        } else {
          _item.productFontSize = _cursor.getInt(_cursorIndexOfProductFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfProductFontColor)) {
          _item.productFontColor = null;
        } else {
          _item.productFontColor = _cursor.getString(_cursorIndexOfProductFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          _item.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        _result.add(_item);
      }
      // Callers get the links of all of the menu's categories in one flat list, grouped by
      // category id.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns sync_category rows ordered by id. The menuId argument does not select a menu; it is
  // only compared with zero. For menuId 0 or more the test ? < 0 is false, so only rows with a
  // non-NULL id come back; for a negative menuId it is true and every row comes back. Example:
  // with ids 1, 2 and one NULL, menuId 5 returns 1 and 2, while menuId -1 returns all three, the
  // NULL first because SQLite sorts NULL before numbers.
  @Override
  public List<CategoryEntities.CategoryEntity> getMasterCategories(final long menuId) {
    // The bound value only feeds the comparison ? < 0, which lets one statement serve both the
    // filtered and the unfiltered result.
    final String _sql = "SELECT * FROM sync_category WHERE id IS NOT NULL OR ? < 0 ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding a long means any menuId, zero included, falls on the non-negative side and returns
    // only non-NULL ids.
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDiscountable = CursorUtil.getColumnIndexOrThrow(_cursor, "discountable");
      final int _cursorIndexOfPrinterId = CursorUtil.getColumnIndexOrThrow(_cursor, "printerId");
      final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfTaxRateId = CursorUtil.getColumnIndexOrThrow(_cursor, "taxRateId");
      final int _cursorIndexOfTaxClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "taxClassCode");
      final int _cursorIndexOfModifierIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifierIdsJson");
      final int _cursorIndexOfModifiersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiersJson");
      final int _cursorIndexOfProductsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "productsJson");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
      final int _cursorIndexOfLocalCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localCreateTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      // Presized from the row count, which here is the whole table or the whole table minus
      // NULL-id rows.
      final List<CategoryEntities.CategoryEntity> _result = new ArrayList<CategoryEntities.CategoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CategoryEntities.CategoryEntity _item;
        _item = new CategoryEntities.CategoryEntity();
        // id can come back null only for a negative menuId, since otherwise the WHERE clause drops
        // NULL ids.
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
        // code, shortName and the name columns are plain text copies.
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.code = null;
        } else {
          _item.code = _cursor.getString(_cursorIndexOfCode);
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
        if (_cursor.isNull(_cursorIndexOfShortName)) {
          _item.shortName = null;
        } else {
          _item.shortName = _cursor.getString(_cursorIndexOfShortName);
        }
        // typeId, printerId, storeId, taxRateId and the user columns are read as Long values.
        if (_cursor.isNull(_cursorIndexOfTypeId)) {
          _item.typeId = null;
        } else {
          _item.typeId = _cursor.getLong(_cursorIndexOfTypeId);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        // discountable stays a nullable Integer, while disabled further down becomes a Boolean;
        // the two flag columns are handled differently.
        if (_cursor.isNull(_cursorIndexOfDiscountable)) {
          _item.discountable = null;
        } else {
          _item.discountable = _cursor.getInt(_cursorIndexOfDiscountable);
        }
        if (_cursor.isNull(_cursorIndexOfPrinterId)) {
          _item.printerId = null;
        } else {
          _item.printerId = _cursor.getLong(_cursorIndexOfPrinterId);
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
          _item.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        // parentId and level are copied, but the list is ordered by id only, so children can come
        // before their parents.
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _item.parentId = null;
        } else {
          _item.parentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        if (_cursor.isNull(_cursorIndexOfStoreId)) {
          _item.storeId = null;
        } else {
          _item.storeId = _cursor.getLong(_cursorIndexOfStoreId);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _item.level = null;
        } else {
          _item.level = _cursor.getInt(_cursorIndexOfLevel);
        }
        // taxRateId is numeric and taxClassCode is text; both pass through unchanged.
        if (_cursor.isNull(_cursorIndexOfTaxRateId)) {
          _item.taxRateId = null;
        } else {
          _item.taxRateId = _cursor.getLong(_cursorIndexOfTaxRateId);
        }
        if (_cursor.isNull(_cursorIndexOfTaxClassCode)) {
          _item.taxClassCode = null;
        } else {
          _item.taxClassCode = _cursor.getString(_cursorIndexOfTaxClassCode);
        }
        // modifierIdsJson, modifiersJson and productsJson are kept as raw text. The link rows in
        // sync_category_modifier_group are read separately by getCategoryModifierGroups.
        if (_cursor.isNull(_cursorIndexOfModifierIdsJson)) {
          _item.modifierIdsJson = null;
        } else {
          _item.modifierIdsJson = _cursor.getString(_cursorIndexOfModifierIdsJson);
        }
        if (_cursor.isNull(_cursorIndexOfModifiersJson)) {
          _item.modifiersJson = null;
        } else {
          _item.modifiersJson = _cursor.getString(_cursorIndexOfModifiersJson);
        }
        if (_cursor.isNull(_cursorIndexOfProductsJson)) {
          _item.productsJson = null;
        } else {
          _item.productsJson = _cursor.getString(_cursorIndexOfProductsJson);
        }
        // disabled is stored as an integer and exposed as a Boolean. The value is first read into
        // a nullable Integer so that SQL NULL stays null, then any non-zero value becomes true and
        // 0 becomes false. Example: 0 gives false, 1 gives true, 2 also gives true, and NULL gives
        // null.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDisabled);
        }
        final Boolean _tmp_1;
        // The null test comes first because _tmp != 0 unboxes _tmp, and unboxing a null Integer
        // throws a NullPointerException.
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
        // The entity field therefore has three states: true, false and null for an unknown value.
        _item.disabled = _tmp_1;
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns sync_product rows ordered by id, under the same menuId rule as getMasterCategories.
  // For menuId 0 or more only rows with a non-NULL id come back; for a negative menuId every row
  // does. The products are not narrowed to the ones the menu links to. The menu's own links come
  // from getMenuCategoryProducts.
  @Override
  public List<ProductEntities.ProductEntity> getProducts(final long menuId) {
    // As in getMasterCategories, the placeholder only appears in ? < 0, so no product column is
    // matched against menuId.
    final String _sql = "SELECT * FROM sync_product WHERE id IS NOT NULL OR ? < 0 ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Any menuId of zero or more gives the same result, so callers passing different menus receive
    // the same list.
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // This is the widest mapping in the file. A rename of any of these columns in sync_product
      // makes the lookup throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
      final int _cursorIndexOfDescription1 = CursorUtil.getColumnIndexOrThrow(_cursor, "description1");
      final int _cursorIndexOfDescription2 = CursorUtil.getColumnIndexOrThrow(_cursor, "description2");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfPrinter = CursorUtil.getColumnIndexOrThrow(_cursor, "printer");
      final int _cursorIndexOfPrinterId = CursorUtil.getColumnIndexOrThrow(_cursor, "printerId");
      final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsCombo = CursorUtil.getColumnIndexOrThrow(_cursor, "isCombo");
      final int _cursorIndexOfComboType = CursorUtil.getColumnIndexOrThrow(_cursor, "comboType");
      final int _cursorIndexOfIsDiscountable = CursorUtil.getColumnIndexOrThrow(_cursor, "isDiscountable");
      final int _cursorIndexOfPlu = CursorUtil.getColumnIndexOrThrow(_cursor, "plu");
      final int _cursorIndexOfIsOpenPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpenPrice");
      final int _cursorIndexOfAutoPopupModifierPage = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPopupModifierPage");
      final int _cursorIndexOfHideReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "hideReceipt");
      final int _cursorIndexOfNonRevenue = CursorUtil.getColumnIndexOrThrow(_cursor, "nonRevenue");
      final int _cursorIndexOfIsPayout = CursorUtil.getColumnIndexOrThrow(_cursor, "isPayout");
      final int _cursorIndexOfPriceConfirm = CursorUtil.getColumnIndexOrThrow(_cursor, "priceConfirm");
      final int _cursorIndexOfIsScaleItem = CursorUtil.getColumnIndexOrThrow(_cursor, "isScaleItem");
      final int _cursorIndexOfWeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "weightUnit");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      final int _cursorIndexOfTaxRateId = CursorUtil.getColumnIndexOrThrow(_cursor, "taxRateId");
      final int _cursorIndexOfTaxClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "taxClassCode");
      final int _cursorIndexOfVariantsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "variantsJson");
      final int _cursorIndexOfCategoryFullPathJson = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryFullPathJson");
      final int _cursorIndexOfPriceA = CursorUtil.getColumnIndexOrThrow(_cursor, "priceA");
      final int _cursorIndexOfPriceB = CursorUtil.getColumnIndexOrThrow(_cursor, "priceB");
      final int _cursorIndexOfPriceC = CursorUtil.getColumnIndexOrThrow(_cursor, "priceC");
      final int _cursorIndexOfPriceD = CursorUtil.getColumnIndexOrThrow(_cursor, "priceD");
      final int _cursorIndexOfPriceE = CursorUtil.getColumnIndexOrThrow(_cursor, "priceE");
      final int _cursorIndexOfModifierIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifierIdsJson");
      final int _cursorIndexOfCategoryModifierIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryModifierIdsJson");
      final int _cursorIndexOfCombosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "combosJson");
      final int _cursorIndexOfLocalCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localCreateTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final List<ProductEntities.ProductEntity> _result = new ArrayList<ProductEntities.ProductEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProductEntities.ProductEntity _item;
        _item = new ProductEntities.ProductEntity();
        // id is null only when a negative menuId let NULL-id rows through.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          _item.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        // categoryId is the product's own category. getProductCategoryForProductLink joins on this
        // column.
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null;
        } else {
          _item.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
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
        if (_cursor.isNull(_cursorIndexOfShortName)) {
          _item.shortName = null;
        } else {
          _item.shortName = _cursor.getString(_cursorIndexOfShortName);
        }
        if (_cursor.isNull(_cursorIndexOfBtnColor)) {
          _item.btnColor = null;
        } else {
          _item.btnColor = _cursor.getString(_cursorIndexOfBtnColor);
        }
        if (_cursor.isNull(_cursorIndexOfDescription1)) {
          _item.description1 = null;
        } else {
          _item.description1 = _cursor.getString(_cursorIndexOfDescription1);
        }
        if (_cursor.isNull(_cursorIndexOfDescription2)) {
          _item.description2 = null;
        } else {
          _item.description2 = _cursor.getString(_cursorIndexOfDescription2);
        }
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _item.remarks = null;
        } else {
          _item.remarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        // printer is text and printerId is a number; the two are copied independently, with no
        // cross-check.
        if (_cursor.isNull(_cursorIndexOfPrinter)) {
          _item.printer = null;
        } else {
          _item.printer = _cursor.getString(_cursorIndexOfPrinter);
        }
        if (_cursor.isNull(_cursorIndexOfPrinterId)) {
          _item.printerId = null;
        } else {
          _item.printerId = _cursor.getLong(_cursorIndexOfPrinterId);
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
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        // Flag columns such as isCombo, isDiscountable, isOpenPrice and hideReceipt stay nullable
        // Integer values instead of Booleans, so 0, 1, other numbers and NULL all reach the caller
        // as stored.
        if (_cursor.isNull(_cursorIndexOfIsCombo)) {
          _item.isCombo = null;
        } else {
          _item.isCombo = _cursor.getInt(_cursorIndexOfIsCombo);
        }
        // comboType is a number copied as stored; its meaning is not interpreted here.
        if (_cursor.isNull(_cursorIndexOfComboType)) {
          _item.comboType = null;
        } else {
          _item.comboType = _cursor.getInt(_cursorIndexOfComboType);
        }
        if (_cursor.isNull(_cursorIndexOfIsDiscountable)) {
          _item.isDiscountable = null;
        } else {
          _item.isDiscountable = _cursor.getInt(_cursorIndexOfIsDiscountable);
        }
        // plu and weightUnit are read as text.
        if (_cursor.isNull(_cursorIndexOfPlu)) {
          _item.plu = null;
        } else {
          _item.plu = _cursor.getString(_cursorIndexOfPlu);
        }
        if (_cursor.isNull(_cursorIndexOfIsOpenPrice)) {
          _item.isOpenPrice = null;
        } else {
          _item.isOpenPrice = _cursor.getInt(_cursorIndexOfIsOpenPrice);
        }
        if (_cursor.isNull(_cursorIndexOfAutoPopupModifierPage)) {
          _item.autoPopupModifierPage = null;
        } else {
          _item.autoPopupModifierPage = _cursor.getInt(_cursorIndexOfAutoPopupModifierPage);
        }
        if (_cursor.isNull(_cursorIndexOfHideReceipt)) {
          _item.hideReceipt = null;
        } else {
          _item.hideReceipt = _cursor.getInt(_cursorIndexOfHideReceipt);
        }
        if (_cursor.isNull(_cursorIndexOfNonRevenue)) {
          _item.nonRevenue = null;
        } else {
          _item.nonRevenue = _cursor.getInt(_cursorIndexOfNonRevenue);
        }
        if (_cursor.isNull(_cursorIndexOfIsPayout)) {
          _item.isPayout = null;
        } else {
          _item.isPayout = _cursor.getInt(_cursorIndexOfIsPayout);
        }
        if (_cursor.isNull(_cursorIndexOfPriceConfirm)) {
          _item.priceConfirm = null;
        } else {
          _item.priceConfirm = _cursor.getInt(_cursorIndexOfPriceConfirm);
        }
        if (_cursor.isNull(_cursorIndexOfIsScaleItem)) {
          _item.isScaleItem = null;
        } else {
          _item.isScaleItem = _cursor.getInt(_cursorIndexOfIsScaleItem);
        }
        if (_cursor.isNull(_cursorIndexOfWeightUnit)) {
          _item.weightUnit = null;
        } else {
          _item.weightUnit = _cursor.getString(_cursorIndexOfWeightUnit);
        }
        if (_cursor.isNull(_cursorIndexOfStoreId)) {
          _item.storeId = null;
        } else {
          _item.storeId = _cursor.getLong(_cursorIndexOfStoreId);
        }
        if (_cursor.isNull(_cursorIndexOfTaxRateId)) {
          _item.taxRateId = null;
        } else {
          _item.taxRateId = _cursor.getLong(_cursorIndexOfTaxRateId);
        }
        if (_cursor.isNull(_cursorIndexOfTaxClassCode)) {
          _item.taxClassCode = null;
        } else {
          _item.taxClassCode = _cursor.getString(_cursorIndexOfTaxClassCode);
        }
        // variantsJson is raw text, separate from the sync_product_variant rows that
        // getProductVariants reads.
        if (_cursor.isNull(_cursorIndexOfVariantsJson)) {
          _item.variantsJson = null;
        } else {
          _item.variantsJson = _cursor.getString(_cursorIndexOfVariantsJson);
        }
        // categoryFullPathJson is raw text; no category lookup is done with it here.
        if (_cursor.isNull(_cursorIndexOfCategoryFullPathJson)) {
          _item.categoryFullPathJson = null;
        } else {
          _item.categoryFullPathJson = _cursor.getString(_cursorIndexOfCategoryFullPathJson);
        }
        // Each price is read as text and handed to BigDecimalConverter.fromString. Reading it with
        // getString rather than getDouble avoids passing the stored text through a Java double
        // before the converter sees it.
        final String _tmp;
        // A NULL price column reaches the converter as null; what the field receives then is up to
        // BigDecimalConverter.
        if (_cursor.isNull(_cursorIndexOfPriceA)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPriceA);
        }
        _item.priceA = BigDecimalConverter.fromString(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfPriceB)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfPriceB);
        }
        _item.priceB = BigDecimalConverter.fromString(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPriceC)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfPriceC);
        }
        _item.priceC = BigDecimalConverter.fromString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPriceD)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPriceD);
        }
        // sync_product carries only the tiers A to E; variants have more tiers, up to I.
        _item.priceD = BigDecimalConverter.fromString(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPriceE)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPriceE);
        }
        _item.priceE = BigDecimalConverter.fromString(_tmp_4);
        // modifierIdsJson, categoryModifierIdsJson and combosJson are raw text. The product links
        // to modifier groups are also stored as rows, read by getProductModifierGroups.
        if (_cursor.isNull(_cursorIndexOfModifierIdsJson)) {
          _item.modifierIdsJson = null;
        } else {
          _item.modifierIdsJson = _cursor.getString(_cursorIndexOfModifierIdsJson);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryModifierIdsJson)) {
          _item.categoryModifierIdsJson = null;
        } else {
          _item.categoryModifierIdsJson = _cursor.getString(_cursorIndexOfCategoryModifierIdsJson);
        }
        if (_cursor.isNull(_cursorIndexOfCombosJson)) {
          _item.combosJson = null;
        } else {
          _item.combosJson = _cursor.getString(_cursorIndexOfCombosJson);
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
        _result.add(_item);
      }
      // The products come back ordered by id, with no sort or category grouping, even though sort
      // and categoryId are read.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns sync_product_variant rows grouped by productId ascending, and within a product ordered
  // by sort with NULL last, then by id. The menuId argument only toggles the productId IS NOT NULL
  // test. For menuId 0 or more, variants without a productId are left out; for a negative menuId
  // they are kept and come first, because NULL sorts first. Example: variants (id 5, product 2,
  // sort 1), (id 6, product 1, NULL) and (id 7, product 1, sort 0) come back as 7, 6, 5.
  @Override
  public List<ProductEntities.ProductVariantEntity> getProductVariants(final long menuId) {
    // Here the toggle applies to productId, not id, so variants with a NULL id are returned for
    // any menuId.
    final String _sql = "SELECT * FROM sync_product_variant WHERE productId IS NOT NULL OR ? < 0 ORDER BY productId, CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      // Nine price tiers, A to I, plus cost and currentPrice are decimal columns, each converted
      // through BigDecimalConverter.
      final int _cursorIndexOfPriceA = CursorUtil.getColumnIndexOrThrow(_cursor, "priceA");
      final int _cursorIndexOfPriceB = CursorUtil.getColumnIndexOrThrow(_cursor, "priceB");
      final int _cursorIndexOfPriceC = CursorUtil.getColumnIndexOrThrow(_cursor, "priceC");
      final int _cursorIndexOfPriceD = CursorUtil.getColumnIndexOrThrow(_cursor, "priceD");
      final int _cursorIndexOfPriceE = CursorUtil.getColumnIndexOrThrow(_cursor, "priceE");
      final int _cursorIndexOfPriceF = CursorUtil.getColumnIndexOrThrow(_cursor, "priceF");
      final int _cursorIndexOfPriceG = CursorUtil.getColumnIndexOrThrow(_cursor, "priceG");
      final int _cursorIndexOfPriceH = CursorUtil.getColumnIndexOrThrow(_cursor, "priceH");
      final int _cursorIndexOfPriceI = CursorUtil.getColumnIndexOrThrow(_cursor, "priceI");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfIsCombo = CursorUtil.getColumnIndexOrThrow(_cursor, "isCombo");
      final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
      final int _cursorIndexOfCurrentPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPrice");
      final int _cursorIndexOfReplacedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedJson");
      final List<ProductEntities.ProductVariantEntity> _result = new ArrayList<ProductEntities.ProductVariantEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProductEntities.ProductVariantEntity _item;
        _item = new ProductEntities.ProductVariantEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        // productId is NULL here only when a negative menuId let such rows through.
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.productId = null;
        } else {
          _item.productId = _cursor.getLong(_cursorIndexOfProductId);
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
        // Each tier takes the same path: read as text when present, null otherwise, then convert.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPriceA)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPriceA);
        }
        _item.priceA = BigDecimalConverter.fromString(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfPriceB)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfPriceB);
        }
        _item.priceB = BigDecimalConverter.fromString(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPriceC)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfPriceC);
        }
        _item.priceC = BigDecimalConverter.fromString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPriceD)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPriceD);
        }
        _item.priceD = BigDecimalConverter.fromString(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPriceE)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPriceE);
        }
        _item.priceE = BigDecimalConverter.fromString(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfPriceF)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfPriceF);
        }
        _item.priceF = BigDecimalConverter.fromString(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPriceG)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPriceG);
        }
        _item.priceG = BigDecimalConverter.fromString(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfPriceH)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfPriceH);
        }
        _item.priceH = BigDecimalConverter.fromString(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfPriceI)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfPriceI);
        }
        _item.priceI = BigDecimalConverter.fromString(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfCost);
        }
        // cost is converted like the prices.
        _item.cost = BigDecimalConverter.fromString(_tmp_9);
        // isDefault stays an Integer, and the ORDER BY does not favour default variants; the list
        // order is productId, sort, id only.
        if (_cursor.isNull(_cursorIndexOfIsDefault)) {
          _item.isDefault = null;
        } else {
          _item.isDefault = _cursor.getInt(_cursorIndexOfIsDefault);
        }
        // Variants of every status are returned; getFirstActiveVariant is the lookup that filters
        // on status 1.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          _item.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        if (_cursor.isNull(_cursorIndexOfIsCombo)) {
          _item.isCombo = null;
        } else {
          _item.isCombo = _cursor.getInt(_cursorIndexOfIsCombo);
        }
        // point is a whole number read with getInt.
        if (_cursor.isNull(_cursorIndexOfPoint)) {
          _item.point = null;
        } else {
          _item.point = _cursor.getInt(_cursorIndexOfPoint);
        }
        // currentPrice is a separate column from the tier prices and is converted the same way.
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfCurrentPrice)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfCurrentPrice);
        }
        _item.currentPrice = BigDecimalConverter.fromString(_tmp_10);
        // replacedJson is raw text.
        if (_cursor.isNull(_cursorIndexOfReplacedJson)) {
          _item.replacedJson = null;
        } else {
          _item.replacedJson = _cursor.getString(_cursorIndexOfReplacedJson);
        }
        _result.add(_item);
      }
      // Consecutive entries with the same productId form one product's variant list, which lets
      // callers group them in a single pass.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows linking products to modifier groups, ordered by productId then id so that
  // each product's links sit next to each other. For menuId 0 or more, rows with a NULL productId
  // are left out; a negative menuId keeps them, at the front. Only ids are read; the group details
  // come from getModifierGroups or getModifierGroup.
  @Override
  public List<ProductEntities.ProductModifierGroupEntity> getProductModifierGroups(final long menuId) {
    final String _sql = "SELECT * FROM sync_product_modifier_group WHERE productId IS NOT NULL OR ? < 0 ORDER BY productId, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // menuId only drives ? < 0, so no product or menu is matched against it.
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfModifierGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "modifierGroupId");
      // Presized to the number of link rows, which can include several rows for the same product.
      final List<ProductEntities.ProductModifierGroupEntity> _result = new ArrayList<ProductEntities.ProductModifierGroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProductEntities.ProductModifierGroupEntity _item;
        _item = new ProductEntities.ProductModifierGroupEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.productId = null;
        } else {
          _item.productId = _cursor.getLong(_cursorIndexOfProductId);
        }
        // modifierGroupId is copied as stored, with no check that the group exists in
        // sync_modifier_group.
        if (_cursor.isNull(_cursorIndexOfModifierGroupId)) {
          _item.modifierGroupId = null;
        } else {
          _item.modifierGroupId = _cursor.getLong(_cursorIndexOfModifierGroupId);
        }
        _result.add(_item);
      }
      // Duplicate product and group pairs, if stored, appear once per row; nothing is merged here.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows linking categories to modifier groups, ordered by categoryId then id so each
  // category's links are adjacent. For menuId 0 or more, rows with a NULL categoryId are dropped;
  // a negative menuId keeps them at the front. allowedModifierGroupCount reads this table together
  // with sync_product_modifier_group.
  @Override
  public List<CategoryEntities.CategoryModifierGroupEntity> getCategoryModifierGroups(final long menuId) {
    final String _sql = "SELECT * FROM sync_category_modifier_group WHERE categoryId IS NOT NULL OR ? < 0 ORDER BY categoryId, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Same toggle as the other master lists; the bound value never selects a category.
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfModifierGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "modifierGroupId");
      final List<CategoryEntities.CategoryModifierGroupEntity> _result = new ArrayList<CategoryEntities.CategoryModifierGroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CategoryEntities.CategoryModifierGroupEntity _item;
        _item = new CategoryEntities.CategoryModifierGroupEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        // categoryId refers to sync_category ids, the same ids getCategory takes.
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null;
        } else {
          _item.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        }
        // modifierGroupId is read as a Long; NULL stays null.
        if (_cursor.isNull(_cursorIndexOfModifierGroupId)) {
          _item.modifierGroupId = null;
        } else {
          _item.modifierGroupId = _cursor.getLong(_cursorIndexOfModifierGroupId);
        }
        _result.add(_item);
      }
      // An empty table gives an empty list, not null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every sync_modifier_group row, ordered by sort with NULL last, then by id. There is no
  // argument and no WHERE clause, so groups of every status are included. Example: groups (id 1,
  // NULL), (id 2, sort 4) and (id 3, sort 4) come back as 2, 3, 1.
  @Override
  public List<ModifierEntities.ModifierGroupEntity> getModifierGroups() {
    final String _sql = "SELECT * FROM sync_modifier_group ORDER BY CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    // Zero bound arguments, matching the SQL without placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // type is an integer copied as stored; its values are not interpreted here.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      // maxQuantity and minQuantity are copied without checking that the minimum stays at or below
      // the maximum.
      final int _cursorIndexOfMaxQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "maxQuantity");
      final int _cursorIndexOfMinQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "minQuantity");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // isEmenu, isOnline and isAll stay nullable Integer flags rather than Booleans.
      final int _cursorIndexOfIsEmenu = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmenu");
      final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
      final int _cursorIndexOfIsAll = CursorUtil.getColumnIndexOrThrow(_cursor, "isAll");
      final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      // itemsJson is raw text. The item rows themselves come from getModifierItems.
      final int _cursorIndexOfItemsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "itemsJson");
      final List<ModifierEntities.ModifierGroupEntity> _result = new ArrayList<ModifierEntities.ModifierGroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ModifierEntities.ModifierGroupEntity _item;
        _item = new ModifierEntities.ModifierGroupEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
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
        if (_cursor.isNull(_cursorIndexOfMaxQuantity)) {
          _item.maxQuantity = null;
        } else {
          _item.maxQuantity = _cursor.getInt(_cursorIndexOfMaxQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfMinQuantity)) {
          _item.minQuantity = null;
        } else {
          _item.minQuantity = _cursor.getInt(_cursorIndexOfMinQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfIsEmenu)) {
          _item.isEmenu = null;
        } else {
          _item.isEmenu = _cursor.getInt(_cursorIndexOfIsEmenu);
        }
        if (_cursor.isNull(_cursorIndexOfIsOnline)) {
          _item.isOnline = null;
        } else {
          _item.isOnline = _cursor.getInt(_cursorIndexOfIsOnline);
        }
        if (_cursor.isNull(_cursorIndexOfIsAll)) {
          _item.isAll = null;
        } else {
          _item.isAll = _cursor.getInt(_cursorIndexOfIsAll);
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
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          _item.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        if (_cursor.isNull(_cursorIndexOfStoreId)) {
          _item.storeId = null;
        } else {
          _item.storeId = _cursor.getLong(_cursorIndexOfStoreId);
        }
        if (_cursor.isNull(_cursorIndexOfItemsJson)) {
          _item.itemsJson = null;
        } else {
          _item.itemsJson = _cursor.getString(_cursorIndexOfItemsJson);
        }
        _result.add(_item);
      }
      // Groups come back in display order: numbered sort values first, then unsorted groups by id.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every sync_modifier_item row, grouped by groupId and within a group ordered by sort
  // with NULL last, then by id. Items with a NULL groupId come before every group, because SQLite
  // places NULL first in ascending order. Example: items (id 1, group 2, sort 0), (id 2, group 1,
  // NULL) and (id 3, group 1, sort 3) come back as 3, 2, 1.
  @Override
  public List<ModifierEntities.ModifierItemEntity> getModifierItems() {
    final String _sql = "SELECT * FROM sync_modifier_item ORDER BY groupId, CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    // No placeholders, so the pooled statement is taken with zero argument slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      // productId is an item column, copied as stored; it is separate from the group link.
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfIsFixedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "isFixedPrice");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfPriceGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "priceGroupId");
      final List<ModifierEntities.ModifierItemEntity> _result = new ArrayList<ModifierEntities.ModifierItemEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ModifierEntities.ModifierItemEntity _item;
        _item = new ModifierEntities.ModifierItemEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        // groupId is the key the list is grouped by, so consecutive items with equal groupId
        // belong to one group.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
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
        // price is the only decimal column on an item and goes through BigDecimalConverter.
        // isFixedPrice and isDefault stay Integer flags.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPrice);
        }
        _item.price = BigDecimalConverter.fromString(_tmp);
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.productId = null;
        } else {
          _item.productId = _cursor.getLong(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          _item.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        if (_cursor.isNull(_cursorIndexOfIsFixedPrice)) {
          _item.isFixedPrice = null;
        } else {
          _item.isFixedPrice = _cursor.getInt(_cursorIndexOfIsFixedPrice);
        }
        if (_cursor.isNull(_cursorIndexOfIsDefault)) {
          _item.isDefault = null;
        } else {
          _item.isDefault = _cursor.getInt(_cursorIndexOfIsDefault);
        }
        // priceGroupId is text here, as in sync_menu.
        if (_cursor.isNull(_cursorIndexOfPriceGroupId)) {
          _item.priceGroupId = null;
        } else {
          _item.priceGroupId = _cursor.getString(_cursorIndexOfPriceGroupId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads one sync_menu_category_product row by the link's own id, or null when that id is
  // unknown. categoryId and productId are returned as stored; nothing here checks that the
  // category or the product still exists.
  @Override
  public MenuEntities.MenuCategoryProductEntity getMenuProductLink(final long linkId) {
    final String _sql = "SELECT * FROM sync_menu_category_product WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // linkId is bound to the one placeholder, which matches only the link table's id column.
    _statement.bindLong(_argIndex, linkId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same columns as getMenuCategoryProducts, looked up before the cursor is positioned.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfDisplayName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName1");
      final int _cursorIndexOfDisplayName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName2");
      final int _cursorIndexOfProductButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "productButtonColor");
      final int _cursorIndexOfProductFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "productFontSize");
      final int _cursorIndexOfProductFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "productFontColor");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final MenuEntities.MenuCategoryProductEntity _result;
      // A missing link takes the null branch instead of throwing.
      if (_cursor.moveToFirst()) {
        _result = new MenuEntities.MenuCategoryProductEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _result.categoryId = null;
        } else {
          _result.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.productId = null;
        } else {
          _result.productId = _cursor.getLong(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayName1)) {
          _result.displayName1 = null;
        } else {
          _result.displayName1 = _cursor.getString(_cursorIndexOfDisplayName1);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayName2)) {
          _result.displayName2 = null;
        } else {
          _result.displayName2 = _cursor.getString(_cursorIndexOfDisplayName2);
        }
        if (_cursor.isNull(_cursorIndexOfProductButtonColor)) {
          _result.productButtonColor = null;
        } else {
          _result.productButtonColor = _cursor.getString(_cursorIndexOfProductButtonColor);
        }
        if (_cursor.isNull(_cursorIndexOfProductFontSize)) {
          _result.productFontSize = null;
        } else {
          _result.productFontSize = _cursor.getInt(_cursorIndexOfProductFontSize);
        }
        if (_cursor.isNull(_cursorIndexOfProductFontColor)) {
          _result.productFontColor = null;
        } else {
          _result.productFontColor = _cursor.getString(_cursorIndexOfProductFontColor);
        }
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _result.sort = null;
        } else {
          _result.sort = _cursor.getInt(_cursorIndexOfSort);
        }
      } else {
        // Null when no link has this id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Walks from a product link up to its menu: link.categoryId selects a sync_menu_category, and
  // that row's menuId selects the sync_menu row returned. If any step has no match, the inner
  // joins produce no row and the method returns null. Example: link 40 with categoryId 12, where
  // category 12 has menuId 3, returns menu 3.
  @Override
  public MenuEntities.MenuEntity getMenuForProductLink(final long linkId) {
    // Only menu.* is selected, so names such as id, name1 and sort resolve to the menu's columns
    // and not to the joined tables' columns of the same names.
    final String _sql = "SELECT menu.* FROM sync_menu AS menu INNER JOIN sync_menu_category AS category ON category.menuId = menu.id INNER JOIN sync_menu_category_product AS link ON link.categoryId = category.id WHERE link.id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder matches link.id, so linkId is the link's own id, as in
    // getMenuProductLink.
    _statement.bindLong(_argIndex, linkId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These lookups match the sync_menu columns used by getMenus and getMenu.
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
      final MenuEntities.MenuEntity _result;
      // Positioned on the joined row, or false when the link, its category or its menu is missing.
      if (_cursor.moveToFirst()) {
        _result = new MenuEntities.MenuEntity();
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
        // A broken step anywhere along the link, category and menu chain lands here.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Walks from a product link to the category of its product: link.productId selects a
  // sync_product, and that product's categoryId selects the sync_category returned. This is the
  // product's own category, which can differ from the menu category the link sits in. Returns null
  // when the link, the product or the category is missing. Example: link 40 with productId 8,
  // where product 8 has categoryId 15, returns category 15.
  @Override
  public CategoryEntities.CategoryEntity getProductCategoryForProductLink(final long linkId) {
    // The join path goes through sync_product, not sync_menu_category;
    // getMasterCategoryForProductLink follows the menu-category path instead.
    final String _sql = "SELECT product_category.* FROM sync_category AS product_category INNER JOIN sync_product AS product ON product.categoryId = product_category.id INNER JOIN sync_menu_category_product AS link ON link.productId = product.id WHERE link.id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound to link.id; the other join columns come from the rows themselves.
    _statement.bindLong(_argIndex, linkId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDiscountable = CursorUtil.getColumnIndexOrThrow(_cursor, "discountable");
      final int _cursorIndexOfPrinterId = CursorUtil.getColumnIndexOrThrow(_cursor, "printerId");
      final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfTaxRateId = CursorUtil.getColumnIndexOrThrow(_cursor, "taxRateId");
      final int _cursorIndexOfTaxClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "taxClassCode");
      final int _cursorIndexOfModifierIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifierIdsJson");
      final int _cursorIndexOfModifiersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiersJson");
      final int _cursorIndexOfProductsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "productsJson");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
      final int _cursorIndexOfLocalCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localCreateTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final CategoryEntities.CategoryEntity _result;
      // False when any join step fails to match.
      if (_cursor.moveToFirst()) {
        _result = new CategoryEntities.CategoryEntity();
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
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _result.code = null;
        } else {
          _result.code = _cursor.getString(_cursorIndexOfCode);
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
        if (_cursor.isNull(_cursorIndexOfShortName)) {
          _result.shortName = null;
        } else {
          _result.shortName = _cursor.getString(_cursorIndexOfShortName);
        }
        if (_cursor.isNull(_cursorIndexOfTypeId)) {
          _result.typeId = null;
        } else {
          _result.typeId = _cursor.getLong(_cursorIndexOfTypeId);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfDiscountable)) {
          _result.discountable = null;
        } else {
          _result.discountable = _cursor.getInt(_cursorIndexOfDiscountable);
        }
        if (_cursor.isNull(_cursorIndexOfPrinterId)) {
          _result.printerId = null;
        } else {
          _result.printerId = _cursor.getLong(_cursorIndexOfPrinterId);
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
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _result.parentId = null;
        } else {
          _result.parentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        if (_cursor.isNull(_cursorIndexOfStoreId)) {
          _result.storeId = null;
        } else {
          _result.storeId = _cursor.getLong(_cursorIndexOfStoreId);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _result.level = null;
        } else {
          _result.level = _cursor.getInt(_cursorIndexOfLevel);
        }
        if (_cursor.isNull(_cursorIndexOfTaxRateId)) {
          _result.taxRateId = null;
        } else {
          _result.taxRateId = _cursor.getLong(_cursorIndexOfTaxRateId);
        }
        if (_cursor.isNull(_cursorIndexOfTaxClassCode)) {
          _result.taxClassCode = null;
        } else {
          _result.taxClassCode = _cursor.getString(_cursorIndexOfTaxClassCode);
        }
        if (_cursor.isNull(_cursorIndexOfModifierIdsJson)) {
          _result.modifierIdsJson = null;
        } else {
          _result.modifierIdsJson = _cursor.getString(_cursorIndexOfModifierIdsJson);
        }
        if (_cursor.isNull(_cursorIndexOfModifiersJson)) {
          _result.modifiersJson = null;
        } else {
          _result.modifiersJson = _cursor.getString(_cursorIndexOfModifiersJson);
        }
        if (_cursor.isNull(_cursorIndexOfProductsJson)) {
          _result.productsJson = null;
        } else {
          _result.productsJson = _cursor.getString(_cursorIndexOfProductsJson);
        }
        // Same integer-to-Boolean rule for disabled as in getMasterCategories: NULL stays null, 0
        // is false, and any other value is true.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDisabled);
        }
        // With a null literal on one side and a boolean on the other, the conditional has type
        // Boolean, so the null branch assigns null instead of unboxing it.
        _result.disabled = _tmp == null ? null : _tmp != 0;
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
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads one sync_product row by id, or null when no row has that id. It maps the same columns as
  // getProducts, with the five price tiers A to E converted through BigDecimalConverter.
  @Override
  public ProductEntities.ProductEntity getProduct(final long id) {
    final String _sql = "SELECT * FROM sync_product WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Only the id column is matched, so status is not checked and inactive products are returned
    // too.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
      final int _cursorIndexOfDescription1 = CursorUtil.getColumnIndexOrThrow(_cursor, "description1");
      final int _cursorIndexOfDescription2 = CursorUtil.getColumnIndexOrThrow(_cursor, "description2");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfPrinter = CursorUtil.getColumnIndexOrThrow(_cursor, "printer");
      final int _cursorIndexOfPrinterId = CursorUtil.getColumnIndexOrThrow(_cursor, "printerId");
      final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsCombo = CursorUtil.getColumnIndexOrThrow(_cursor, "isCombo");
      final int _cursorIndexOfComboType = CursorUtil.getColumnIndexOrThrow(_cursor, "comboType");
      final int _cursorIndexOfIsDiscountable = CursorUtil.getColumnIndexOrThrow(_cursor, "isDiscountable");
      final int _cursorIndexOfPlu = CursorUtil.getColumnIndexOrThrow(_cursor, "plu");
      final int _cursorIndexOfIsOpenPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpenPrice");
      final int _cursorIndexOfAutoPopupModifierPage = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPopupModifierPage");
      final int _cursorIndexOfHideReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "hideReceipt");
      final int _cursorIndexOfNonRevenue = CursorUtil.getColumnIndexOrThrow(_cursor, "nonRevenue");
      final int _cursorIndexOfIsPayout = CursorUtil.getColumnIndexOrThrow(_cursor, "isPayout");
      final int _cursorIndexOfPriceConfirm = CursorUtil.getColumnIndexOrThrow(_cursor, "priceConfirm");
      final int _cursorIndexOfIsScaleItem = CursorUtil.getColumnIndexOrThrow(_cursor, "isScaleItem");
      final int _cursorIndexOfWeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "weightUnit");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      final int _cursorIndexOfTaxRateId = CursorUtil.getColumnIndexOrThrow(_cursor, "taxRateId");
      final int _cursorIndexOfTaxClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "taxClassCode");
      final int _cursorIndexOfVariantsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "variantsJson");
      final int _cursorIndexOfCategoryFullPathJson = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryFullPathJson");
      final int _cursorIndexOfPriceA = CursorUtil.getColumnIndexOrThrow(_cursor, "priceA");
      final int _cursorIndexOfPriceB = CursorUtil.getColumnIndexOrThrow(_cursor, "priceB");
      final int _cursorIndexOfPriceC = CursorUtil.getColumnIndexOrThrow(_cursor, "priceC");
      final int _cursorIndexOfPriceD = CursorUtil.getColumnIndexOrThrow(_cursor, "priceD");
      final int _cursorIndexOfPriceE = CursorUtil.getColumnIndexOrThrow(_cursor, "priceE");
      final int _cursorIndexOfModifierIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifierIdsJson");
      final int _cursorIndexOfCategoryModifierIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryModifierIdsJson");
      final int _cursorIndexOfCombosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "combosJson");
      final int _cursorIndexOfLocalCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localCreateTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final ProductEntities.ProductEntity _result;
      // Takes the single row allowed by LIMIT 1, or falls to the null branch.
      if (_cursor.moveToFirst()) {
        _result = new ProductEntities.ProductEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _result.sort = null;
        } else {
          _result.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _result.categoryId = null;
        } else {
          _result.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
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
        if (_cursor.isNull(_cursorIndexOfShortName)) {
          _result.shortName = null;
        } else {
          _result.shortName = _cursor.getString(_cursorIndexOfShortName);
        }
        if (_cursor.isNull(_cursorIndexOfBtnColor)) {
          _result.btnColor = null;
        } else {
          _result.btnColor = _cursor.getString(_cursorIndexOfBtnColor);
        }
        if (_cursor.isNull(_cursorIndexOfDescription1)) {
          _result.description1 = null;
        } else {
          _result.description1 = _cursor.getString(_cursorIndexOfDescription1);
        }
        if (_cursor.isNull(_cursorIndexOfDescription2)) {
          _result.description2 = null;
        } else {
          _result.description2 = _cursor.getString(_cursorIndexOfDescription2);
        }
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _result.remarks = null;
        } else {
          _result.remarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        if (_cursor.isNull(_cursorIndexOfPrinter)) {
          _result.printer = null;
        } else {
          _result.printer = _cursor.getString(_cursorIndexOfPrinter);
        }
        if (_cursor.isNull(_cursorIndexOfPrinterId)) {
          _result.printerId = null;
        } else {
          _result.printerId = _cursor.getLong(_cursorIndexOfPrinterId);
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
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfIsCombo)) {
          _result.isCombo = null;
        } else {
          _result.isCombo = _cursor.getInt(_cursorIndexOfIsCombo);
        }
        if (_cursor.isNull(_cursorIndexOfComboType)) {
          _result.comboType = null;
        } else {
          _result.comboType = _cursor.getInt(_cursorIndexOfComboType);
        }
        if (_cursor.isNull(_cursorIndexOfIsDiscountable)) {
          _result.isDiscountable = null;
        } else {
          _result.isDiscountable = _cursor.getInt(_cursorIndexOfIsDiscountable);
        }
        if (_cursor.isNull(_cursorIndexOfPlu)) {
          _result.plu = null;
        } else {
          _result.plu = _cursor.getString(_cursorIndexOfPlu);
        }
        if (_cursor.isNull(_cursorIndexOfIsOpenPrice)) {
          _result.isOpenPrice = null;
        } else {
          _result.isOpenPrice = _cursor.getInt(_cursorIndexOfIsOpenPrice);
        }
        if (_cursor.isNull(_cursorIndexOfAutoPopupModifierPage)) {
          _result.autoPopupModifierPage = null;
        } else {
          _result.autoPopupModifierPage = _cursor.getInt(_cursorIndexOfAutoPopupModifierPage);
        }
        if (_cursor.isNull(_cursorIndexOfHideReceipt)) {
          _result.hideReceipt = null;
        } else {
          _result.hideReceipt = _cursor.getInt(_cursorIndexOfHideReceipt);
        }
        if (_cursor.isNull(_cursorIndexOfNonRevenue)) {
          _result.nonRevenue = null;
        } else {
          _result.nonRevenue = _cursor.getInt(_cursorIndexOfNonRevenue);
        }
        if (_cursor.isNull(_cursorIndexOfIsPayout)) {
          _result.isPayout = null;
        } else {
          _result.isPayout = _cursor.getInt(_cursorIndexOfIsPayout);
        }
        if (_cursor.isNull(_cursorIndexOfPriceConfirm)) {
          _result.priceConfirm = null;
        } else {
          _result.priceConfirm = _cursor.getInt(_cursorIndexOfPriceConfirm);
        }
        if (_cursor.isNull(_cursorIndexOfIsScaleItem)) {
          _result.isScaleItem = null;
        } else {
          _result.isScaleItem = _cursor.getInt(_cursorIndexOfIsScaleItem);
        }
        if (_cursor.isNull(_cursorIndexOfWeightUnit)) {
          _result.weightUnit = null;
        } else {
          _result.weightUnit = _cursor.getString(_cursorIndexOfWeightUnit);
        }
        if (_cursor.isNull(_cursorIndexOfStoreId)) {
          _result.storeId = null;
        } else {
          _result.storeId = _cursor.getLong(_cursorIndexOfStoreId);
        }
        if (_cursor.isNull(_cursorIndexOfTaxRateId)) {
          _result.taxRateId = null;
        } else {
          _result.taxRateId = _cursor.getLong(_cursorIndexOfTaxRateId);
        }
        if (_cursor.isNull(_cursorIndexOfTaxClassCode)) {
          _result.taxClassCode = null;
        } else {
          _result.taxClassCode = _cursor.getString(_cursorIndexOfTaxClassCode);
        }
        if (_cursor.isNull(_cursorIndexOfVariantsJson)) {
          _result.variantsJson = null;
        } else {
          _result.variantsJson = _cursor.getString(_cursorIndexOfVariantsJson);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryFullPathJson)) {
          _result.categoryFullPathJson = null;
        } else {
          _result.categoryFullPathJson = _cursor.getString(_cursorIndexOfCategoryFullPathJson);
        }
        // Price tiers A to E follow the same text-then-converter path as in getProducts.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPriceA)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPriceA);
        }
        _result.priceA = BigDecimalConverter.fromString(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfPriceB)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfPriceB);
        }
        _result.priceB = BigDecimalConverter.fromString(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPriceC)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfPriceC);
        }
        _result.priceC = BigDecimalConverter.fromString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPriceD)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPriceD);
        }
        _result.priceD = BigDecimalConverter.fromString(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPriceE)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPriceE);
        }
        _result.priceE = BigDecimalConverter.fromString(_tmp_4);
        if (_cursor.isNull(_cursorIndexOfModifierIdsJson)) {
          _result.modifierIdsJson = null;
        } else {
          _result.modifierIdsJson = _cursor.getString(_cursorIndexOfModifierIdsJson);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryModifierIdsJson)) {
          _result.categoryModifierIdsJson = null;
        } else {
          _result.categoryModifierIdsJson = _cursor.getString(_cursorIndexOfCategoryModifierIdsJson);
        }
        if (_cursor.isNull(_cursorIndexOfCombosJson)) {
          _result.combosJson = null;
        } else {
          _result.combosJson = _cursor.getString(_cursorIndexOfCombosJson);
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
        // An unknown product id gives null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads one variant by its own id, or null. The variant's productId is returned as stored, and
  // status is not checked; getFirstActiveVariant picks a product's variant by status instead.
  @Override
  public ProductEntities.ProductVariantEntity getProductVariant(final long id) {
    final String _sql = "SELECT * FROM sync_product_variant WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The placeholder is the variant id, not a product id.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfPriceA = CursorUtil.getColumnIndexOrThrow(_cursor, "priceA");
      final int _cursorIndexOfPriceB = CursorUtil.getColumnIndexOrThrow(_cursor, "priceB");
      final int _cursorIndexOfPriceC = CursorUtil.getColumnIndexOrThrow(_cursor, "priceC");
      final int _cursorIndexOfPriceD = CursorUtil.getColumnIndexOrThrow(_cursor, "priceD");
      final int _cursorIndexOfPriceE = CursorUtil.getColumnIndexOrThrow(_cursor, "priceE");
      final int _cursorIndexOfPriceF = CursorUtil.getColumnIndexOrThrow(_cursor, "priceF");
      final int _cursorIndexOfPriceG = CursorUtil.getColumnIndexOrThrow(_cursor, "priceG");
      final int _cursorIndexOfPriceH = CursorUtil.getColumnIndexOrThrow(_cursor, "priceH");
      final int _cursorIndexOfPriceI = CursorUtil.getColumnIndexOrThrow(_cursor, "priceI");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfIsCombo = CursorUtil.getColumnIndexOrThrow(_cursor, "isCombo");
      final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
      final int _cursorIndexOfCurrentPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPrice");
      final int _cursorIndexOfReplacedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedJson");
      final ProductEntities.ProductVariantEntity _result;
      // Null branch when no variant has this id.
      if (_cursor.moveToFirst()) {
        _result = new ProductEntities.ProductVariantEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.productId = null;
        } else {
          _result.productId = _cursor.getLong(_cursorIndexOfProductId);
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
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPriceA)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPriceA);
        }
        // Every decimal column, the nine tiers plus cost and currentPrice, goes through the
        // converter.
        _result.priceA = BigDecimalConverter.fromString(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfPriceB)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfPriceB);
        }
        _result.priceB = BigDecimalConverter.fromString(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPriceC)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfPriceC);
        }
        _result.priceC = BigDecimalConverter.fromString(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPriceD)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPriceD);
        }
        _result.priceD = BigDecimalConverter.fromString(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPriceE)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPriceE);
        }
        _result.priceE = BigDecimalConverter.fromString(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfPriceF)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfPriceF);
        }
        _result.priceF = BigDecimalConverter.fromString(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPriceG)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPriceG);
        }
        _result.priceG = BigDecimalConverter.fromString(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfPriceH)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfPriceH);
        }
        _result.priceH = BigDecimalConverter.fromString(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfPriceI)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfPriceI);
        }
        _result.priceI = BigDecimalConverter.fromString(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfCost);
        }
        _result.cost = BigDecimalConverter.fromString(_tmp_9);
        if (_cursor.isNull(_cursorIndexOfIsDefault)) {
          _result.isDefault = null;
        } else {
          _result.isDefault = _cursor.getInt(_cursorIndexOfIsDefault);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _result.sort = null;
        } else {
          _result.sort = _cursor.getInt(_cursorIndexOfSort);
        }
        if (_cursor.isNull(_cursorIndexOfIsCombo)) {
          _result.isCombo = null;
        } else {
          _result.isCombo = _cursor.getInt(_cursorIndexOfIsCombo);
        }
        if (_cursor.isNull(_cursorIndexOfPoint)) {
          _result.point = null;
        } else {
          _result.point = _cursor.getInt(_cursorIndexOfPoint);
        }
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfCurrentPrice)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfCurrentPrice);
        }
        _result.currentPrice = BigDecimalConverter.fromString(_tmp_10);
        if (_cursor.isNull(_cursorIndexOfReplacedJson)) {
          _result.replacedJson = null;
        } else {
          _result.replacedJson = _cursor.getString(_cursorIndexOfReplacedJson);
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

      // Picks the variant a product defaults to: among the product's variants with status 1, the
      // one with the lowest sort, NULL sort last, and the lowest id on ties. Returns null when the
      // product has no variant with status 1, including when every variant has status 0 or NULL.
      // Example: variants (id 9, status 1, NULL), (id 10, status 0, sort 0) and (id 11, status 1,
      // sort 2) give variant 11. The isDefault column plays no part in the choice.
      @Override
      public ProductEntities.ProductVariantEntity getFirstActiveVariant(final long productId) {
        // sort IS NULL evaluates to 0 or 1 in SQLite, so ordering by it first works like the CASE
        // term in the list queries: rows with a sort value come before rows without one.
        final String _sql = "SELECT * FROM sync_product_variant WHERE productId = ? AND status = 1 ORDER BY sort IS NULL, sort, id LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // productId is bound to the only placeholder; status 1 is written into the SQL and is not
        // a parameter.
        _statement.bindLong(_argIndex, productId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
          final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
          final int _cursorIndexOfPriceA = CursorUtil.getColumnIndexOrThrow(_cursor, "priceA");
          final int _cursorIndexOfPriceB = CursorUtil.getColumnIndexOrThrow(_cursor, "priceB");
          final int _cursorIndexOfPriceC = CursorUtil.getColumnIndexOrThrow(_cursor, "priceC");
          final int _cursorIndexOfPriceD = CursorUtil.getColumnIndexOrThrow(_cursor, "priceD");
          final int _cursorIndexOfPriceE = CursorUtil.getColumnIndexOrThrow(_cursor, "priceE");
          final int _cursorIndexOfPriceF = CursorUtil.getColumnIndexOrThrow(_cursor, "priceF");
          final int _cursorIndexOfPriceG = CursorUtil.getColumnIndexOrThrow(_cursor, "priceG");
          final int _cursorIndexOfPriceH = CursorUtil.getColumnIndexOrThrow(_cursor, "priceH");
          final int _cursorIndexOfPriceI = CursorUtil.getColumnIndexOrThrow(_cursor, "priceI");
          final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final int _cursorIndexOfIsCombo = CursorUtil.getColumnIndexOrThrow(_cursor, "isCombo");
          final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
          final int _cursorIndexOfCurrentPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPrice");
          final int _cursorIndexOfReplacedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedJson");
          final ProductEntities.ProductVariantEntity _result;
          // Null when the product has no active variant, or when the product id is unknown.
          if (_cursor.moveToFirst()) {
            _result = new ProductEntities.ProductVariantEntity();
            // Each column is read into a local and then assigned; the result matches the direct
            // assignments used by getProductVariant.
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.id = _tmpId;
            final Long _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            }
            _result.productId = _tmpProductId;
            final String _tmpName1;
            if (_cursor.isNull(_cursorIndexOfName1)) {
              _tmpName1 = null;
            } else {
              _tmpName1 = _cursor.getString(_cursorIndexOfName1);
            }
            _result.name1 = _tmpName1;
            final String _tmpName2;
            if (_cursor.isNull(_cursorIndexOfName2)) {
              _tmpName2 = null;
            } else {
              _tmpName2 = _cursor.getString(_cursorIndexOfName2);
            }
            _result.name2 = _tmpName2;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfPriceA)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfPriceA);
            }
            // The converter's result is held in a local before it is stored on the entity; this
            // has no effect on the value.
            final java.math.BigDecimal _tmpPriceA;
            _tmpPriceA = BigDecimalConverter.fromString(_tmp);
            _result.priceA = _tmpPriceA;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfPriceB)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfPriceB);
            }
            final java.math.BigDecimal _tmpPriceB;
            _tmpPriceB = BigDecimalConverter.fromString(_tmp_1);
            _result.priceB = _tmpPriceB;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPriceC)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfPriceC);
            }
            final java.math.BigDecimal _tmpPriceC;
            _tmpPriceC = BigDecimalConverter.fromString(_tmp_2);
            _result.priceC = _tmpPriceC;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPriceD)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfPriceD);
            }
            final java.math.BigDecimal _tmpPriceD;
            _tmpPriceD = BigDecimalConverter.fromString(_tmp_3);
            _result.priceD = _tmpPriceD;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfPriceE)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfPriceE);
            }
            final java.math.BigDecimal _tmpPriceE;
            _tmpPriceE = BigDecimalConverter.fromString(_tmp_4);
            _result.priceE = _tmpPriceE;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfPriceF)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfPriceF);
            }
            final java.math.BigDecimal _tmpPriceF;
            _tmpPriceF = BigDecimalConverter.fromString(_tmp_5);
            _result.priceF = _tmpPriceF;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfPriceG)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfPriceG);
            }
            final java.math.BigDecimal _tmpPriceG;
            _tmpPriceG = BigDecimalConverter.fromString(_tmp_6);
            _result.priceG = _tmpPriceG;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPriceH)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfPriceH);
            }
            final java.math.BigDecimal _tmpPriceH;
            _tmpPriceH = BigDecimalConverter.fromString(_tmp_7);
            _result.priceH = _tmpPriceH;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfPriceI)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfPriceI);
            }
            final java.math.BigDecimal _tmpPriceI;
            _tmpPriceI = BigDecimalConverter.fromString(_tmp_8);
            _result.priceI = _tmpPriceI;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCost)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCost);
            }
            final java.math.BigDecimal _tmpCost;
            _tmpCost = BigDecimalConverter.fromString(_tmp_9);
            _result.cost = _tmpCost;
            // isDefault is read back only; the choice of row was already made by the ORDER BY.
            final Integer _tmpIsDefault;
            if (_cursor.isNull(_cursorIndexOfIsDefault)) {
              _tmpIsDefault = null;
            } else {
              _tmpIsDefault = _cursor.getInt(_cursorIndexOfIsDefault);
            }
            _result.isDefault = _tmpIsDefault;
            // For the returned row this is always 1, because of the WHERE clause.
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            _result.status = _tmpStatus;
            final Integer _tmpSort;
            if (_cursor.isNull(_cursorIndexOfSort)) {
              _tmpSort = null;
            } else {
              _tmpSort = _cursor.getInt(_cursorIndexOfSort);
            }
            _result.sort = _tmpSort;
            final Integer _tmpIsCombo;
            if (_cursor.isNull(_cursorIndexOfIsCombo)) {
              _tmpIsCombo = null;
            } else {
              _tmpIsCombo = _cursor.getInt(_cursorIndexOfIsCombo);
            }
            _result.isCombo = _tmpIsCombo;
            final Integer _tmpPoint;
            if (_cursor.isNull(_cursorIndexOfPoint)) {
              _tmpPoint = null;
            } else {
              _tmpPoint = _cursor.getInt(_cursorIndexOfPoint);
            }
            _result.point = _tmpPoint;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCurrentPrice)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCurrentPrice);
            }
            final java.math.BigDecimal _tmpCurrentPrice;
            _tmpCurrentPrice = BigDecimalConverter.fromString(_tmp_10);
            _result.currentPrice = _tmpCurrentPrice;
            final String _tmpReplacedJson;
            if (_cursor.isNull(_cursorIndexOfReplacedJson)) {
              _tmpReplacedJson = null;
            } else {
              _tmpReplacedJson = _cursor.getString(_cursorIndexOfReplacedJson);
            }
            _result.replacedJson = _tmpReplacedJson;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

      // Loads one sync_category row by id, or null. It maps the same columns as
      // getMasterCategories, including the disabled conversion, and does not check status or
      // disabled.
      @Override
      public CategoryEntities.CategoryEntity getCategory(final long categoryId) {
        final String _sql = "SELECT * FROM sync_category WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // categoryId is bound to sync_category.id, the same id space as a product's categoryId.
        _statement.bindLong(_argIndex, categoryId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
          final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
          final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
          final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfDiscountable = CursorUtil.getColumnIndexOrThrow(_cursor, "discountable");
          final int _cursorIndexOfPrinterId = CursorUtil.getColumnIndexOrThrow(_cursor, "printerId");
          final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfTaxRateId = CursorUtil.getColumnIndexOrThrow(_cursor, "taxRateId");
          final int _cursorIndexOfTaxClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "taxClassCode");
          final int _cursorIndexOfModifierIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifierIdsJson");
          final int _cursorIndexOfModifiersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiersJson");
          final int _cursorIndexOfProductsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "productsJson");
          final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
          final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
          final int _cursorIndexOfLocalCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localCreateTime");
          final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
          final CategoryEntities.CategoryEntity _result;
          // Null when no category has this id.
          if (_cursor.moveToFirst()) {
            _result = new CategoryEntities.CategoryEntity();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.id = _tmpId;
            final String _tmpName1;
            if (_cursor.isNull(_cursorIndexOfName1)) {
              _tmpName1 = null;
            } else {
              _tmpName1 = _cursor.getString(_cursorIndexOfName1);
            }
            _result.name1 = _tmpName1;
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            _result.code = _tmpCode;
            final String _tmpName2;
            if (_cursor.isNull(_cursorIndexOfName2)) {
              _tmpName2 = null;
            } else {
              _tmpName2 = _cursor.getString(_cursorIndexOfName2);
            }
            _result.name2 = _tmpName2;
            final String _tmpBtnColor;
            if (_cursor.isNull(_cursorIndexOfBtnColor)) {
              _tmpBtnColor = null;
            } else {
              _tmpBtnColor = _cursor.getString(_cursorIndexOfBtnColor);
            }
            _result.btnColor = _tmpBtnColor;
            final String _tmpRemarks;
            if (_cursor.isNull(_cursorIndexOfRemarks)) {
              _tmpRemarks = null;
            } else {
              _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
            }
            _result.remarks = _tmpRemarks;
            final String _tmpShortName;
            if (_cursor.isNull(_cursorIndexOfShortName)) {
              _tmpShortName = null;
            } else {
              _tmpShortName = _cursor.getString(_cursorIndexOfShortName);
            }
            _result.shortName = _tmpShortName;
            final Long _tmpTypeId;
            if (_cursor.isNull(_cursorIndexOfTypeId)) {
              _tmpTypeId = null;
            } else {
              _tmpTypeId = _cursor.getLong(_cursorIndexOfTypeId);
            }
            _result.typeId = _tmpTypeId;
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            _result.status = _tmpStatus;
            final Integer _tmpDiscountable;
            if (_cursor.isNull(_cursorIndexOfDiscountable)) {
              _tmpDiscountable = null;
            } else {
              _tmpDiscountable = _cursor.getInt(_cursorIndexOfDiscountable);
            }
            _result.discountable = _tmpDiscountable;
            final Long _tmpPrinterId;
            if (_cursor.isNull(_cursorIndexOfPrinterId)) {
              _tmpPrinterId = null;
            } else {
              _tmpPrinterId = _cursor.getLong(_cursorIndexOfPrinterId);
            }
            _result.printerId = _tmpPrinterId;
            final Long _tmpCreateBy;
            if (_cursor.isNull(_cursorIndexOfCreateBy)) {
              _tmpCreateBy = null;
            } else {
              _tmpCreateBy = _cursor.getLong(_cursorIndexOfCreateBy);
            }
            _result.createBy = _tmpCreateBy;
            final String _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
            }
            _result.createTime = _tmpCreateTime;
            final Long _tmpUpdateBy;
            if (_cursor.isNull(_cursorIndexOfUpdateBy)) {
              _tmpUpdateBy = null;
            } else {
              _tmpUpdateBy = _cursor.getLong(_cursorIndexOfUpdateBy);
            }
            _result.updateBy = _tmpUpdateBy;
            final String _tmpUpdateTime;
            if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
              _tmpUpdateTime = null;
            } else {
              _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            }
            _result.updateTime = _tmpUpdateTime;
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            _result.image = _tmpImage;
            final Integer _tmpSort;
            if (_cursor.isNull(_cursorIndexOfSort)) {
              _tmpSort = null;
            } else {
              _tmpSort = _cursor.getInt(_cursorIndexOfSort);
            }
            _result.sort = _tmpSort;
            final Long _tmpParentId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            }
            _result.parentId = _tmpParentId;
            final Long _tmpStoreId;
            if (_cursor.isNull(_cursorIndexOfStoreId)) {
              _tmpStoreId = null;
            } else {
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            }
            _result.storeId = _tmpStoreId;
            final Integer _tmpLevel;
            if (_cursor.isNull(_cursorIndexOfLevel)) {
              _tmpLevel = null;
            } else {
              _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            }
            _result.level = _tmpLevel;
            final Long _tmpTaxRateId;
            if (_cursor.isNull(_cursorIndexOfTaxRateId)) {
              _tmpTaxRateId = null;
            } else {
              _tmpTaxRateId = _cursor.getLong(_cursorIndexOfTaxRateId);
            }
            _result.taxRateId = _tmpTaxRateId;
            final String _tmpTaxClassCode;
            if (_cursor.isNull(_cursorIndexOfTaxClassCode)) {
              _tmpTaxClassCode = null;
            } else {
              _tmpTaxClassCode = _cursor.getString(_cursorIndexOfTaxClassCode);
            }
            _result.taxClassCode = _tmpTaxClassCode;
            final String _tmpModifierIdsJson;
            if (_cursor.isNull(_cursorIndexOfModifierIdsJson)) {
              _tmpModifierIdsJson = null;
            } else {
              _tmpModifierIdsJson = _cursor.getString(_cursorIndexOfModifierIdsJson);
            }
            _result.modifierIdsJson = _tmpModifierIdsJson;
            final String _tmpModifiersJson;
            if (_cursor.isNull(_cursorIndexOfModifiersJson)) {
              _tmpModifiersJson = null;
            } else {
              _tmpModifiersJson = _cursor.getString(_cursorIndexOfModifiersJson);
            }
            _result.modifiersJson = _tmpModifiersJson;
            final String _tmpProductsJson;
            if (_cursor.isNull(_cursorIndexOfProductsJson)) {
              _tmpProductsJson = null;
            } else {
              _tmpProductsJson = _cursor.getString(_cursorIndexOfProductsJson);
            }
            _result.productsJson = _tmpProductsJson;
            // disabled follows the same three-state rule as in the other category mappings: NULL
            // stays null, 0 becomes false, and any other integer becomes true.
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfDisabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDisabled);
            }
            final Boolean _tmpDisabled;
            // Checked separately so the _tmp != 0 comparison never unboxes a null Integer.
            if(_tmp == null) {
              _tmpDisabled = null;
            } else {
              _tmpDisabled = _tmp != 0;
            }
            _result.disabled = _tmpDisabled;
            final String _tmpFullName;
            if (_cursor.isNull(_cursorIndexOfFullName)) {
              _tmpFullName = null;
            } else {
              _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            }
            _result.fullName = _tmpFullName;
            final String _tmpLocalCreateTime;
            if (_cursor.isNull(_cursorIndexOfLocalCreateTime)) {
              _tmpLocalCreateTime = null;
            } else {
              _tmpLocalCreateTime = _cursor.getString(_cursorIndexOfLocalCreateTime);
            }
            _result.localCreateTime = _tmpLocalCreateTime;
            final String _tmpLocalUpdateTime;
            if (_cursor.isNull(_cursorIndexOfLocalUpdateTime)) {
              _tmpLocalUpdateTime = null;
            } else {
              _tmpLocalUpdateTime = _cursor.getString(_cursorIndexOfLocalUpdateTime);
            }
            _result.localUpdateTime = _tmpLocalUpdateTime;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

    // Walks from a product link to the master category its menu category points at:
    // link.categoryId selects a sync_menu_category, and that row's originId selects the
    // sync_category returned. The method returns null for an unknown link, for a menu category
    // with a NULL originId, or for an originId that matches no category. Example: link 40 in menu
    // category 12, where category 12 has originId 15, returns category 15.
    @Override
    public CategoryEntities.CategoryEntity getMasterCategoryForProductLink(final long linkId) {
        // NULL equals nothing in SQL, so a menu category with a NULL originId cannot match any
        // master row and the join yields nothing.
        final String _sql = "SELECT master.* FROM sync_category AS master INNER JOIN sync_menu_category AS menu_category ON menu_category.originId = master.id INNER JOIN sync_menu_category_product AS link ON link.categoryId = menu_category.id WHERE link.id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // linkId is the link's own id, as in the other link lookups.
        _statement.bindLong(_argIndex, linkId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
            final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
            final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
            final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDiscountable = CursorUtil.getColumnIndexOrThrow(_cursor, "discountable");
            final int _cursorIndexOfPrinterId = CursorUtil.getColumnIndexOrThrow(_cursor, "printerId");
            final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
            final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfTaxRateId = CursorUtil.getColumnIndexOrThrow(_cursor, "taxRateId");
            final int _cursorIndexOfTaxClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "taxClassCode");
            final int _cursorIndexOfModifierIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifierIdsJson");
            final int _cursorIndexOfModifiersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiersJson");
            final int _cursorIndexOfProductsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "productsJson");
            final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
            final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
            final int _cursorIndexOfLocalCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localCreateTime");
            final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
            final CategoryEntities.CategoryEntity _result;
            // False when any of the three rows along the path is missing.
            if (_cursor.moveToFirst()) {
                _result = new CategoryEntities.CategoryEntity();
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
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _result.code = null;
                } else {
                    _result.code = _cursor.getString(_cursorIndexOfCode);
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
                if (_cursor.isNull(_cursorIndexOfShortName)) {
                    _result.shortName = null;
                } else {
                    _result.shortName = _cursor.getString(_cursorIndexOfShortName);
                }
                if (_cursor.isNull(_cursorIndexOfTypeId)) {
                    _result.typeId = null;
                } else {
                    _result.typeId = _cursor.getLong(_cursorIndexOfTypeId);
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _result.status = null;
                } else {
                    _result.status = _cursor.getInt(_cursorIndexOfStatus);
                }
                if (_cursor.isNull(_cursorIndexOfDiscountable)) {
                    _result.discountable = null;
                } else {
                    _result.discountable = _cursor.getInt(_cursorIndexOfDiscountable);
                }
                if (_cursor.isNull(_cursorIndexOfPrinterId)) {
                    _result.printerId = null;
                } else {
                    _result.printerId = _cursor.getLong(_cursorIndexOfPrinterId);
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
                if (_cursor.isNull(_cursorIndexOfParentId)) {
                    _result.parentId = null;
                } else {
                    _result.parentId = _cursor.getLong(_cursorIndexOfParentId);
                }
                if (_cursor.isNull(_cursorIndexOfStoreId)) {
                    _result.storeId = null;
                } else {
                    _result.storeId = _cursor.getLong(_cursorIndexOfStoreId);
                }
                if (_cursor.isNull(_cursorIndexOfLevel)) {
                    _result.level = null;
                } else {
                    _result.level = _cursor.getInt(_cursorIndexOfLevel);
                }
                if (_cursor.isNull(_cursorIndexOfTaxRateId)) {
                    _result.taxRateId = null;
                } else {
                    _result.taxRateId = _cursor.getLong(_cursorIndexOfTaxRateId);
                }
                if (_cursor.isNull(_cursorIndexOfTaxClassCode)) {
                    _result.taxClassCode = null;
                } else {
                    _result.taxClassCode = _cursor.getString(_cursorIndexOfTaxClassCode);
                }
                if (_cursor.isNull(_cursorIndexOfModifierIdsJson)) {
                    _result.modifierIdsJson = null;
                } else {
                    _result.modifierIdsJson = _cursor.getString(_cursorIndexOfModifierIdsJson);
                }
                if (_cursor.isNull(_cursorIndexOfModifiersJson)) {
                    _result.modifiersJson = null;
                } else {
                    _result.modifiersJson = _cursor.getString(_cursorIndexOfModifiersJson);
                }
                if (_cursor.isNull(_cursorIndexOfProductsJson)) {
                    _result.productsJson = null;
                } else {
                    _result.productsJson = _cursor.getString(_cursorIndexOfProductsJson);
                }
                // Same disabled conversion as in the other category mappings.
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfDisabled)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfDisabled);
                }
                // The null literal and boolean branches give the conditional type Boolean, so null
                // stays null.
                _result.disabled = _tmp == null ? null : _tmp != 0;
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
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Loads one sync_modifier_group by id, or null. It uses the same columns as getModifierGroups
    // and does not check status.
    @Override
    public ModifierEntities.ModifierGroupEntity getModifierGroup(final long groupId) {
        final String _sql = "SELECT * FROM sync_modifier_group WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // groupId is matched against sync_modifier_group.id.
        _statement.bindLong(_argIndex, groupId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
            final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
            final int _cursorIndexOfMaxQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "maxQuantity");
            final int _cursorIndexOfMinQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "minQuantity");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsEmenu = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmenu");
            final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
            final int _cursorIndexOfIsAll = CursorUtil.getColumnIndexOrThrow(_cursor, "isAll");
            final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
            final int _cursorIndexOfItemsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "itemsJson");
            final ModifierEntities.ModifierGroupEntity _result;
            // Null when no group has this id.
            if (_cursor.moveToFirst()) {
                _result = new ModifierEntities.ModifierGroupEntity();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _result.type = null;
                } else {
                    _result.type = _cursor.getInt(_cursorIndexOfType);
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
                if (_cursor.isNull(_cursorIndexOfMaxQuantity)) {
                    _result.maxQuantity = null;
                } else {
                    _result.maxQuantity = _cursor.getInt(_cursorIndexOfMaxQuantity);
                }
                if (_cursor.isNull(_cursorIndexOfMinQuantity)) {
                    _result.minQuantity = null;
                } else {
                    _result.minQuantity = _cursor.getInt(_cursorIndexOfMinQuantity);
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _result.status = null;
                } else {
                    _result.status = _cursor.getInt(_cursorIndexOfStatus);
                }
                if (_cursor.isNull(_cursorIndexOfIsEmenu)) {
                    _result.isEmenu = null;
                } else {
                    _result.isEmenu = _cursor.getInt(_cursorIndexOfIsEmenu);
                }
                if (_cursor.isNull(_cursorIndexOfIsOnline)) {
                    _result.isOnline = null;
                } else {
                    _result.isOnline = _cursor.getInt(_cursorIndexOfIsOnline);
                }
                if (_cursor.isNull(_cursorIndexOfIsAll)) {
                    _result.isAll = null;
                } else {
                    _result.isAll = _cursor.getInt(_cursorIndexOfIsAll);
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
                if (_cursor.isNull(_cursorIndexOfSort)) {
                    _result.sort = null;
                } else {
                    _result.sort = _cursor.getInt(_cursorIndexOfSort);
                }
                if (_cursor.isNull(_cursorIndexOfStoreId)) {
                    _result.storeId = null;
                } else {
                    _result.storeId = _cursor.getLong(_cursorIndexOfStoreId);
                }
                if (_cursor.isNull(_cursorIndexOfItemsJson)) {
                    _result.itemsJson = null;
                } else {
                    _result.itemsJson = _cursor.getString(_cursorIndexOfItemsJson);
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

    // Loads one sync_modifier_item by id, or null. Its price goes through BigDecimalConverter, and
    // its status is not checked.
    @Override
    public ModifierEntities.ModifierItemEntity getModifierItem(final long itemId) {
        final String _sql = "SELECT * FROM sync_modifier_item WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // itemId is matched against sync_modifier_item.id, not against groupId.
        _statement.bindLong(_argIndex, itemId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
            final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfIsFixedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "isFixedPrice");
            final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
            final int _cursorIndexOfPriceGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "priceGroupId");
            final ModifierEntities.ModifierItemEntity _result;
            // Null when no item has this id.
            if (_cursor.moveToFirst()) {
                _result = new ModifierEntities.ModifierItemEntity();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _result.groupId = null;
                } else {
                    _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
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
                // A NULL price reaches the converter as null, as with the other decimal columns.
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfPrice)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfPrice);
                }
                _result.price = BigDecimalConverter.fromString(_tmp);
                if (_cursor.isNull(_cursorIndexOfProductId)) {
                    _result.productId = null;
                } else {
                    _result.productId = _cursor.getLong(_cursorIndexOfProductId);
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _result.status = null;
                } else {
                    _result.status = _cursor.getInt(_cursorIndexOfStatus);
                }
                if (_cursor.isNull(_cursorIndexOfSort)) {
                    _result.sort = null;
                } else {
                    _result.sort = _cursor.getInt(_cursorIndexOfSort);
                }
                if (_cursor.isNull(_cursorIndexOfIsFixedPrice)) {
                    _result.isFixedPrice = null;
                } else {
                    _result.isFixedPrice = _cursor.getInt(_cursorIndexOfIsFixedPrice);
                }
                if (_cursor.isNull(_cursorIndexOfIsDefault)) {
                    _result.isDefault = null;
                } else {
                    _result.isDefault = _cursor.getInt(_cursorIndexOfIsDefault);
                }
                if (_cursor.isNull(_cursorIndexOfPriceGroupId)) {
                    _result.priceGroupId = null;
                } else {
                    _result.priceGroupId = _cursor.getString(_cursorIndexOfPriceGroupId);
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

    // Tells whether a modifier group is linked to a product, either directly or through a
    // category. It counts the distinct modifierGroupId values in the product's links and the
    // category's links, both limited to groupId. Every selected value equals groupId and UNION
    // removes duplicates, so the count is 0 or 1. Example: product 8 has two links to group 3 and
    // category 15 has one; the union holds one row, giving 1. With no link on either side the
    // result is 0.
    @Override
    public int allowedModifierGroupCount(final long productId, final long categoryId, final long groupId) {
        // UNION, not UNION ALL: the duplicate removal is what keeps the count at 0 or 1. With
        // UNION ALL the count would be the number of matching link rows.
        final String _sql = "SELECT COUNT(*) FROM (SELECT modifierGroupId FROM sync_product_modifier_group WHERE productId = ? AND modifierGroupId = ? UNION SELECT modifierGroupId FROM sync_category_modifier_group WHERE categoryId = ? AND modifierGroupId = ?)";
        // The pool slot is sized for four arguments, one for each placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        // Arguments are bound in the order the placeholders appear in the SQL, which differs from
        // the parameter order: productId, groupId, categoryId, groupId. groupId is bound twice,
        // once for each branch of the UNION.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, productId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, groupId);
        _argIndex = 3;
        // categoryId belongs to the third placeholder, in the sync_category_modifier_group branch.
        _statement.bindLong(_argIndex, categoryId);
        _argIndex = 4;
        _statement.bindLong(_argIndex, groupId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always yields one row, so the 0 fallback only covers a cursor with no rows
            // at all.
            if (_cursor.moveToFirst()) {
                // The count is the first and only column, read by position because it has no
                // column name to look up.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Reports to Room that this DAO needs no type converter instances. The BigDecimalConverter
    // calls above are static, so no converter object is needed to make them.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
