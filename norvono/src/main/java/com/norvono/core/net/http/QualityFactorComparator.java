/*
 * Orders Qualified objects by their BigDecimal quality factor. The direction is left to the flag
 * passed to AbstractComparator, and the two shared instances cover the ascending and descending
 * cases.
 */
package com.norvono.core.net.http;

import com.norvono.core.util.AbstractComparator;

import java.math.BigDecimal;

public class QualityFactorComparator extends AbstractComparator<Qualified> {

    public static final QualityFactorComparator ASCENDING_INSTANCE = new QualityFactorComparator();

    public static final QualityFactorComparator DESCENDING_INSTANCE = new QualityFactorComparator(
            false);

    public QualityFactorComparator() {
        this(true);
    }

    public QualityFactorComparator(final boolean ascending) {
        super(ascending);
    }

    @Override
    protected int doCompare(final Qualified o1, final Qualified o2) {

        BigDecimal o1QualityFactor = o1.getQualityFactor();
        BigDecimal o2QualityFactor = o2.getQualityFactor();

        // BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare equal.
        return o1QualityFactor.compareTo(o2QualityFactor);
    }
}
