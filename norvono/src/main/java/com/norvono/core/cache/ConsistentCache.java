package com.norvono.core.cache;

/**
 * This cache interface is generally the same as a regular Cache
 * interface except that this value provides some guarantees about
 * consistency in the cached values, i.e., that calls to the
 * ConsistentCache.get(Object) method will always return the same
 * values for the same arguments and that once the reference is
 * returned that calls to get(Object) will also return that
 * reference.  <p/>
 */
public interface ConsistentCache extends Cache {
    /**
     * Retrieve a value that is represented by the key provided.  If
     * the value is currently in the cache no additional processing is
     * currently done, only a reference is returned.  <p/>
     *
     * @param key Key identifying the entry in the cache
     * @return A reference representing the value identified by this
     *         key
     */
    CachedValue get(Object key);
}
