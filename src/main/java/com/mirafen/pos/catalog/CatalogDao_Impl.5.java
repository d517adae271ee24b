package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.MenuEntities;

/**
 * Lookups that read the single menu or product category row linked to a menu product link,
 * by link id, and map the cursor columns onto entity objects.
 */
public final class CatalogDao_Impl implements CatalogDao {
  /**
   * This is the database every lookup here queries. The statement pool behind RoomSQLiteQuery is
   * shared across calls.
   */
  private final RoomDatabase __db;

  /**
   * Returns the menu that owns the category containing the given link, or null when the join chain
   * is incomplete. Any link id value is accepted, including ones that match nothing.
   */
  @Override
  public MenuEntities.MenuEntity getMenuForProductLink(final long linkId) {
    // Both joins are inner joins, so a result needs the link, its category and that category's
    // menu to exist. A link whose category or menu row is missing gives no row, and the method
    // returns null rather than a partial entity. LIMIT 1 keeps only one row even if the joins
    // match several.
    final String _sql = "SELECT menu.* FROM sync_menu AS menu INNER JOIN sync_menu_category AS category ON category.menuId = menu.id INNER JOIN sync_menu_category_product AS link ON link.categoryId = category.id WHERE link.id = ? LIMIT 1";
    // The argument count of 1 must match the single placeholder in the query. The statement comes
    // from a shared pool and is handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind positions start at 1, matching the first '?' in the query.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, linkId);
    // This is a blocking read. The check throws if it is called from inside a suspending
    // transaction, where a blocking query on this thread could deadlock.
    __db.assertNotSuspendingTransaction();
    // The false argument leaves the cursor uncopied. The null means no cancellation signal, so the
    // query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All column indexes are resolved before the cursor moves. If the menu table lacks any of
      // these columns, this throws IllegalArgumentException even when the link id matches no row.
      // Every mapped field needs a column of exactly this name in sync_menu.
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
      // Only the first row is read. With no row the result is null, which callers must handle.
      if (_cursor.moveToFirst()) {
        _result = new MenuEntities.MenuEntity();
        // Each nullable column is checked before it is read because Cursor.getLong and getInt
        // return 0 for NULL. The boxed entity fields then keep a missing value distinct from a
        // stored 0.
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
        // Null means the link id is unknown or one of the joined rows is missing. The two cases
        // cannot be told apart here.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, so the statement is never returned
      // to the pool while a cursor still reads from it.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the product category of the product referenced by the given link, or null when no such
   * chain of rows exists.
   */
  @Override
  public CategoryEntities.CategoryEntity getProductCategoryForProductLink(final long linkId) {
    // The chain here runs link.productId to product, then product.categoryId to category, not
    // through the menu category. A link whose product is missing, or whose product has a NULL or
    // unknown categoryId, yields no row and a null result.
    final String _sql = "SELECT product_category.* FROM sync_category AS product_category INNER JOIN sync_product AS product ON product.categoryId = product_category.id INNER JOIN sync_menu_category_product AS link ON link.productId = product.id WHERE link.id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, linkId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // As in the menu lookup, a column missing from sync_category throws here whether or not a
      // row matched. Adding a field to the entity means adding the same column name to the table.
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
      // Only the first row is mapped. Several products can share a category, but the link id
      // selects one product, so at most one category row is expected before LIMIT 1.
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
          // Unlike disabled, discountable keeps its raw integer value and is not turned into a
          // boolean. Callers must compare it themselves, and a NULL column comes through as null
          // rather than 0.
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
        // The disabled column holds an integer, not a boolean, so it is read into a nullable
        // Integer first. Any non-zero value maps to true, for example 1 or 2 gives true and 0
        // gives false. A NULL column stays null, so it is never treated as false.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDisabled);
        }
        // A null _tmp keeps disabled unknown instead of defaulting it to enabled.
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
        // Null covers an unknown link id, a missing product and a product without a matching
        // category alike.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

}
