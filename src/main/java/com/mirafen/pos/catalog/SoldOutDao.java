package com.mirafen.pos.catalog;

import java.util.List;

public interface SoldOutDao {
    List<SoldOutEntity> getEntries();

    /**
     * Menu IDs here are strings, unlike the long IDs in CatalogDao.
     */
    List<Long> getIds(String menuId);

    boolean contains(String menuId, long productId);

    void insert(SoldOutEntity entry);

    int delete(String menuId, long productId);
}
