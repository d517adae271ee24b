package com.mirafen.pos.catalog;

import java.util.List;

public interface SoldOutDao {
    List<SoldOutEntity> getEntries();

    /**
     * Entity types here are strings (PRODUCT or MODIFIER_ITEM); entity ids are longs.
     */
    List<Long> getIds(String entityType);

    boolean contains(String entityType, long entityId);

    void insert(SoldOutEntity entry);

    int delete(String entityType, long entityId);
}
