package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities;
import java.util.Collections;
import java.util.List;

/**
 * Read-side lookups for categories, modifier groups, modifier items, and the
 * count of modifier groups allowed for a product and category.
 */
public final class CatalogDao_Impl implements CatalogDao {
    /**
     * All queries in this class run against this database and read synced catalog tables only;
     * nothing here writes.
     */
    private final RoomDatabase __db;

    /**
     * Follows a product link to the master category: the link row gives a menu category, whose
     * originId points at the sync_category row. Returns null when the link id is unknown or when
     * either join finds no match. If several rows matched, LIMIT 1 takes one of them in no
     * guaranteed order.
     */
    @Override
    public CategoryEntities.CategoryEntity getMasterCategoryForProductLink(final long linkId) {
        // Only master.* is selected, so "id", "name1" and the other names below resolve to the
        // master category's columns. Selecting columns from the joined tables as well would add
        // duplicate names such as "id".
        final String _sql = "SELECT master.* FROM sync_category AS master INNER JOIN sync_menu_category AS menu_category ON menu_category.originId = master.id INNER JOIN sync_menu_category_product AS link ON link.categoryId = menu_category.id WHERE link.id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, linkId);
        // This is a blocking query. Room rejects it when it is called from inside a suspending
        // (coroutine) transaction.
        __db.assertNotSuspendingTransaction();
        // Every row is materialised within this method. The cursor is not handed out, so callers
        // never have to close it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each lookup throws if the column is absent from the result, so renaming or dropping
            // a column in sync_category fails here at run time, not at build time.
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
            // Only the first row is read. An empty result yields null instead of throwing.
            if (_cursor.moveToFirst()) {
                _result = new CategoryEntities.CategoryEntity();
                // Every column is checked for SQL NULL before it is read. A bare getLong or getInt
                // on a NULL column would return 0, and the entity fields are wrapper types so that
                // "absent" stays distinct from 0.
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
                // disabled is stored as an integer: null stays null, 0 becomes false, and any
                // other value becomes true (for example 2 reads as true).
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfDisabled)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfDisabled);
                }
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

    /**
     * Looks up one modifier group by primary key and returns null when no row has that id.
     */
    @Override
    public ModifierEntities.ModifierGroupEntity getModifierGroup(final long groupId) {
        final String _sql = "SELECT * FROM sync_modifier_group WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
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
            // isEmenu, isOnline and isAll are kept as raw integers, not converted to booleans, so
            // callers see the stored value unchanged.
            final int _cursorIndexOfIsAll = CursorUtil.getColumnIndexOrThrow(_cursor, "isAll");
            final int _cursorIndexOfCreateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createBy");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
            final int _cursorIndexOfItemsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "itemsJson");
            final ModifierEntities.ModifierGroupEntity _result;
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

    /**
     * Looks up one modifier item by primary key and returns null when no row has that id.
     */
    @Override
    public ModifierEntities.ModifierItemEntity getModifierItem(final long itemId) {
        final String _sql = "SELECT * FROM sync_modifier_item WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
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
                // price is read as text rather than as a number. The text, or null for an empty
                // column, is handed to BigDecimalConverter, which decides the resulting value.
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfPrice)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfPrice);
                }
                // The converter runs even when _tmp is null, so price always receives whatever the
                // converter returns for a missing value.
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
                // priceGroupId is read as a string, unlike the other id columns, which are read as
                // longs. Changing its column type means changing this getter as well.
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

    /**
     * Returns 0 or 1: both halves of the UNION can only yield the value groupId, and UNION drops
     * duplicate rows. A group linked to both the product and its category counts once, not twice.
     * Callers should test for non-zero rather than compare with a total.
     */
    @Override
    public int allowedModifierGroupCount(final long productId, final long categoryId, final long groupId) {
        // Placeholder order is productId, groupId, categoryId, groupId, which is not the order of
        // the method parameters. The bindings below must follow this string; swapping them still
        // runs but checks the wrong pairs.
        final String _sql = "SELECT COUNT(*) FROM (SELECT modifierGroupId FROM sync_product_modifier_group WHERE productId = ? AND modifierGroupId = ? UNION SELECT modifierGroupId FROM sync_category_modifier_group WHERE categoryId = ? AND modifierGroupId = ?)";
        // The argument count must equal the number of '?' marks, four here, with groupId bound
        // twice.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, productId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, groupId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, categoryId);
        _argIndex = 4;
        _statement.bindLong(_argIndex, groupId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always returns exactly one row, so the 0 fallback only covers a cursor that
            // yields no row at all.
            if (_cursor.moveToFirst()) {
                // Column 0 is the COUNT(*) value; no column name is looked up because the
                // expression has no alias.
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

    /**
     * Empty because the price conversion is a direct static call on BigDecimalConverter rather
     * than a converter Room must supply at run time.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
