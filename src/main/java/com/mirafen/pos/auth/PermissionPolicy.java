/*
 * Resolves permission keys to one canonical spelling and checks staff identities against them.
 * allows compares the canonical requirement with each granted key after canonicalizing that key
 * too, so either spelling matches. require and requireDiscount hand the authority lookup to
 * ActionAuthorization. requireDiscount then applies the amount and percentage caps from the synced
 * permission details.
 */
package com.mirafen.pos.auth;

import com.mirafen.pos.sync.dto.UserSyncResponse;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public final class PermissionPolicy {
    // Maps alternative permission keys to their canonical form.
    private static final Map<String, String> ALIASES = new HashMap<>();

    static {
        ALIASES.put("pk:pos:payment:pay", "pos.payment.pay");
        ALIASES.put("pk:pos:payment:cash_in_out", "pos.payment.cash_io");
        ALIASES.put("pk:pos:payment:open_drawer", "pos.payment.drawer");
        ALIASES.put("pk:pos:order:void", "pos.order.void");
        ALIASES.put("pk:pos:price:open_item_discount", "pos.price.item_open");
        ALIASES.put("pk:pos:price:open_order_discount", "pos.price.order_open");
        // This entry maps a dotted key rather than a "pk:" key.
        ALIASES.put("pos.order.tax_exempt", "pos.price.tax_free");
        ALIASES.put("pk:pos:order:create", "pos.order.create");
        ALIASES.put("pk:pos:order:delete_item", "pos.order.delete_item");
        ALIASES.put("pk:pos:order:hold", "pos.order.hold");
        ALIASES.put("pk:pos:order:recall", "pos.order.recall");
        ALIASES.put("pk:pos:order:send", "pos.order.send_kitchen");
        ALIASES.put("pk:pos:order:resend", "pos.order.resend_kitchen");
        ALIASES.put("pk:pos:order:soldout", "pos.order.sold_out");
        ALIASES.put("pk:pos:order:switch_table", "pos.order.switch_table");
        ALIASES.put("pk:pos:order:unhold", "pos.order.unhold");
        ALIASES.put("pk:pos:payment:refund", "pos.payment.refund");
        ALIASES.put("pk:pos:price:change", "pos.price.change");
        ALIASES.put("pk:pos:price:item_discount_fixed", "pos.price.item");
        ALIASES.put("pk:pos:price:order_discount_fixed", "pos.price.order");
        ALIASES.put("pk:pos:price:override", "pos.price.override");
        ALIASES.put("pk:pos:price:tax_free", "pos.price.tax_free");
        ALIASES.put("pk:pos:report:pos:view", "pos.report.view");
        ALIASES.put("pk:pos:report:transaction:view", "pos.report.transaction");
        ALIASES.put("pk:pos:setting:edit", "pos.setting.edit");
        ALIASES.put("pk:pos:setting:view", "pos.setting.view");
        ALIASES.put("pk:pos:ticket:reset", "pos.ticket.reset");
    }

    private PermissionPolicy() {}

    public static String canonical(String key) {
        // A key with no alias is returned as given, so canonical keys map to themselves.
        return ALIASES.getOrDefault(key, key);
    }

    public static boolean allows(StaffIdentity identity, String requirement) {
        // A null identity, or a null or blank requirement, never grants anything.
        if (identity == null || requirement == null || requirement.trim().isEmpty()) return false;
        String expected = canonical(requirement);
        for (String granted : identity.permissions) {
            if (expected.equals(canonical(granted))) return true;
        }
        return false;
    }

    public static void require(StaffIdentity identity, String requirement) {
        ActionAuthorization.authority(identity, requirement);
    }

    public static void requireDiscount(
            StaffIdentity identity,
            String requirement,
            BigDecimal discount,
            BigDecimal baseAmount
    ) {
        // The limits checked below are those of the identity that ActionAuthorization returns.
        StaffIdentity authority = ActionAuthorization.authority(identity, requirement);
        if (!authority.discountLimitsValid) {
            throw new StaffAuthorizationException("Discount limits require synchronization");
        }
        String key = canonical(requirement);
        UserSyncResponse.PermissionDetail permission = null;
        // At most one detail may match after canonicalizing. Two matching details, even identical
        // ones, are refused. When none matches, only the base checks below apply.
        for (UserSyncResponse.PermissionDetail detail : authority.permissionDetails) {
            if (detail != null && key.equals(canonical(detail.key))) {
                if (permission != null) {
                    throw new StaffAuthorizationException("Conflicting discount limits");
                }
                permission = detail;
            }
        }
        // A negative amount cap, or a percentage outside 0 to 100, is treated as misconfiguration.
        if (permission != null && ((permission.maxAmount != null
                && permission.maxAmount.signum() < 0)
                || (permission.maxPercentage != null
                && (permission.maxPercentage.signum() < 0
                || permission.maxPercentage.compareTo(new BigDecimal("100")) > 0)))) {
            throw new StaffAuthorizationException("Discount limits require configuration");
        }
        // With a discount of 15 on a base of 100 and maxPercentage 10, the check compares 1500
        // with 1000 and fails; a maxAmount of 20 alone would allow it. A null or negative value
        // always fails, as does a discount above the base.
        if (discount == null || baseAmount == null
                || discount.signum() < 0 || baseAmount.signum() < 0
                || discount.compareTo(baseAmount) > 0
                || (permission != null && permission.maxAmount != null
                && discount.compareTo(permission.maxAmount) > 0)
                || (permission != null && permission.maxPercentage != null
                && discount.multiply(new BigDecimal("100"))
                .compareTo(baseAmount.multiply(permission.maxPercentage)) > 0)) {
            throw new StaffAuthorizationException("Discount exceeds the configured limit");
        }
    }
}
