package com.mirafen.pos.catalog;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.mirafen.pos.BoxApp.converters.BigDecimalConverter;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;

/**
 * Room implementation of CatalogDao. Each lookup runs one blocking query, maps at most one row
 * onto a new entity, and returns null when no row matches.
 */
public final class CatalogDao_Impl implements CatalogDao {

      private final RoomDatabase __db;

      @Override
      public ProductEntities.ProductVariantEntity getFirstActiveVariant(final long productId) {
        // Only rows with status 1 for this product are considered. SQLite sorts NULL before any
        // value in ascending order, so "sort IS NULL" is ordered first: it is 0 for rows with a
        // sort value and 1 for rows without. For sort values (NULL, 2, 1), the row with sort 1
        // wins, and a NULL-sort row is picked only when no active row has a sort value. The
        // trailing id makes the choice deterministic when two rows share the same sort.
        final String _sql = "SELECT * FROM sync_product_variant WHERE productId = ? AND status = 1 ORDER BY sort IS NULL, sort, id LIMIT 1";
        // The statement comes from a shared pool sized for one bind argument. It must be released
        // exactly once, after the cursor is done with it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // SQLite bind positions start at 1, not 0.
        _statement.bindLong(_argIndex, productId);
        // This blocking read must not run inside a suspending Room transaction on this thread;
        // Room throws here rather than risk a deadlock on the connection.
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, so it stays open until the
        // finally block. null means the query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter. A
          // column missing from the table throws here, before any row is read.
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
          // An empty result leaves moveToFirst false, and the method returns null instead of an
          // empty entity.
          if (_cursor.moveToFirst()) {
            _result = new ProductEntities.ProductVariantEntity();
            final Long _tmpId;
            // Cursor.getLong returns 0 for a NULL column, so the isNull check is what keeps a
            // missing value as null rather than 0.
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
            // Prices are read as text and converted to BigDecimal, so no digits are lost to a
            // floating-point read. A NULL column reaches the converter as null.
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfPriceA)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfPriceA);
            }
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
            // cost follows the same text-to-BigDecimal path as the price columns.
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCost)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCost);
            }
            final java.math.BigDecimal _tmpCost;
            _tmpCost = BigDecimalConverter.fromString(_tmp_9);
            _result.cost = _tmpCost;
            // getInt would also turn NULL into 0 here. A maintainer relying on 0 as a flag value
            // must keep the isNull check so that "unset" stays distinct from 0.
            final Integer _tmpIsDefault;
            if (_cursor.isNull(_cursorIndexOfIsDefault)) {
              _tmpIsDefault = null;
            } else {
              _tmpIsDefault = _cursor.getInt(_cursorIndexOfIsDefault);
            }
            _result.isDefault = _tmpIsDefault;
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
            // currentPrice is stored as text like the other monetary columns and converted the
            // same way.
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCurrentPrice)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCurrentPrice);
            }
            final java.math.BigDecimal _tmpCurrentPrice;
            _tmpCurrentPrice = BigDecimalConverter.fromString(_tmp_10);
            _result.currentPrice = _tmpCurrentPrice;
            // replacedJson is passed through as raw text. It is not parsed here.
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
          // The entity holds plain values, so it stays usable after the cursor is closed below.
          return _result;
        } finally {
          // The cursor is closed and the statement returned to the pool even when a column lookup
          // or conversion throws. The statement must not be used after release.
          _cursor.close();
          _statement.release();
        }
      }

      @Override
      public CategoryEntities.CategoryEntity getCategory(final long categoryId) {
        // id selects at most one row, and LIMIT 1 lets SQLite stop after the first match.
        final String _sql = "SELECT * FROM sync_category WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, categoryId);
        // Same rule as for variant lookups: this must not be called from inside a suspending Room
        // transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every mapped column must exist in sync_category, or this throws before any value is
          // read.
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
          // An unknown id gives an empty cursor and a null result.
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
            // Id columns are read as Long, so a NULL typeId, printerId, parentId, storeId or
            // taxRateId stays null instead of becoming 0.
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
            // Timestamps are kept as the stored text. No parsing or time-zone handling happens
            // here.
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
            // The JSON columns are passed through unparsed, so a malformed value reaches the
            // caller unchanged.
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
            // disabled is stored as an integer and exposed as a three-state Boolean. NULL stays
            // null, 0 becomes false, and any other value becomes true, so a stored 2 reads as
            // disabled.
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfDisabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDisabled);
            }
            final Boolean _tmpDisabled;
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
          // Both resources are freed on every path, including when the method returns null.
          _cursor.close();
          _statement.release();
        }
      }
}
