package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;

/**
 * Blocking lookups of single catalog rows by primary key. Each method maps one row to an entity
 * field by field, or returns null when the id is absent.
 */
public final class CatalogDao_Impl implements CatalogDao {
  private final RoomDatabase __db;

  @Override
  public ProductEntities.ProductEntity getProduct(final long id) {
    final String _sql = "SELECT * FROM sync_product WHERE id = ? LIMIT 1";
    // The statement comes from a shared pool sized for one bound argument, matching the single "?"
    // in the query. It must be released exactly once, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite bind indexes start at 1, not 0.
    _statement.bindLong(_argIndex, id);
    // Room rejects a blocking query from a thread that holds a suspending transaction, since this
    // query would run outside that transaction's connection; keep this check ahead of
    // DBUtil.query.
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory, so it stays open until closed below. The
    // null cancellation signal means this query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved before the row is read, so a column missing from
      // sync_product throws IllegalArgumentException even when no row matches the id. Renaming an
      // entity field without renaming the table column fails here.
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
      // The query returns at most one row because of LIMIT 1. No matching id gives a null result
      // rather than an exception, so callers must check for null.
      if (_cursor.moveToFirst()) {
        _result = new ProductEntities.ProductEntity();
        // The cursor's getLong and getInt return 0 for SQL NULL, so each field is tested with
        // isNull first. This keeps an absent value as null rather than an id or flag of 0.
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
        // Timestamps are kept as the stored strings with no parsing here, so their format is
        // whatever was written to the table.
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
        // Flags such as isCombo, isDiscountable and hideReceipt are stored and returned as
        // Integer, not boolean. Callers compare numbers, and a NULL flag stays null instead of
        // reading as 0.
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
        // JSON columns are returned as raw strings. Parsing and any handling of malformed JSON
        // happen elsewhere.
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
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPriceA)) {
          _tmp = null;
        } else {
          // Prices are read as text, not with getDouble, so a stored value such as "19.99" reaches
          // BigDecimal without passing through a binary double that could become 19.989999....
          _tmp = _cursor.getString(_cursorIndexOfPriceA);
        }
        // The null from an empty column is handed to the converter as it stands; what priceA holds
        // for a NULL column depends on BigDecimalConverter.fromString.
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
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same pattern as getProduct, applied to sync_product_variant. A variant carries nine price
   * tiers, priceA to priceI, against the product's five, plus cost and currentPrice, all read as
   * text and converted to BigDecimal.
   */
  @Override
  public ProductEntities.ProductVariantEntity getProductVariant(final long id) {
    final String _sql = "SELECT * FROM sync_product_variant WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied and has no cancellation signal, as in getProduct. It is closed in
    // the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // As in getProduct, a column missing from sync_product_variant throws here before the row is
      // read, whether or not the id exists.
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
      // At most one row because of LIMIT 1. An unknown id returns null.
      if (_cursor.moveToFirst()) {
        _result = new ProductEntities.ProductVariantEntity();
        // getLong on NULL would give 0, so the isNull test keeps a missing id or productId as
        // null.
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
        // cost goes through the same text to BigDecimal conversion as the price tiers, so it keeps
        // its stored decimal digits.
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfCost);
        }
        _result.cost = BigDecimalConverter.fromString(_tmp_9);
        // isDefault, status, isCombo and point are nullable Integers. A NULL column stays null
        // rather than becoming 0.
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
        // currentPrice is converted separately from the nine tiers. Nothing in this method derives
        // it from them; it is only the stored column.
        _result.currentPrice = BigDecimalConverter.fromString(_tmp_10);
        if (_cursor.isNull(_cursorIndexOfReplacedJson)) {
          _result.replacedJson = null;
        } else {
          // replacedJson is returned unparsed.
          _result.replacedJson = _cursor.getString(_cursorIndexOfReplacedJson);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement happen on every path, including an
      // exception while reading columns.
      _cursor.close();
      _statement.release();
    }
  }
}
