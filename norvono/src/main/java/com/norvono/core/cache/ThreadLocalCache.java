package com.norvono.core.cache;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.ReferenceWrapper;
import com.norvono.core.util.logging.LogUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A cache that keeps a local map for each thread in front of a
 * global map shared by all threads.  <p/>
 *
 * Lookups are first made in the calling thread's local map without
 * any synchronization.  Only when a value is missing locally is the
 * global map consulted, under a common monitor, and its contents
 * copied into the local map.  Values are created lazily by
 * obtainValue(Object) the first time a key is requested.  <p/>
 *
 * Both the local maps and the global map are held through soft
 * references, so the garbage collector may reclaim them; they are
 * recreated on demand.  <p/>
 */
public abstract class ThreadLocalCache implements ConsistentCache, Serializable {
    ////////////////////////////////////////////////////////////////////////////
    // Class Variables
    ////////////////////////////////////////////////////////////////////////////

    private static final Class CLASS =  ThreadLocalCache.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    ////////////////////////////////////////////////////////////////////////////
    // Variables
    ////////////////////////////////////////////////////////////////////////////

    private transient Object monitor;

    // The local cache is maintained in a thread local instance; But
    // note that the global cache is the main repository for the
    // cached values.  Thus, the biggest penalty paid will be the
    // first call to get() by a new thread.  After that point
    // lookups are mostly served from the thread local object cache.

    private transient ThreadLocal threadLocalMapRef;
    private ReferenceWrapper globalMapRef;

