package com.norvono.core.net.http;

import java.math.BigDecimal;

/**
 * Defines the qualified interface as specified by RFC 2616, Section 3.9.
 * <p>
 * According to the HTTP specification, a "qualified object" is one with a quality factor that
 * affects how other objects, if any, are <em>negotiated</em>. The object with the higher quality
 * factor is preferred over other objects with the same <em>type</em>.
 */
public interface Qualified {
    /** By default objects should use this quality factor until re-calculated. */
    public static final BigDecimal DEFAULT_QUALITY_FACTOR = new BigDecimal("1.0"); //$NON-NLS-1$

    /** Minimum allowable quality factor according to RFC 2616, Section 3.9. */
    public static final BigDecimal MINIMUM_QUALITY_FACTOR = new BigDecimal("0.0"); //$NON-NLS-1$

    /** Maximum allowable quality factor according to RFC 2616, Section 3.9. */
    public static final BigDecimal MAXIMUM_QUALITY_FACTOR = new BigDecimal("1.0"); //$NON-NLS-1$

    /**
     * The quality factor of this object as specified by RFC 2616, Section 3.9.
     * <p>
     * Valid values for this property lie in <em>[0.00-1.00]</em>.
     * 
     * @return the quality factor of this object.
     */
    BigDecimal getQualityFactor();
}
