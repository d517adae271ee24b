/*
 * Mutable holder for everything one print job needs: the order with its items, store profile, POS
 * settings, per-product display text, payment methods and logical printers, plus delivery and
 * resend options. It has no logic; callers fill and read the public fields directly.
 */
package com.mirafen.pos.printer;

import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.sync.dto.StoreProfileResponse;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;

import java.util.List;
import java.util.Map;

/** Data needed to print an order. */
public class PrintSnapshot {
    public OrderWithItems order;
    public StoreProfileResponse.StoreProfileDto storeProfile;
    public PosSettingsEntities.PosSettingsEntity settings;
    public Map<String, ProductInfo> products;
    public List<PosSettingsEntities.PaymentMethodEntity> paymentMethods;
    public boolean deliveryLabel;
    public String deliveryPhysicalPrinterId;
    public List<String> deliveryPhysicalPrinterIds;
    public boolean deliveryItemOnly;
    public boolean deliveryComboSummary;
    public List<OrderItemEntity> summaryItems;
    public boolean deliverySkipComboItems;
    public String deliveryDestination;
    public String senderName;
    public String deviceId;
    public List<String> resendClientLineIds;
    public List<PosSettingsEntities.LogicalPrinterEntity> logicalPrinters;

    /**
     * Three display strings kept per product in the products map.
     */
    public static class ProductInfo {
        public String shortName, description1, description2;
    }
}
