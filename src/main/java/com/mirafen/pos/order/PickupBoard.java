/*
 * Drives the pickup display for the current accounting date. It loads pickup rows from the order
 * DAO, merges rows that share a ticket number into one Ticket, and lets staff mark an order ready
 * or picked up. status both describes orders and decides which ones may change. Updates run inside
 * a database transaction and spread to every order on the board with the same ticket number. The
 * accounting date comes from the POS cut time and the store time zone.
 */
package com.mirafen.pos.order;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.order.persistence.OrderDao;
import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PickupBoard {
    private final BoxAppDatabase database;

    public PickupBoard(BoxAppDatabase database) { this.database = database; }

    public List<Ticket> today(Date now) {
        return group(database.orderDao().getPickupBoard(businessDate(now)));
    }

    public boolean markReady(String orderId, Date now) {
        return apply(orderId, now, true);
    }

    public boolean clear(String orderId, Date now) {
        return apply(orderId, now, false);
    }

    /**
     * Only NORMAL orders that are OPEN, HOLD or PAID get a pickup status; checks then run cleared,
     * ready, paid, then any active item sent to the kitchen or marked MANUAL_K, so a paid and
     * cleared order reports PICKED_UP.
     */
    public static String status(OrderWithItems order) {
        if (order == null || order.order == null || !"NORMAL".equals(order.order.orderType)
                || (!"OPEN".equals(order.order.orderStatus)
                && !"HOLD".equals(order.order.orderStatus)
                && !"PAID".equals(order.order.orderStatus))) return "UNAVAILABLE";
        if (order.order.pickupClearedAt != null) return "PICKED_UP";
        if (order.order.pickupReadyAt != null) return "READY";
        if (order.order.paidAt != null) return "PREPARING";
        if (order.items != null) {
            for (OrderItemEntity item : order.items) {
                if ("ACTIVE".equals(item.itemStatus)
                        && (item.sendToKitchenAt != null || "MANUAL_K".equals(item.kitchenStatus))) {
                    return "PREPARING";
                }
            }
        }
        return "NOT_STARTED";
    }

    /**
     * Merges rows by ticket number in first-seen order, keeping the first row's order id and
     * creation time; rows ready at 10:00 and 10:05 give READY at 10:05, and one more unready row
     * turns the ticket PREPARING with no ready time.
     */
    static List<Ticket> group(List<OrderDao.PickupRow> rows) {
        Map<Integer, Ticket> byNumber = new LinkedHashMap<>();
        for (OrderDao.PickupRow row : rows) {
            Ticket ticket = byNumber.get(row.ticketNumber);
            if (ticket == null) {
                ticket = new Ticket();
                ticket.orderId = row.orderId;
                ticket.ticketNumber = row.ticketNumber;
                ticket.createdAt = row.createdAt;
                ticket.status = row.pickupReadyAt == null ? "PREPARING" : "READY";
                ticket.readyAt = row.pickupReadyAt;
                byNumber.put(row.ticketNumber, ticket);
            } else if (row.pickupReadyAt == null) {
                ticket.status = "PREPARING";
                ticket.readyAt = null;
            } else if ("READY".equals(ticket.status)
                    && row.pickupReadyAt.compareTo(ticket.readyAt) > 0) {
                ticket.readyAt = row.pickupReadyAt;
            }
        }
        return new ArrayList<>(byNumber.values());
    }

    private boolean apply(final String orderId, final Date now, final boolean ready) {
        // The status check and all updates commit or roll back together in one transaction.
        return database.runInTransaction(() -> applyInTransaction(orderId, now, ready));
    }

    private boolean applyInTransaction(String orderId, Date now, boolean ready) {
        OrderWithItems current = database.orderDao().getOrder(orderId);
        if (current == null || current.order == null) {
            throw new OrderNotFoundException("Order not found");
        }
        String currentStatus = status(current);
        // Only PREPARING or READY orders can change; NOT_STARTED, PICKED_UP and UNAVAILABLE return
        // false without writing.
        boolean eligible = "PREPARING".equals(currentStatus) || "READY".equals(currentStatus);
        if (!eligible) return false;
        // The stamp carries milliseconds and the UTC offset of the JVM's default time zone.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(now);
        // Orders sharing the ticket number on the same accounting date are updated together.
        List<String> targets = new ArrayList<>();
        targets.add(orderId);
        // Without an accounting date only the requested order is updated; orders found by ticket
        // number are updated without their own eligibility check.
        if (current.order.accountingDate != null) {
            for (OrderDao.PickupRow row : database.orderDao().getPickupBoard(current.order.accountingDate)) {
                if (row.ticketNumber == current.order.ticketNumber && !targets.contains(row.orderId)) {
                    targets.add(row.orderId);
                }
            }
        }
        // True when the DAO calls report any change in total.
        int changed = 0;
        for (String target : targets) {
            changed += ready
                    ? database.orderDao().markPickupReady(target, timestamp)
                    : database.orderDao().clearPickup(target, timestamp);
        }
        return changed > 0;
    }

    private String businessDate(Date now) {
        // Settings and store profile may be absent, and their nulls are passed on as they are.
        PosSettingsEntities.PosSettingsEntity settings = database.syncDataDao().getPosSettings();
        StoreProfileEntity store = database.syncDataDao().getStoreProfile();
        String timezone = store == null ? null : store.profile().timeZone;
        return OrderService.accountingDate(now, settings == null ? null : settings.accountingDayCutTime,
                timezone);
    }

    /**
     * Board entry for one ticket number; timestamps stay as the strings stored on the rows.
     */
    public static final class Ticket {
        public String orderId;
        public int ticketNumber;
        public String status;
        public String createdAt;
        public String readyAt;
    }
}
