/*
 * Room type converters that store BigDecimal as plain decimal text and parse it back, passing null
 * through unchanged in both directions.
 */
package com.mirafen.pos.BoxApp.converters;

import androidx.room.TypeConverter;

import java.math.BigDecimal;

public class BigDecimalConverter {

    @TypeConverter
    public static BigDecimal fromString(String value) {
        return value == null ? null : new BigDecimal(value);
    }

    @TypeConverter
    public static String toString(BigDecimal decimal) {
        return decimal == null ? null : decimal.toPlainString();
    }
}
