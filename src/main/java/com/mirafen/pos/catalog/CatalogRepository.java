/*
 * Turns stored catalog rows into catalog models by pairing a CatalogDao with a CatalogMapper. Menu
 * lists go through getMenus and mapMenuSummaries; a single menu is loaded whole with
 * loadCatalogSource and then mapped into a snapshot. Each read takes an instant and a device zone,
 * which the shorter overloads fill with the current clock and the default zone.
 */
package com.mirafen.pos.catalog;

import android.content.Context;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.catalog.CatalogModels.CatalogSnapshot;
import com.mirafen.pos.catalog.CatalogModels.MenuSummary;

import java.util.List;
import java.util.TimeZone;

public final class CatalogRepository {
    private final CatalogDao catalogDao;
    private final CatalogMapper mapper;

    public CatalogRepository(Context context) {
        this(BoxAppDatabase.getInstance(context));
    }

    public CatalogRepository(BoxAppDatabase database) {
        this(database.catalogDao(), new CatalogMapper());
    }

    /**
     * Package-private, so a DAO and mapper can be supplied directly instead of coming from the
     * database singleton.
     */
    CatalogRepository(CatalogDao catalogDao, CatalogMapper mapper) {
        this.catalogDao = catalogDao;
        this.mapper = mapper;
    }

    public List<MenuSummary> getMenuSummaries() {
        return getMenuSummaries(System.currentTimeMillis(), TimeZone.getDefault());
    }

    public List<MenuSummary> getMenuSummaries(long nowMillis, TimeZone deviceTimeZone) {
        return mapper.mapMenuSummaries(catalogDao.getMenus(), nowMillis, deviceTimeZone);
    }

    public CatalogSnapshot getCatalog(long menuId) {
        return getCatalog(menuId, System.currentTimeMillis(), TimeZone.getDefault());
    }

    public CatalogSnapshot getCatalog(long menuId, long nowMillis,
                                      TimeZone deviceTimeZone) {
        return mapper.map(menuId, catalogDao.loadCatalogSource(menuId), nowMillis,
                deviceTimeZone);
    }
}
