package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.MenuEntities;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads catalog rows through Room. Every method blocks the calling thread, builds new entity
 * objects from each row, and returns an empty list rather than null when no rows match. The only
 * exception is getMenuProductLink, which returns null when nothing matches.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CatalogDao_Impl implements CatalogDao {
  private final RoomDatabase __db;

  @Override
  public List<ProductEntities.ProductModifierGroupEntity> getProductModifierGroups(final long menuId) {
    // menuId does not pick a menu. It only decides whether rows with a null productId are
    // included. For example, -1 adds those rows, while 0 and 42 return exactly the same rows.
    final String _sql = "SELECT * FROM sync_product_modifier_group WHERE productId IS NOT NULL OR ? < 0 ORDER BY productId, id";
    // The second argument is the number of ? placeholders. It must stay in step with the SQL, or
    // binding index 1 fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite bind indexes start at 1, not 0.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    // Room throws here if this blocking query is called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query runs to completion once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * must still return every column looked up here. A renamed or dropped column throws
      // at this point instead of quietly producing nulls.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfModifierGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "modifierGroupId");
      // The row count is used only to size the list up front.
      final List<ProductEntities.ProductModifierGroupEntity> _result = new ArrayList<ProductEntities.ProductModifierGroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProductEntities.ProductModifierGroupEntity _item;
        _item = new ProductEntities.ProductModifierGroupEntity();
        // The isNull check keeps SQL NULL as a Java null. getLong on a NULL column would otherwise
        // give a number indistinguishable from a real 0.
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
        if (_cursor.isNull(_cursorIndexOfModifierGroupId)) {
          _item.modifierGroupId = null;
        } else {
          _item.modifierGroupId = _cursor.getLong(_cursorIndexOfModifierGroupId);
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
  public List<CategoryEntities.CategoryModifierGroupEntity> getCategoryModifierGroups(final long menuId) {
    // Same rule as the product query. Only a negative menuId brings back rows whose categoryId is
    // null. Any value of 0 or more gives identical results.
    final String _sql = "SELECT * FROM sync_category_modifier_group WHERE categoryId IS NOT NULL OR ? < 0 ORDER BY categoryId, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null;
        } else {
          _item.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfModifierGroupId)) {
          _item.modifierGroupId = null;
        } else {
          _item.modifierGroupId = _cursor.getLong(_cursorIndexOfModifierGroupId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The result is ordered by sort, with unsorted groups placed after all sorted ones. id breaks
  // ties, so the order is stable between calls.
  @Override
  public List<ModifierEntities.ModifierGroupEntity> getModifierGroups() {
    // SQLite puts NULL first in ascending order. The CASE term pushes groups with a null sort to
    // the end instead. For example, sorts 2, NULL, 1 come back as 1, 2, NULL.
    final String _sql = "SELECT * FROM sync_modifier_group ORDER BY CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
      // The isEmenu, isOnline and isAll flags are kept as nullable Integers, not booleans, so an
      // unset flag stays distinguishable from 0.
      final int _cursorIndexOfIsEmenu = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmenu");
      final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
      final int _cursorIndexOfIsAll = CursorUtil.getColumnIndexOrThrow(_cursor, "isAll");
      final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      // itemsJson is returned as the raw stored text and is not parsed here.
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ModifierEntities.ModifierItemEntity> getModifierItems() {
    // Items stay contiguous per groupId, so callers can split the list by group in a single pass.
    // Within a group, a null sort goes last and id breaks ties. Rows with a null groupId come
    // first.
    final String _sql = "SELECT * FROM sync_modifier_item ORDER BY groupId, CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
      final List<ModifierEntities.ModifierItemEntity> _result = new ArrayList<ModifierEntities.ModifierItemEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ModifierEntities.ModifierItemEntity _item;
        _item = new ModifierEntities.ModifierItemEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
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
        // price is stored as text rather than a floating-point number, so the exact decimal
        // survives the round trip through BigDecimalConverter.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPrice);
        }
        // A NULL column reaches the converter as null. The result for that case is whatever
        // fromString returns.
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
        if (_cursor.isNull(_cursorIndexOfPriceGroupId)) {
          _item.priceGroupId = null;
        } else {
          // Unlike the other ids, priceGroupId is read as a String.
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

  @Override
  public MenuEntities.MenuCategoryProductEntity getMenuProductLink(final long linkId) {
    // id identifies the link row, so LIMIT 1 only stops the scan early.
    final String _sql = "SELECT * FROM sync_menu_category_product WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, linkId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      // Only the first row is read. A link id with no row yields null rather than an empty entity.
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
          // productFontSize is a nullable Integer, so an unset size stays null instead of becoming
          // 0.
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
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