    ////////////////////////////////////////////////////////////////////////////
    // Object Initialization
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Construct this cache.  <p/>
     */
    public ThreadLocalCache() {
        monitor = new Object();
        threadLocalMapRef = new ThreadLocal();

        final String METHOD = "ThreadLocalCache()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            // The global map is created lazily by the first getGlobalMap() call.
            globalMapRef = null;
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }    

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        monitor = new Object();
        threadLocalMapRef = new ThreadLocal();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Return the specific value of the key in a more narrow sense.
     * The intent of this method is to allow a cache to be specific
     * about retrieving a more narrow type of key value.  Subclasses
     * may override it to map several keys onto one cached value.  <p/>
     *
     * Default behavior returns the original key.  <p/>
     */
    protected Object narrowKey(Object key) {
        final String METHOD = "narrowKey(Object)";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            workspace.fine(LOGGER, "Key parameter: ", key);
            return key;
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    /**
     * Indicates whether or not the a value represented by the key
     * provided exists within the cache.  This cache will return true
     * if the value can be quickly found using the get() method.  <p/>
     */
    public boolean contains(Object key) {
        final String METHOD = "contains(Object)";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            final Object CLEAN_KEY = narrowKey(key);

            if(workspace.isLoggable(LOGGER, Level.FINE)) {
                workspace.fine(LOGGER, "KEY: " + key);
                workspace.fine(LOGGER, "NARROWED KEY: " + CLEAN_KEY);
            }
            //.....................................................................
            // Attempt to get the value from the Local Cache.
            //.....................................................................
            Map localMap = getLocalMap();
            // This read is unsynchronized. Each local map is reached only through the calling
            // thread's ThreadLocal, so only its own thread reads or writes it.
            CachedValue cacheValue = (CachedValue)localMap.get(CLEAN_KEY);
            if(workspace.isLoggable(LOGGER, Level.FINE)) {
                workspace.fine(LOGGER, "VALUE FOUND: " + (cacheValue != null));
            }
            //.....................................................................
            // If we cannot find the value in the Local Cache then we need to
            // check using a synchronized block to the Global Cache looking for
            // and existing value and copying the contents of this value again
            // into our Local Cache.
            //.....................................................................
            if(null == cacheValue) {
                // contains() never calls obtainValue, so a key not yet created anywhere returns
                // false and stays absent.
                synchronized (getMonitor()) {
                    // Synchronize on the global cache and move object into the
                    // local cache if we find it.
                    Map globalMap = getGlobalMap();
                    cacheValue = (CachedValue)globalMap.get(CLEAN_KEY);
                    if(workspace.isLoggable(LOGGER, Level.FINE)) {
                        workspace.fine(LOGGER, "GLOBAL VALUE FOUND: " + (cacheValue != null));
                    }
                    if(null != cacheValue) {
                        // This copy is done in a synchronize with the global
                        // cache.
                        workspace.config(LOGGER, "COPYING GLOBAL CACHE VALUES");
                        // Unlike get(), the global contents are copied only when the key was found
                        // globally; a miss leaves the local map unchanged.
                        localMap.putAll(globalMap);
                    }
                }
            }
            workspace.fine(LOGGER, "Returning: ", (cacheValue != null));
            return (cacheValue != null);
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }
    
    /**
     * Get the value represented by the key from the cache.  If the
     * value does not exist in the cache then a new value is created
     * and stored.  <p/>
     *
     * The process is always made using the following three
     * rules:<p/>
     *
     * 1. Search the local thread cache for the value.  If the value
     * exists return the value found.<p/>
     *
     * 2. If not found, synchronize on the global cache, copy the
     * contents of the global cache to the local cache and search
     * there for the value.  If the value exists return it.<p/>
     *
     * 3. If not found, create and store the new value in the global
     * and the local cache while still synchronized.  Then return the
     * newly created object.<p/>
     */
    public CachedValue get(Object key) {
        final String METHOD = "get(Object)";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            // All lookups and stores use the narrowed key, so keys that narrow alike share one
            // entry.
            final Object CLEAN_KEY = narrowKey(key);
            if(workspace.isLoggable(LOGGER, Level.FINE)) {
                workspace.fine(LOGGER, "KEY: " + key);
                workspace.fine(LOGGER, "NARROWED KEY: " + CLEAN_KEY);
            }
            //.....................................................................
            // Attempt to get the value from the Local Cache.
            //.....................................................................
            Map localMap = getLocalMap();
            CachedValue cacheValue = (CachedValue)localMap.get(CLEAN_KEY);
            if(workspace.isLoggable(LOGGER, Level.FINE)) {
                workspace.fine(LOGGER, "VALUE FOUND: " + (cacheValue != null));
            }
            //.....................................................................
            // If we cannot find the value in the Local Cache then we need to
            // check using a synchronized block to the Global Cache looking for
            // and existing value and copying the contents of this value again
            // into our Local Cache.
            //.....................................................................
            if(null == cacheValue) {
                workspace.checkpoint(LOGGER);
                // getGlobalMap() locks the same monitor again; Java monitors are reentrant, so
                // this nesting does not block.
                synchronized (getMonitor()) {
                    // Synchronize on the global cache and move object into the
                    // local cache if we find it.
                    Map globalMap = getGlobalMap();
                    // The whole global map is copied before the lookup, so later requests for
                    // other keys already created by other threads are also served locally without
                    // locking.
                    localMap.putAll(globalMap);
                    cacheValue = (CachedValue)globalMap.get(CLEAN_KEY);
                    if(null == cacheValue) {
                        // We cannot find ANY value that represents this key.  Let's
                        // create a new value and put it into the two caches.
                        cacheValue = obtainValue(key);
                        // Storing in both maps lets this thread hit its local map next time.
                        // Storing in the global map lets other threads receive this same reference
                        // rather than creating their own.
                        localMap.put(CLEAN_KEY, cacheValue);
                        globalMap.put(CLEAN_KEY, cacheValue);
                    }
                }
            }

            // A null from obtainValue is stored, but null reads as missing, so the next call for
            // that key runs obtainValue again.
            return cacheValue;

        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    /**
     * Obtain the value represented by the key provided and place it
     * into a CachedValue wrapper and return it to the caller.  This
     * cache does not know how to obtain a value represented by the
     * key provided and thus a subclass must be provided to address
     * this particular problem.  <p/>
     */
    protected abstract CachedValue obtainValue(Object key);

    /**
     * Returns the local map associated with this thread.  This method
     * guarantees that a non-null value will be returned EVEN if the
     * local cache was never created before.  If the thread currently
     * does not have a local cache associated with it a new one is
     * created before returning the cache.<p/>
     */
    protected final Map getLocalMap() {
        final String METHOD = "getLocalMap()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            Map localMap = null;

            //.....................................................................
            // If the local map was created and referenced sometime in the past
            // by this thread then we want to return it.  Otherwise, we will
            // need to create a new map.
            //.....................................................................
            SoftReference globalWrapperRef =
                    (SoftReference)threadLocalMapRef.get();
            // Null here means this thread has never asked for a local map from this cache.
            if(null != globalWrapperRef) {
                workspace.checkpoint(LOGGER);
                LocalMapWrapper wrapper =
                        (LocalMapWrapper)globalWrapperRef.get();

                if(null != wrapper) {
                    workspace.checkpoint(LOGGER);
                    localMap = wrapper.getLocalMap();
                } else {
                    // What started out as the local cache has been reclaimed
                    // by the garbage collector.
                    if(workspace.isLoggable(LOGGER, Level.CONFIG)) {
                        workspace.config(LOGGER, "LOCAL CACHE REFERENCE RECLAIMED");
                    }
                }
            } else {
                if(workspace.isLoggable(LOGGER, Level.FINE)) {
                    workspace.fine(LOGGER, "LOCAL CACHE NEVER CREATED");
                }
            }
            workspace.checkpoint(LOGGER);

            if(null == localMap) {
                workspace.checkpoint(LOGGER);
                // The global map is fetched before the wrapper is built so the wrapper can hold
                // it. While this thread's wrapper is alive, that global map stays reachable.
                Map globalMap = getGlobalMap();
                // At this point we know that we need to create a new, empty
                // local map.  This is not synchronized on the global cache;
                // get() fills the local map from the global cache when needed.
                localMap = createNewLocalMap();
                LocalMapWrapper wrapper = new LocalMapWrapper(globalMap, localMap);
                // Only a SoftReference to the wrapper is kept. Under memory pressure the wrapper
                // and its local map may be reclaimed, and the next call starts this thread with an
                // empty local map that get() refills from the global map.
                threadLocalMapRef.set(new SoftReference(wrapper));
            }
            workspace.checkpoint(LOGGER);
            return localMap;
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    /**
     * Return the global cache shared by all threads.  If the global
     * cache was never created or its reference has been reclaimed a
     * new one is created.<p/>
     */
    protected final Map getGlobalMap() {
        final String METHOD = "getGlobalMap()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            //.....................................................................
            // Get the global cache or all threads.  We need to synchronize this
            // call because it is imperative that all threads see the same map.
            //.....................................................................
            synchronized (getMonitor()) {
                Map globalMap = null;

                // A null reference means the global map was never created, since the constructor
                // leaves it unset.
                if(null != globalMapRef) {
                    workspace.checkpoint(LOGGER);
                    globalMap = (Map)globalMapRef.get();
                    if(null == globalMap && workspace.isLoggable(LOGGER, Level.CONFIG)) {
                        workspace.config(LOGGER, "GLOBAL CACHE REFERENCE RECLAIMED");
                    }
                }
                workspace.checkpoint(LOGGER);

                // This is reached on first use or after the soft reference was cleared. A
                // reclaimed global map is replaced by an empty one, so get() then creates a fresh
                // value for a key it had cached before.
                if(null == globalMap) {
                    workspace.checkpoint(LOGGER);
                    globalMap = createNewGlobalMap();
                    ReferenceWrapper referenceWrapper =
                            new ReferenceWrapper(new SoftReference(globalMap));

                    globalMapRef = referenceWrapper;
                }

                workspace.checkpoint(LOGGER);
                return globalMap;
            }
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    /**
     * Return the size of this cache.  The size is determined by the
     * size of the global cache.  Of course, since calls can be made
     * in a multithreaded environment the size can change rapidly and
     * thus the value should only be used as a very rough index of the
     * number of items in this cache.
     *
     * @return total number of values currently contained in this
     *         cache
     */
    public int size() {
        final String METHOD = "size()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            final int CACHE_SIZE = getGlobalMap().size();

            if(workspace.isLoggable(LOGGER, Level.FINE)) {
                workspace.fine(LOGGER, "Returning: ", CACHE_SIZE);
            }

            // The map is fetched a second time, so under concurrent use the size returned can
            // differ from the one just logged.
            return getGlobalMap().size();

        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    /**
     * Give up all cached values being held by this cache.  <p/>
     */
    public void clear() {
        final String METHOD = "clear()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            // Only the calling thread's local map is emptied. Other threads keep serving their
            // local copies until those are reclaimed.
            getLocalMap().clear();
            synchronized (getMonitor()) { getGlobalMap().clear(); }
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    /**
     * The monitor that makes all of the global cache operations
     * atomic.  <p/>
     */
    protected final Object getMonitor() {
        final String METHOD = "getMonitor()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        // Every global-map lookup, copy and creation locks this one object, so those steps are
        // atomic with respect to each other.
        try {
            return monitor;
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    /**
     * Creates a new global Map cache.  Default creates a
     * java.util.HashMap; lookups and updates in get() and contains()
     * are guarded by the monitor, so the Map itself need not be
     * synchronized.  <p/>
     */
    protected Map createNewGlobalMap() {
        final String METHOD = "createNewGlobalMap()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            // Callers that touch this map outside get(), contains() and clear(), such as
            // size(), do so after getGlobalMap() has released the monitor.
            return new HashMap();
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    /**
     * Creates a new localMap associated with a particular thread.
     * By default this method returns a HashMap.<p/>
     */
    protected Map createNewLocalMap() {
        final String METHOD = "createNewLocalMap()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            // An unsynchronized map is enough here because each local map is used only by the
            // thread that created it.
            return new HashMap();
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Inner Classes
    ////////////////////////////////////////////////////////////////////////////

    /*****************************************************************************
     * Holds a thread's local map together with the global map that
     * was current when the local map was created, keeping that global
     * map reachable while the wrapper is alive.
     *****************************************************************************/
    private static class LocalMapWrapper implements Serializable {
        private Map localMap;
        private Map globalMap;

        /**
         * Only the ThreadLocalCache can construct a new
         * LocalMapWrapper and use them.
         */
        private LocalMapWrapper(Map globalMap, Map localMap) {
            final String METHOD = "LocalMapWrapper.LocalMapWrapper()";
            LogUtilities workspace =
                    LogUtilities.entering(LOGGER, CLASS, METHOD);

            try {
                this.globalMap = globalMap;
                this.localMap = localMap;
            } finally {
                workspace.exiting(LOGGER, CLASS, METHOD);
            }
        }

        public Map getLocalMap() {
            final String METHOD = "LocalMapWrapper.getLocalMap()";
            LogUtilities workspace =
                    LogUtilities.entering(LOGGER, CLASS, METHOD);

            try {
                return localMap;
            } finally {
                workspace.exiting(LOGGER, CLASS, METHOD);
            }
        }
    }
}
