package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads sync_product and sync_product_variant rows into entity objects, one field per column. Each
 * method blocks on the caller's thread until every row is mapped, and returns a fresh list.
 */
public final class CatalogDao_Impl implements CatalogDao {
  private final RoomDatabase __db;

  /**
   * Returns every product row allowed by the sign of menuId, in ascending id order.
   */
  @Override
  public List<ProductEntities.ProductEntity> getProducts(final long menuId) {
    // menuId selects no menu; only its sign matters. With menuId = 5 the OR term is false, so only
    // rows whose id is not NULL come back. With menuId = -1 the term is true for every row, so
    // rows with a NULL id come back too, and SQLite sorts those NULLs ahead of all ids.
    final String _sql = "SELECT * FROM sync_product WHERE id IS NOT NULL OR ? < 0 ORDER BY id";
    // The statement comes from Room's shared pool with one bind slot. It must be handed back with
    // release() after the cursor is closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    // Room throws here if a suspending transaction is open and this thread is not part of it. This
    // blocking read must not be called from outside such a transaction while one is running.
    __db.assertNotSuspendingTransaction();
    // Passing false and null means Room makes no copy of the cursor and the query takes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. If the table lacks any of
      // these columns this throws before any row is read, and the finally block still closes the
      // cursor and releases the statement.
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
      // The capacity is the row count, so the list never grows while filling. An empty result
      // gives an empty list, never null.
      final List<ProductEntities.ProductEntity> _result = new ArrayList<ProductEntities.ProductEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProductEntities.ProductEntity _item;
        _item = new ProductEntities.ProductEntity();
        // Each column is checked for NULL first because getLong, getInt and the like cannot report
        // NULL. The boxed fields keep a NULL column distinct from 0.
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
        if (_cursor.isNull(_cursorIndexOfIsCombo)) {
          _item.isCombo = null;
        } else {
          _item.isCombo = _cursor.getInt(_cursorIndexOfIsCombo);
        }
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
        if (_cursor.isNull(_cursorIndexOfVariantsJson)) {
          _item.variantsJson = null;
        } else {
          _item.variantsJson = _cursor.getString(_cursorIndexOfVariantsJson);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryFullPathJson)) {
          _item.categoryFullPathJson = null;
        } else {
          _item.categoryFullPathJson = _cursor.getString(_cursorIndexOfCategoryFullPathJson);
        }
        final String _tmp;
        // Prices are read as text and parsed into BigDecimal, so the stored decimal digits are
        // kept as written instead of passing through a double. A NULL column reaches the converter
        // as null.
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
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool. Both steps run even when
      // a column lookup or a conversion throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the variant rows allowed by the sign of menuId, grouped by productId.
   */
  @Override
  public List<ProductEntities.ProductVariantEntity> getProductVariants(final long menuId) {
    // The same sign rule as getProducts applies, here to productId. Within one product, variants
    // that have a sort value come first in ascending order, then those with a NULL sort, and ties
    // are broken on id. For example, sorts (2, NULL, 1) come out as 1, 2, NULL. Without the CASE
    // term SQLite would put the NULL-sort variants first. A NULL productId, returned only for a
    // negative menuId, sorts before every other product.
    final String _sql = "SELECT * FROM sync_product_variant WHERE productId IS NOT NULL OR ? < 0 ORDER BY productId, CASE WHEN sort IS NULL THEN 1 ELSE 0 END, sort, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The variant columns are resolved once by name in the same way. A missing column throws
      // here, before any row is mapped.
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
      final List<ProductEntities.ProductVariantEntity> _result = new ArrayList<ProductEntities.ProductVariantEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProductEntities.ProductVariantEntity _item;
        _item = new ProductEntities.ProductVariantEntity();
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
        final String _tmp;
        // Prices and cost are read as text and parsed into BigDecimal in the same way as in
        // getProducts. A NULL column is handed to the converter as null.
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
        _item.cost = BigDecimalConverter.fromString(_tmp_9);
        if (_cursor.isNull(_cursorIndexOfIsDefault)) {
          _item.isDefault = null;
        } else {
          _item.isDefault = _cursor.getInt(_cursorIndexOfIsDefault);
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
        if (_cursor.isNull(_cursorIndexOfIsCombo)) {
          _item.isCombo = null;
        } else {
          _item.isCombo = _cursor.getInt(_cursorIndexOfIsCombo);
        }
        if (_cursor.isNull(_cursorIndexOfPoint)) {
          _item.point = null;
        } else {
          _item.point = _cursor.getInt(_cursorIndexOfPoint);
        }
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfCurrentPrice)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfCurrentPrice);
        }
        _item.currentPrice = BigDecimalConverter.fromString(_tmp_10);
        if (_cursor.isNull(_cursorIndexOfReplacedJson)) {
          _item.replacedJson = null;
        } else {
          _item.replacedJson = _cursor.getString(_cursorIndexOfReplacedJson);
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
