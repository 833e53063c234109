package com.norvono.core.cache;

/**
 * A value held by a {@link Cache}; the value itself may be null.
 */
public interface CachedValue
{
    Object getValue();
}
