/*
 * Gates sold-out marking for products and modifier items. Each change first checks that the synced
 * POS settings enable the feature. It then normalizes the type, checks that the id is positive and
 * the catalog entry is active, and compares against the current row so that a repeated request
 * reports no change. Reads (snapshot and the two isXSoldOut checks) go straight to the sold-out
 * table without the settings check.
 */
package com.mirafen.pos.catalog;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.auth.StaffIdentity;
import com.mirafen.pos.order.OrderValidationException;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Owns the sold-out feature gate and access to the sold-out table. */
public final class SoldOutService {

    /**
     * Stored verbatim in entityType; normalizeType accepts only these two values.
     */
    public static final String PRODUCT = "PRODUCT";
    public static final String MODIFIER_ITEM = "MODIFIER_ITEM";

    private final CatalogDao catalogDao;
    private final SoldOutDao soldOutDao;
    private final SyncDataDao syncDataDao;

    public SoldOutService(BoxAppDatabase database) {
        this(database.catalogDao(), database.soldOutDao(), database.syncDataDao());
    }

    SoldOutService(CatalogDao catalogDao, SoldOutDao soldOutDao, SyncDataDao syncDataDao) {
        this.catalogDao = catalogDao;
        this.soldOutDao = soldOutDao;
        this.syncDataDao = syncDataDao;
    }

    /** Sold-out control is on only when the POS settings flag equals 1. */
    public boolean isEnabled() {
        PosSettingsEntities.PosSettingsEntity settings = syncDataDao.getPosSettings();
        // A missing settings row, or a null or any other value in the flag, leaves the feature
        // off; Integer.valueOf(1).equals avoids unboxing a null flag.
        return settings != null && Integer.valueOf(1).equals(settings.enableSoldOutControl);
    }

    public Snapshot snapshot() {
        // Two separate queries, and each list is sorted by id.
        return new Snapshot(soldOutDao.getIds(PRODUCT), soldOutDao.getIds(MODIFIER_ITEM));
    }

    /** Marks or clears an active catalog entity as sold out; returns false when nothing changed. */
    public boolean setSoldOut(String rawEntityType, long entityId, boolean soldOut, StaffIdentity staff) {
        if (!isEnabled()) {
            throw new OrderValidationException("Sold-out control is disabled for this store");
        }
        // An unknown type throws before the id is checked, and both checks happen before any
        // catalog lookup.
        String entityType = normalizeType(rawEntityType);
        if (entityId <= 0) {
            throw new OrderValidationException("entity_id must be a positive catalog id");
        }
        validateCatalogEntity(entityType, entityId);
        // Asking for the state already stored, for example soldOut=true for a row that exists,
        // returns false and writes nothing.
        boolean alreadySoldOut = soldOutDao.contains(entityType, entityId);
        if (alreadySoldOut == soldOut) {
            return false;
        }
        // Clearing deletes the row outright, so no record of who cleared it is kept.
        if (!soldOut) {
            soldOutDao.delete(entityType, entityId);
            return true;
        }
        SoldOutEntity row = new SoldOutEntity();
        row.entityType = entityType;
        row.entityId = entityId;
        // Current time formatted as UTC text with millisecond precision and a trailing Z.
        row.updatedAt = timestamp(new Date());
        // staff is dereferenced only when marking sold out, so a clearing call can pass null staff
        // but a marking call cannot.
        row.updatedByStaffId = staff.staffId;
        // A null display name is stored as an empty string to fit the non-null column.
        row.updatedByStaffName = staff.displayName == null ? "" : staff.displayName;
        soldOutDao.insert(row);
        return true;
    }

    public boolean isProductSoldOut(long productId) {
        return soldOutDao.contains(PRODUCT, productId);
    }

    public boolean isModifierItemSoldOut(long modifierItemId) {
        return soldOutDao.contains(MODIFIER_ITEM, modifierItemId);
    }

    private void validateCatalogEntity(String entityType, long entityId) {
        if (PRODUCT.equals(entityType)) {
            ProductEntities.ProductEntity product = catalogDao.getProduct(entityId);
            // Only status 1 counts as active; a missing product and a null status are rejected the
            // same way.
            if (product == null || !Integer.valueOf(1).equals(product.status)) {
                throw new OrderValidationException("Product is not active in the catalog");
            }
            return;
        }
        // Any type other than PRODUCT reaches here, which after normalizeType can only be
        // MODIFIER_ITEM.
        ModifierEntities.ModifierItemEntity item = catalogDao.getModifierItem(entityId);
        if (item == null || !Integer.valueOf(1).equals(item.status)) {
            throw new OrderValidationException("Modifier option is not active in the catalog");
        }
    }

    private static String normalizeType(String rawEntityType) {
        // Trims and uppercases first, so " product " becomes PRODUCT; Locale.US keeps the
        // uppercasing independent of the device locale; null becomes empty and is then rejected.
        String value = rawEntityType == null ? "" : rawEntityType.trim().toUpperCase(Locale.US);
        if (!PRODUCT.equals(value) && !MODIFIER_ITEM.equals(value)) {
            throw new OrderValidationException("entity_type must be PRODUCT or MODIFIER_ITEM");
        }
        return value;
    }

    private static String timestamp(Date date) {
        // Created on each call; SimpleDateFormat is not thread-safe, so a shared instance would
        // need locking.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Sold-out ids grouped by entity type. */
    public static final class Snapshot {
        /**
         * Both lists come straight from getIds, so each is in ascending id order.
         */
        public final List<Long> productIds;
        public final List<Long> modifierItemIds;

        Snapshot(List<Long> productIds, List<Long> modifierItemIds) {
            this.productIds = productIds;
            this.modifierItemIds = modifierItemIds;
        }
    }
}
