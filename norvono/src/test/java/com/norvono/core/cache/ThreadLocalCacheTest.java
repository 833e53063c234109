/*
 * Tests ThreadLocalCache through a subclass that narrows keys to lower case and counts how often a
 * value is built. Keys differing only in case must share one entry, another thread must get the
 * very same value, and clear must empty the cache so that the next get builds the value again.
 */
package com.norvono.core.cache;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadLocalCacheTest
{
    /** Caches the upper-case form of each key, treating keys case-insensitively. */
    static class UpperCache extends ThreadLocalCache
    {
        /**
         * Counts obtainValue calls; the asserts use it to prove that a value is built only on a
         * miss.
         */
        final AtomicInteger obtained = new AtomicInteger();

        protected Object narrowKey(Object key)
        {
            // Because keys are lower-cased, "abc", "ABC" and "aBc" all map to one entry.
            return key.toString().toLowerCase();
        }

        protected CachedValue obtainValue(Object key)
        {
            obtained.incrementAndGet();
            return new SimpleCachedValue(key.toString().toUpperCase());
        }
    }

    @Test
    public void valuesAreObtainedOnceAndSharedAcrossThreads() throws Exception
    {
        final UpperCache cache = new UpperCache();
        assertFalse(cache.contains("abc"));
        final CachedValue first = cache.get("abc");
        assertEquals("ABC", first.getValue());
        // "ABC" narrows to "abc", so it hits the entry and obtainValue is not called again.
        assertSame(first, cache.get("ABC"));
        assertTrue(cache.contains("aBc"));

        final CachedValue[] fromOther = new CachedValue[1];
        Thread other = new Thread()
        {
            public void run()
            {
                fromOther[0] = cache.get("abc");
            }
        };
        other.start();
        // join makes sure the other thread's write to fromOther is done and visible before it is
        // read.
        other.join();
        assertSame(first, fromOther[0]);
        assertEquals(1, cache.obtained.get());
        assertEquals(1, cache.size());

        cache.clear();
        assertEquals(0, cache.size());
        // After clear the entry is built again, so it is a new object and the count goes from 1 to
        // 2.
        assertNotSame(first, cache.get("abc"));
        assertEquals(2, cache.obtained.get());
    }
}
