/*
 * Picks the tax items from a given list that are active on a business date, without computing any
 * tax. select checks the class code and date, keeps the rules whose date range covers the date,
 * and checks each kept rule's type and rate. It then applies the TaxCalculationPolicy rules for no
 * match and for several matches. Every outcome is a Result with a status, an unmodifiable copy of
 * the active rules and a reason.
 */
package com.mirafen.pos.pricing;

import com.mirafen.pos.sync.persistence.entity.TaxEntities.TaxItemEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Active-tax selection independent of tax calculation. */
public final class TaxRuleSelector {

    public Result select(
            String taxClassCode,
            List<TaxItemEntity> rules,
            String businessDate,
            TaxCalculationPolicy policy
    ) {
        String classCode = trimToNull(taxClassCode);
        if (classCode == null) {
            return new Result(
                    ResolutionStatus.MISSING_INPUT,
                    Collections.<TaxItemEntity>emptyList(),
                    "Tax class is missing"
            );
        }
        // Only the length is checked here; the range checks below compare text, so the value must
        // be zero-padded yyyy-MM-dd for text order to match date order.
        if (businessDate == null || businessDate.length() != 10) {
            return new Result(
                    ResolutionStatus.MISSING_INPUT,
                    Collections.<TaxItemEntity>emptyList(),
                    "A yyyy-MM-dd business date is required"
            );
        }

        List<TaxItemEntity> active = new ArrayList<>();
        if (rules != null) {
            for (TaxItemEntity rule : rules) {
                if (rule == null) {
                    continue;
                }
                // Bounds are inclusive and cut to their first ten characters, so a value with a
                // time part is compared by its date alone; a blank bound leaves that side open.
                String start = datePart(rule.startDate);
                String end = datePart(rule.endDate);
                if ((start != null && businessDate.compareTo(start) < 0)
                        || (end != null && businessDate.compareTo(end) > 0)) {
                    continue;
                }
                active.add(rule);
            }
        }
        if (active.isEmpty()) {
            // With nothing active, NOTAX in any letter case resolves to an empty list; any other
            // class gets CONTRACT_UNRESOLVED, or UNAVAILABLE under RETURN_ZERO_WITH_STATUS.
            if ("NOTAX".equalsIgnoreCase(classCode)) {
                return new Result(ResolutionStatus.RESOLVED, active, null);
            }
            return new Result(
                    policy.missingRuleBehavior
                            == TaxCalculationPolicy.MissingRuleBehavior.CONTRACT_UNRESOLVED
                            ? ResolutionStatus.CONTRACT_UNRESOLVED
                            : ResolutionStatus.UNAVAILABLE,
                    active,
                    "No tax item is active for the business date"
            );
        }
        // Stops at the first bad rule in list order; the type must be PERCENT or AMOUNT in any
        // case, and a zero rate passes while a null or negative one fails.
        for (TaxItemEntity rule : active) {
            String type = trimToEmpty(rule.rateType);
            if (!"PERCENT".equalsIgnoreCase(type) && !"AMOUNT".equalsIgnoreCase(type)) {
                return new Result(
                        ResolutionStatus.UNSUPPORTED,
                        active,
                        "Unsupported tax rate type for " + safeCode(rule)
                );
            }
            if (rule.rate == null || rule.rate.compareTo(BigDecimal.ZERO) < 0) {
                return new Result(
                        ResolutionStatus.UNAVAILABLE,
                        active,
                        "Invalid tax rate for " + safeCode(rule)
                );
            }
        }
        // Under ADD_RATES several rules resolve together; they are only returned here, not summed.
        if (active.size() > 1
                && policy.multipleRuleBehavior
                == TaxCalculationPolicy.MultipleRuleBehavior.CONTRACT_UNRESOLVED) {
            return new Result(
                    ResolutionStatus.CONTRACT_UNRESOLVED,
                    active,
                    "Multiple tax items are active and aggregation is unconfirmed"
            );
        }
        return new Result(ResolutionStatus.RESOLVED, active, null);
    }

    /**
     * Names a rule in reason text by code, or by taxItemKey when code is null.
     */
    private String safeCode(TaxItemEntity rule) {
        return rule.code == null ? rule.taxItemKey : rule.code;
    }

    private String datePart(String value) {
        String trimmed = trimToNull(value);
        if (trimmed == null) {
            return null;
        }
        return trimmed.length() > 10 ? trimmed.substring(0, 10) : trimmed;
    }

    private String trimToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    public static final class Result {
        public final ResolutionStatus status;
        public final List<TaxItemEntity> activeRules;
        public final String reason;

        private Result(
                ResolutionStatus status,
                List<TaxItemEntity> activeRules,
                String reason
        ) {
            this.status = status;
            // Copied before wrapping, so later changes to the caller's list do not show through.
            this.activeRules = Collections.unmodifiableList(
                    new ArrayList<TaxItemEntity>(activeRules)
            );
            this.reason = reason;
        }

        public boolean isResolved() { return status == ResolutionStatus.RESOLVED; }
    }
}
