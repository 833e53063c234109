package com.norvono.core.math;

import com.norvono.core.util.ObjectPool;

import java.text.DecimalFormat;

/**
 * A utility class for {@link Number} related operations.
 *
 * This class cannot be externally instantiated because it contains only static
 * methods.
 */
public final class NumberUtilities {

    /**
     * Private constructor to prevent instances from being created externally.
     */
    private NumberUtilities() {
    }

    /**
     * Gets a single instance of a {@link java.text.DecimalFormat} for the given
     * pattern.  If an object pool is provided, the instance will be
     * retrieved from it.  Otherwise, a new instance will be created for every
     * request.
     * <p>
     * Newly created formatters are put into the pool, if one is provided.
     *
     * @param pattern the pre-defined decimal format to use as a pattern
     * @param pool an optional object pool to retrieve existing decimal formats
     *      from as necessary
     * @return a decimal format for the specified pattern
     * @throws NullPointerException if the pattern is null
     * @throws IllegalArgumentException if the pattern is malformed
     * @see DecimalFormat
     */
    public static DecimalFormat getDecimalFormat(String pattern,
            ObjectPool pool) throws NullPointerException,
            IllegalArgumentException {
        // Checked before the pool is consulted, so a null pattern fails even when a pool is given.
        if (pattern == null) {
            throw new NullPointerException(
                    "The specified pattern cannot be null.");
        }
        DecimalFormat df = null;
        if (pool != null) {
            // A pooled formatter is handed to every caller with the same pattern; DecimalFormat is
            // not synchronized, so concurrent users must not share one.
            df = (DecimalFormat) pool.get(DecimalFormat.class, pattern);
        }
        if (df == null) {
            // Throws IllegalArgumentException on a malformed pattern before anything reaches the
            // pool.
            df = new DecimalFormat(pattern);
            if (pool != null) {
                pool.put(pattern, df);
            }
        }
        return df;
    }

}
