package com.norvono.core.cache;

/**
 * A cache of values by key.
 */
public interface Cache
{
    /** Returns true if a value for the key is cached now (without obtaining it). */
    boolean contains(Object key);

    /** Returns the cached value for the key, obtaining it first if it is not cached. */
    CachedValue get(Object key);

    int size();

    void clear();
}
