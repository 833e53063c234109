package com.norvono.core.sql;

import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.sql.spi.AbstractSQLTableProvider;
import com.norvono.core.sql.spi.SQLTableBuilder;
import com.norvono.core.sql.spi.SQLTableProvider;
import com.norvono.core.util.PropertiesUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
Creates {@link SQLTable} instances by using
the table builders registered in an internal
map.
*/
public class
MapBuilderSQLTableProvider
extends AbstractSQLTableProvider
implements SQLTableProvider, Serializable
{
    /**
    The base name to use when searching for the class
    names for the mappings to {@link SQLTableBuilder}
    instances.
    */
    public static final String MAPPINGS_KEY_BASE = "mappings";

    /**
    The logger for this class.
    */
    private static final Logger LOGGER = CoreUtilities.getLogger(MapBuilderSQLTableProvider.class);


    /**
    The map containing the mappings from table names
    to builders.
    */
    private Map builderMap;
 

    /**
    Initializes an instance.
    */
    public
    MapBuilderSQLTableProvider()
    {
        super(true, false);

        // The map stays null until an initialize path assigns it.
        this.builderMap = null;
    }


    /**
    Initializes an instance with the mappings
    built programmatically.

    @param builderMap
    A map of table name <code>String</code> instances
    to {@link SQLTableBuilder} instances.

    @throws NullPointerException
        If the specified map is null or contains null
        keys or null values.
    @throws ClassCastException
        If the specified map contains keys other than
        <code>String</code> instances or values other than
        {@link SQLTableBuilder} instances.
    */
    public
    MapBuilderSQLTableProvider(
    Map builderMap
    )
    throws NullPointerException, ClassCastException
    {
        super(true);

        if (builderMap == null)
        {
            throw new NullPointerException("The specified map cannot be null.");
        }

        // Entries are copied, so later changes to the caller's map do not reach this provider.
        this.builderMap = new HashMap();

        Iterator iterator = builderMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            // These casts raise ClassCastException for a non-String key or a non-builder value.
            // Any throw discards the partly built copy.
            String key = (String) entry.getKey();
            SQLTableBuilder builder = (SQLTableBuilder) entry.getValue();

            if ((key == null) || (builder == null))
            {
                throw new NullPointerException("The specified map contains at least one "
                        + "entry with a null key or null value.  "
                        + "key=[ " + key + " ]"
                        + ", value=[ " + builder + " ]"
                        );
            }

            this.builderMap.put(key, builder);
        }

        // The unmodifiable wrapper fixes the name-to-builder mapping after construction.
        this.builderMap = Collections.unmodifiableMap(this.builderMap);
    }


    /**
    Initializes this instance from a string representation
    of the initialization properties.

    The specified string is parsed into a
    <code>Properties</code> which is then passed to
    {@link #doInitialize(Properties)}.

    @param initializationData
    The data that will be used to
    initialize this instance.

    @throws ProviderInitializationException
        If the specified data is null or
        initialization failed.
    */
    protected void
    doInitialize(
    String initializationData
    )
    throws ProviderInitializationException
    {
        LOGGER.fine("Initializing: " + initializationData);

        // This check is outside the try block, so its exception reaches the caller unwrapped.
        if (initializationData == null)
        {
            throw new ProviderInitializationException("The specified initialization parameter cannot be null.");
        }


        try
        {
            Properties properties = AbstractServiceProvider.parseConfiguration(initializationData, true);

            this.doInitialize(properties);
        }
        catch (Exception e)
        {
            // Any failure, including a ProviderInitializationException from the properties form,
            // becomes the cause of this new exception.
            throw new ProviderInitializationException("Failed to initialize.  "
                    + "initParameter=[ " + initializationData + " ]",
                    e
                    );
        }
    }


    /**
    Initializes the provider with the specified properties.

    @param properties
    The initialization properties to
    use to initialize this instance.  May
    be <code>null</code>.

    @throws IllegalStateException
        If this instance is already initialized.
    @throws ProviderInitializationException
        If initialization failed.
    */
    public void
    initialize(
    Properties properties
    )
    throws IllegalStateException, ProviderInitializationException
    {
        LOGGER.fine("Initializing: " + properties);

        // Checking, initializing and marking under one monitor stops two threads from both
        // initializing. If doInitialize throws, markInitialized is never reached.
        synchronized (super.monitor)
        {
            super.assertNotInitialized();

            this.doInitialize(properties);

            super.markInitialized();
        }
    }


    /**
    Performs the initializing.

    @param properties
    The properties to use to perform
    the initialization.  Can be
    <code>null</code> since
    optional properties do not have to
    be specified.

    @throws ProviderInitializationException
        If the initialization failed.
    */
    protected void
    doInitialize(
    Properties properties
    )
    throws ProviderInitializationException
    {
        // Null properties still initialize name support and leave an empty builder map.
        if (properties == null)
        {
            // Even though we aren't using default initialization
            // here, name support can still be initialized the same
            // way.
            super.initializeNameSupport(properties);

            this.builderMap = Collections.EMPTY_MAP;
            return;
        }

        this.builderMap = new HashMap();

        try
        {
            super.initializeNameSupport(properties);

            Properties mappings = PropertiesUtilities.getSubProperties(properties, MAPPINGS_KEY_BASE);
            if (mappings == null)
            {
                // No mapping properties means no builders.
                this.builderMap = Collections.EMPTY_MAP;
                return;
            }

            LOGGER.finer("Mappings: " + mappings);

            Iterator iterator = mappings.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();

                // Should check this value for weird characters.
                String tableName = (String) entry.getKey();
                String className = (String) entry.getValue();

                // Each class needs a public no-argument constructor. One builder is created per
                // table name at initialization and reused for every table built under that name.
                Class builderClass = Class.forName(className);
                // A class that does not implement SQLTableBuilder fails this cast with
                // ClassCastException, which is wrapped below.
                SQLTableBuilder builder = (SQLTableBuilder) builderClass.newInstance();

                this.builderMap.put(tableName, builder);
            }

            this.builderMap = Collections.unmodifiableMap(this.builderMap);
        }
        catch (ProviderInitializationException e1)
        {
            // Rethrowing as is prevents a second wrap; this clause must come before the general
            // Exception clause.
            throw e1;
        }
        catch (Exception e2)
        {
            throw new ProviderInitializationException("Failed to initialize.", e2);
        }
    }


    /**
    Creates and returns the {@link SQLTable}
    represented by the specified name.

    @param tableName
    The name of the {@link SQLTable} represented
    as a {@link ProcessedName}.  This is the
    name the table should use to uniquely identify
    it.  If alternate names are supported for it,
    they can be indicated within the
    <code>ProcessedName</code>.

    @return
    The <code>SQLTable</code> created by the
    builder mapped to the specified name.

    @throws ProviderImplementationException
        If the provider fails to complete
        its job due to problems that could
        not easily be detected and represented
        by other runtime exceptions.
    */
    protected SQLTable
    doGetTable(
    ProcessedName tableName
    )
    throws ProviderImplementationException
    {
        // If we support alternate table names, replace the
        // name variable with a substitute that's in the
        // map before building the table.
        String substitute = this.getDefaultSubstitute(tableName);

        // A name with no mapping yields null here, so the createTable call below raises
        // NullPointerException.
        SQLTableBuilder builder = (SQLTableBuilder) this.builderMap.get(substitute);

        return (builder.createTable());
   }
}

// End of MapBuilderSQLTableProvider.java
