/*
 * Chooses one variant of a product from a candidate list. select keeps only candidates with a
 * non-null id and status 1. Depending on VariantSelectionPolicy, it then either demands exactly
 * one of them marked default or sorts them by sort value, then id, and takes the first. The Result
 * holds the status, the chosen variant (null unless resolved) and an unmodifiable copy of the
 * active candidates.
 */
package com.mirafen.pos.pricing;

import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductVariantEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Explicit variant choice separated from price-tier and option rules. */
public final class VariantSelector {

    public static final class Result {

        public final ResolutionStatus status;
        public final ProductVariantEntity selected;
        public final List<ProductVariantEntity> activeCandidates;
        public final String reason;

        private Result(
                ResolutionStatus status,
                ProductVariantEntity selected,
                List<ProductVariantEntity> activeCandidates,
                String reason
        ) {
            this.status = status;
            this.selected = selected;
            this.activeCandidates = Collections.unmodifiableList(
                    new ArrayList<ProductVariantEntity>(activeCandidates)
            );
            this.reason = reason;
        }
    }

    public Result select(List<ProductVariantEntity> candidates, VariantSelectionPolicy policy) {
        List<ProductVariantEntity> active = new ArrayList<ProductVariantEntity>();
        if (candidates != null) {
            for (ProductVariantEntity candidate : candidates) {
                // Excluding null ids keeps the Long.compare tiebreak below from unboxing a null.
                if (candidate != null && candidate.id != null
                        && Integer.valueOf(1).equals(candidate.status)) {
                    active.add(candidate);
                }
            }
        }
        if (active.isEmpty()) {
            return new Result(
                    ResolutionStatus.UNAVAILABLE,
                    null,
                    active,
                    "No active variant is available"
            );
        }

        if (policy.strategy == VariantSelectionPolicy.Strategy.REQUIRE_SINGLE_DEFAULT) {
            List<ProductVariantEntity> defaults = new ArrayList<ProductVariantEntity>();
            for (ProductVariantEntity candidate : active) {
                if (Integer.valueOf(1).equals(candidate.isDefault)) {
                    defaults.add(candidate);
                }
            }
            // Zero defaults and several defaults both give AMBIGUOUS; only the reason text tells
            // them apart.
            if (defaults.size() != 1) {
                return new Result(
                        ResolutionStatus.AMBIGUOUS,
                        null,
                        active,
                        defaults.isEmpty()
                                ? "No active variant is marked default"
                                : "More than one active variant is marked default"
                );
            }
            return new Result(ResolutionStatus.RESOLVED, defaults.get(0), active, null);
        }

        // Sorts the active list in place, so activeCandidates comes back in priority order.
        // Example: (id 5, sort 2), (id 3, sort null), (id 9, sort 1) order as 9, 5, 3, and id 9 is
        // chosen.
        Collections.sort(active, new Comparator<ProductVariantEntity>() {
            @Override
            public int compare(ProductVariantEntity a, ProductVariantEntity b) {
                int sort = compareNullable(a.sort, b.sort);
                return sort == 0 ? Long.compare(a.id, b.id) : sort;
            }
        });
        return new Result(ResolutionStatus.RESOLVED, active.get(0), active, null);
    }

    /**
     * A null sort ranks after any number, and two nulls tie so that the id decides.
     */
    private int compareNullable(Integer left, Integer right) {
        if (left == null && right == null) {
            return 0;
        }
        if (left == null) {
            return 1;
        }
        if (right == null) {
            return -1;
        }
        return Integer.compare(left, right);
    }
}
