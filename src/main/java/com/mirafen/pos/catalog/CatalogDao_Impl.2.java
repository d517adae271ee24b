package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.MenuEntities;

import java.util.ArrayList;
import java.util.List;

/**
 * Read queries for the catalog that block the calling thread. Each method returns a new list,
 * empty when no rows match and never null.
 */
public final class CatalogDao_Impl implements CatalogDao {
  private final RoomDatabase __db;

  @Override
  public List<MenuEntities.MenuCategoryEntity> getMenuCategories(final long menuId) {
    // SQLite puts NULL first in an ascending sort. The CASE key moves unsorted categories to the
    // end instead, and id breaks ties. For example, sorts 2, NULL, 1 come back as 1, 2, NULL.
    final String _sql = "SELECT * FROM sync_menu_category WHERE menuId = ? ORDER BY CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    // The statement comes from a shared pool and has exactly one argument slot, matching the
    // single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument indexes start at 1, not 0.
    _statement.bindLong(_argIndex, menuId);
    // This blocking query throws if called while a suspending transaction is open on this thread.
    __db.assertNotSuspendingTransaction();
    // false means rows are read straight from the database cursor rather than copied into memory
    // first. null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name makes a renamed or dropped column fail here with an exception
      // rather than read the wrong field. It also means the order of columns in the table does not
      // matter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOriginId = CursorUtil.getColumnIndexOrThrow(_cursor, "originId");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfBtnColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnColor");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfCategoryButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryButtonColor");
      final int _cursorIndexOfCategoryFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryFontSize");
      final int _cursorIndexOfCategoryFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryFontColor");
      final int _cursorIndexOfProductIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "productIdsJson");
      final int _cursorIndexOfChildrenJson = CursorUtil.getColumnIndexOrThrow(_cursor, "childrenJson");
      final int _cursorIndexOfProductsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "productsJson");
      // The list is sized to the row count up front, so it is not resized while rows are read.
      final List<MenuEntities.MenuCategoryEntity> _result = new ArrayList<MenuEntities.MenuCategoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MenuEntities.MenuCategoryEntity _item;
        _item = new MenuEntities.MenuCategoryEntity();
        // Each nullable column is checked first because getLong and getInt return 0 for NULL. That
        // would make a missing value look like a real zero.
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
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          // sort is kept as Integer so that null can still mean unsorted after reading; the
          // query's order relies on that distinction.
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list when the menu has no categories, even if link rows exist for other
   * menus.
   */
  @Override
  public List<MenuEntities.MenuCategoryProductEntity> getMenuCategoryProducts(final long menuId) {
    // The inner join keeps only links whose categoryId matches a category of this menu, so links
    // with a null or dangling categoryId never appear. Rows come grouped by category id, then by
    // sort with nulls last, then by link id.
    final String _sql = "SELECT link.* FROM sync_menu_category_product AS link INNER JOIN sync_menu_category AS menu_category ON menu_category.id = link.categoryId WHERE menu_category.menuId = ? ORDER BY menu_category.id, CASE WHEN link.sort IS NULL THEN 1 ELSE 0 END, link.sort, link.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only link.* is selected, so "id" and "sort" here are the link's own columns, not the
      // category's. Selecting joined columns too could make these names ambiguous.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfDisplayName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName1");
      final int _cursorIndexOfDisplayName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName2");
      final int _cursorIndexOfProductButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "productButtonColor");
      final int _cursorIndexOfProductFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "productFontSize");
      final int _cursorIndexOfProductFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "productFontColor");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      // Entries whose categoryId is later missing from getMenuCategories for the same menu cannot
      // occur, because the join already ties each link to a category row of that menu.
      final List<MenuEntities.MenuCategoryProductEntity> _result = new ArrayList<MenuEntities.MenuCategoryProductEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MenuEntities.MenuCategoryProductEntity _item;
        _item = new MenuEntities.MenuCategoryProductEntity();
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CategoryEntities.CategoryEntity> getMasterCategories(final long menuId) {
    // The bound menuId never narrows this result. Every row with a non-null id is returned for any
    // value. Only a negative menuId also lets rows with a null id through, and SQLite sorts those
    // first under ORDER BY id.
    final String _sql = "SELECT * FROM sync_category WHERE id IS NOT NULL OR ? < 0 ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      final List<CategoryEntities.CategoryEntity> _result = new ArrayList<CategoryEntities.CategoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CategoryEntities.CategoryEntity _item;
        _item = new CategoryEntities.CategoryEntity();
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
        // disabled is stored as an integer. Any non-zero value maps to true (2 gives true), 0 to
        // false, and NULL stays null rather than defaulting to false.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDisabled);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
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
}
