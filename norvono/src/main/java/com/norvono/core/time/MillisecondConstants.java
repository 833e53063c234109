package com.norvono.core.time;

/**
 * Marks classes that work in milliseconds. The counts themselves are in
 * {@link TimeUtilities.Constants} (MILLISECONDS_PER_SECOND and the like).
 */
public interface MillisecondConstants
{
}
