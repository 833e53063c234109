/*
 * Supplies SQL tables by name for a named service provider, and leaves the actual lookup to
 * subclasses through doGetTable. getTable checks that the provider is initialized, rejects a null
 * name and runs the name through processName. It then either asks tableCache for the processed
 * name or calls doGetTable directly, depending on the cacheTables flag. The cache's two hooks turn
 * each ProcessedName key into its original name string and build a cached value by calling
 * doGetTable, so both paths end in the same subclass method.
 */
package com.norvono.core.sql.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.spi.AbstractNamedServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.util.logging.LogUtilities;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSQLTableProvider extends AbstractNamedServiceProvider
   implements ServiceProvider, SQLTableProvider
{
   private static final Class CLASS = AbstractSQLTableProvider.class;
   private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

   /**
    * Set by the constructors (true by default) and changeable through setKeepingCache; getTable
    * reads it on every call to choose between the cached path and the direct path.
    */
   private boolean cacheTables;
   /**
    * Cache of tables keyed by processed name. Both hooks below cast the key to ProcessedName, so a
    * key of any other type fails with ClassCastException.
    */
   private ThreadLocalCache tableCache =  new ThreadLocalCache()
   {
      protected Object narrowKey(Object key)
      {
         LogUtilities lu = LogUtilities.entering
            (LOGGER, CLASS, "narrowKey(Object)", AbstractSQLTableProvider.this);
         try
         {
            // The narrowed key is the original, unprocessed name string taken from the
            // ProcessedName.
            ProcessedName pn = (ProcessedName)key;
            String result = pn.getOriginalName();
            
            if (lu.isLoggable(LOGGER, Level.FINE))
            { lu.fine(LOGGER, "key / narrowed key = " + key + " / " + result); }
            
            return result;
         }
         finally
         { lu.exiting(LOGGER, CLASS, "narrowKey(Object)"); }
      }
      
      
      protected CachedValue obtainValue(Object key)
      {
         LogUtilities lu = LogUtilities.entering
            (LOGGER, CLASS, "obtainValue(Object)", AbstractSQLTableProvider.this);
         try
         {
            ProcessedName pn = (ProcessedName)key;
            if (lu.isLoggable(LOGGER, Level.FINE))
            { lu.fine(LOGGER, "Name Parameter: " + key); }
            
            // A null table from doGetTable is still wrapped, so getTable receives a cached value
            // whose getValue returns null.
            SQLTable table =  AbstractSQLTableProvider.this.doGetTable(pn);
            return new SimpleCachedValue(table);
         }
         finally
         { lu.exiting(LOGGER, CLASS, "obtainValue(Object)"); }
      }
   };  // tableCache = new ThreadLocalCache()...
   
   
   /**
    * Defaults to caching on and not yet initialized.
    */
   protected AbstractSQLTableProvider()
   { this(true, false); }
   
   
   protected AbstractSQLTableProvider(boolean cacheTables)
   { this(cacheTables, false); }
   
   
   protected AbstractSQLTableProvider(boolean cacheTables, boolean initialized)
   { 
      super(initialized); 
      LogUtilities lu = LogUtilities.entering
         (LOGGER, CLASS, "AbstractSQLTableProvider(boolean,boolean)", this);

      try
      {
         lu.finer(LOGGER, "Constructing: initialized = " + initialized);
         lu.finer(LOGGER, "Constructing: caching = " + cacheTables);
         
         this.cacheTables = cacheTables;
      }
      finally
      { lu.exiting(LOGGER, CLASS, "AbstractSQLTableProvider(boolean,boolean)"); }
   }
   
   
   protected boolean isKeepingCache()
   {
      LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "isKeepingCache()", this);
      
      try
      {
         if (lu.isLoggable(LOGGER, Level.FINE))
         { lu.fine(LOGGER, "Returing: " + cacheTables); }
         
         return cacheTables;
      }
      finally
      { lu.exiting(LOGGER, CLASS, "isKeepingCache()"); }
   }
   
   
   
   /**
    * assertNotInitialized runs first, so the flag can be changed only while the provider is still
    * uninitialized; otherwise the call throws IllegalStateException and the flag keeps its value.
    */
   protected void setKeepingCache(boolean cacheTables)
      throws IllegalStateException
   {
      LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "setKeepingCache(boolean)", this);
      
      try
      {
         assertNotInitialized();
         
         if (lu.isLoggable(LOGGER, Level.FINE))
         { lu.fine(LOGGER, "Setting keepCache: " + cacheTables); }
         
         this.cacheTables = cacheTables;
      }
      finally
      { lu.exiting(LOGGER, CLASS, "setKeepingCache(boolean)"); }
   }
   
   
   public SQLTable getTable(String tableName)
      throws IllegalStateException, ProviderImplementationException
   {
      LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "getTable(String)", this);
      
      try
      {
         lu.finer(LOGGER, "Attempting to create SQL table: " + tableName);
         
         // Runs before the null test, so an uninitialized provider throws IllegalStateException
         // even for a null name.
         assertInitialized();
         if (tableName == null)
         {
            lu.checkpoint(LOGGER);
            throw new NullPointerException("The specified table name may not be null.");
         }
         
         ProcessedName pn = processName(tableName);
         if (lu.isLoggable(LOGGER, Level.FINER))
         { lu.finer(LOGGER, "Processed name=" + pn); }
         
         // When processName yields null, getTable returns null without touching the cache or
         // doGetTable.
         if (pn == null)
         {
            lu.checkpoint(LOGGER);
            lu.fine(LOGGER, "Returning: null");
            return null;
         }
         
         SQLTable result = null;
            
         if (isKeepingCache())
         {
            lu.checkpoint(LOGGER);
            // The cached value comes from obtainValue above, which wraps doGetTable's result, so
            // the cast to SQLTable holds for every entry this provider creates.
            result =(SQLTable)tableCache.get(pn).getValue();
            
            lu.finer(LOGGER, "Cached table found: " + pn + " / " + (result == null));
         }
         else
         {
            lu.checkpoint(LOGGER);
            result = doGetTable(pn);
            
            lu.finer(LOGGER, "Table found: " + pn + " / " + (result == null));
         }
         
         return result;
      }
      finally
      { lu.exiting(LOGGER, CLASS, "getTable(String)"); }
      
   }  // getTable(String)
   
   
   /**
    * Subclass hook that supplies the table for an already processed, non-null name; getTable calls
    * it directly or through the cache's obtainValue.
    */
   protected abstract SQLTable doGetTable(ProcessedName name)
      throws ProviderImplementationException;

} // class AbstractSQLTableProvider
