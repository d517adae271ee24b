/*
 * Room row that marks one catalog entity sold out, keyed by the pair of type and id, and records
 * who marked it and when; its string fields default to empty.
 */
package com.mirafen.pos.catalog;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

@Entity(tableName = "pos_sold_out", primaryKeys = {"entityType", "entityId"}, indices = {
        @Index(value = {"entityType", "entityId"}, unique = true)})
public class SoldOutEntity {

    @NonNull
    public String entityType = "";
    public long entityId;

    @NonNull
    public String updatedAt = "";
    public long updatedByStaffId;

    @NonNull
    public String updatedByStaffName = "";
}
