package com.norvono.core.sql.metadata;

import com.norvono.core.CoreUtilities;
import com.norvono.core.security.SecurityUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.dataaccess.DataAccessFactory;
import com.norvono.core.sql.metadata.spi.AbstractSQLMetaDataProvider;
import com.norvono.core.sql.metadata.spi.SQLMetaDataProvider;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides table metadata obtained from the database through a
 * {@link SQLSchemaDataAccess} implementation.
 *
 * <p>TABLE NAME SUBSTITUTIONS:</p>
 * <br/><b>table-name</b><br/><br/>
 * <b>table-database</b><br/>
 * <p><b>INIT PARAMETER PROPERTIES:</b></p>
 * <p><b>data-access</b><br> The DataAccess implementation class name.  There
 * must be a no-arg constructor and it must implement SQLSchemaDataAccess.
 * If not given, the implementation is obtained from the DataAccessFactory.
 * <p><b>maintain-cache</b><br> Set to true or false. Defaults to true and
 * means that the metadata objects that are initially obtained are retained
 * and used for subsequent calls. Setting it to false causes the database
 * to be queried for the needed metadata each time it is requested.
 * <p>The properties may be specified in any order.</p>
 */
public class DatabaseSQLMetaDataProvider
extends AbstractSQLMetaDataProvider
implements SQLMetaDataProvider {

    /**
     * This is the table-database substitution key.
     */
    public static final String TABLE_DATABASE_KEY_BASE = "table-database";
    /**
     * This is the table-name substitution key.
     */
    public static final String TABLE_NAME_KEY_BASE = "table-name";
    /**
     * This is the data access property key.
     */
    public static final String DATA_ACCESS_KEY = "data-access";
    /**
     * This is the keep cache property key.
     */
    public static final String MAINTAIN_CACHE_KEY = "maintain-cache";
    /**
     * This is the set of table name substitutes.
     */
    protected static final Set TABLE_SUBSTITUTE_SET;
    private static final Class CLASS = DatabaseSQLMetaDataProvider.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);
    private SQLSchemaDataAccess dataAccess;

    static {
        Set set = null;
        try {
            // A LinkedHashSet keeps insertion order, so anyone iterating the set sees table-name
            // before table-database.
            set = new LinkedHashSet();
            set.add(TABLE_NAME_KEY_BASE);
            set.add(TABLE_DATABASE_KEY_BASE);
        } finally {
            // The wrapper makes the shared set read-only, and every call to
            // getTableNameSubstituteSet returns this same instance.
            TABLE_SUBSTITUTE_SET = Collections.unmodifiableSet(set);
        }
    }

    /**
     * Main constructor. Obtains the dataAccess object.
     */
    public DatabaseSQLMetaDataProvider() {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "DatabaseSQLMetaDataProvider()", this);
        try {
            // The factory's default implementation stays in use until initialization with a
            // data-access property replaces it.
            dataAccess = (SQLSchemaDataAccess) DataAccessFactory.getDataAccess(SQLSchemaDataAccess.class);
            if (utils.isLoggable(LOGGER, Level.FINE)) {
                utils.fine(LOGGER, "Data-Access: ", dataAccess);
            }
            // Failing here means construction never yields a provider with a null dataAccess. The
            // value is logged first, so a null shows up in the trace.
            if (dataAccess == null) {
                throw new IllegalStateException("The data-access implementation for '" + SQLSchemaDataAccess.class.getName() + "' could not be found.");
            }
        } finally {
            utils.exiting(LOGGER, CLASS, "DatabaseSQLMetaDataProvider()");
        }
    }

    /**
     * This implementation simply obtains the default
     * excluded columns set from the dataAccess object.
     * @see SQLSchemaDataAccess#getDefaultExcludedColumns()
     */
    @Override
    protected Set getDefaultExcludedColumns() {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getDefaultExcludedColumns()", this);
        try {
            // The set is returned as dataAccess gives it, without wrapping or copying here.
            Set set = dataAccess.getDefaultExcludedColumns();
            if (utils.isLoggable(LOGGER, Level.FINER)) {
                utils.finer(LOGGER, "Returning: " + set);
            }
            return set;
        } finally {
            utils.exiting(LOGGER, CLASS, "getDefaultExcludedColumns()");
        }
    }

    /**
     * Obtain the set of table name substitution property names.
     */
    @Override
    protected Set getTableNameSubstituteSet() {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getTableNameSubstituteSet()", this);
        try {
            if (utils.isLoggable(LOGGER, Level.FINER)) {
                utils.finer(LOGGER, "Returning: " + TABLE_SUBSTITUTE_SET);
            }
            return TABLE_SUBSTITUTE_SET;
        } finally {
            utils.exiting(LOGGER, CLASS, "getTableNameSubstituteSet()");
        }
    }

    /**
     * Performs initialization based on the specified string.  If the given
     * string is null, then default values are used. Otherwise, it is parsed by
     * {@link com.norvono.core.spi.AbstractServiceProvider#parseConfiguration AbstractServiceProvider.parseConfiguration}.
     * @throws ProviderInitializationException If the initialization parameter
     * can't be parsed.
     */
    @Override
    protected void doInitialize(String initString)
    throws ProviderInitializationException {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "doInitialize(String)", this);
        try {
            if (utils.isLoggable(LOGGER, Level.FINE)) {
                utils.fine(LOGGER, "INIT STRING: " + initString);
            }
            // A null string skips parsing and goes straight to the defaults branch of
            // doInitialize(Properties).
            if (initString == null) {
                doInitialize((Properties) null);
                return;
            }
            try {
                Properties props = AbstractServiceProvider.parseConfiguration(initString, true);
                if (utils.isLoggable(LOGGER, Level.FINER)) {
                    utils.fine(LOGGER, "PARSED CONFIG: " + props);
                }
                doInitialize(props);

            } catch (Exception ex) {
                throw new ProviderInitializationException("Failed to initialize.  initParameter=[ " + initString + " ]", ex);
            }
        } finally {
            utils.exiting(LOGGER, CLASS, "doInitialize(String)");
        }
    }

    /**
     * Performs the initialization.
     */
    public void initialize(Properties properties)
    throws IllegalStateException, ProviderInitializationException {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "initialize(String)", this);
        try {
            utils.checkpoint(LOGGER);
            // Checking, initializing and marking happen under one lock, so two threads cannot both
            // pass assertNotInitialized.
            synchronized (monitor) {
                utils.checkpoint(LOGGER);
                assertNotInitialized();
                utils.checkpoint(LOGGER);
                doInitialize(properties);
                // This is reached only when doInitialize returns normally. After a failure the
                // provider stays uninitialized, and initialize may be called again.
                markInitialized();
            }
        } finally {
            utils.exiting(LOGGER, CLASS, "initialize(String)");
        }
    }

    /**
     * Performs initialization based on the specified properties.
     */
    protected void doInitialize(Properties properties)
    throws ProviderInitializationException {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "doInitialize(Properties)", this);
        try {
            if (utils.isLoggable(LOGGER, Level.FINER)) {
                utils.finer(LOGGER, "INIT PROPERTIES: " + properties);
            }
            // Null properties reset only name support and column exclusions. The constructor's
            // dataAccess and the current cache setting are left as they are.
            if (properties == null) {
                utils.checkpoint(LOGGER);
                //give defaults
                initializeNameSupport(null);
                initializeColumnExclusions(null);
                return;
            }
            try {
                utils.checkpoint(LOGGER);
                initializeNameSupport(properties);
                initializeColumnExclusions(properties);

                String name = properties.getProperty(DATA_ACCESS_KEY);

                utils.fine(LOGGER, "DataAccess Class Name: " + name);
                // Without data-access, the factory default is fetched again. A named class needs a
                // public no-arg constructor and must implement SQLSchemaDataAccess. A missing
                // class, a failed construction or a failed cast surfaces as the wrapped exception
                // below.
                if (name == null) {
                    dataAccess = (SQLSchemaDataAccess) DataAccessFactory.getDataAccess(SQLSchemaDataAccess.class);
                } else {
                    Class accessClass = Class.forName(name);
                    dataAccess = (SQLSchemaDataAccess) accessClass.newInstance();
                }

                if (utils.isLoggable(LOGGER, Level.FINER)) {
                    utils.finer(LOGGER, "DataAccess: " + dataAccess);
                }

                // Caching defaults to true when maintain-cache is absent. Boolean.valueOf yields
                // true only for "true" in any case, so " TRUE " gives true while "yes" or "1" give
                // false.
                boolean keepingCache = true;
                name = properties.getProperty(MAINTAIN_CACHE_KEY);
                if (name != null) {
                    keepingCache = Boolean.valueOf(name.trim().toLowerCase()).booleanValue();
                }
                utils.fine(LOGGER, "Keeping Cache: " + keepingCache);
                setKeepingCache(keepingCache);

            } catch (ProviderInitializationException piex) {
                throw piex;
			} catch (Exception ex) {
                throw new ProviderInitializationException("Failed to initialize.", ex);
            }
        } finally {
            utils.exiting(LOGGER, CLASS, "doInitialize(Properties)");
        }
    }

    /**
     * This implementation obtains the database-id and table-name and
     * uses those in delegating to the dataAccess object.
     * @see SQLSchemaDataAccess#getTable(Connection,String,Set)
     */
    @Override
    protected SQLTableMetaData doGetTable(ProcessedName processed)
    throws ProviderImplementationException {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "doGetTable(ProcessedName)", this);
        try {
            String dbId = processed.getSubstitute(TABLE_DATABASE_KEY_BASE);
            String tableName = processed.getSubstitute(TABLE_NAME_KEY_BASE);

            if (utils.isLoggable(LOGGER, Level.FINE)) {
                utils.fine(LOGGER, "DATABASE / TABLE = " + dbId + " / " + tableName);
            }
            // A missing table-database substitute selects the database id "default". tableName may
            // still be null and is passed on unchanged.
            if (dbId == null) {
                dbId = "default";
            }

            //obtain excluded columns for this database/table
            Set exclCols = getExcludedColumns(dbId, tableName);

            if (exclCols.size() > 0
                    && utils.isLoggable(LOGGER, Level.FINEST)) {
                utils.finest(LOGGER, "Excluding columns for database and table.  database=[ " + dbId + " ], " + "tableName=[ " + tableName + " ], columns=[ " + exclCols + " ]");
            }

            Connection conn = null;
            try {
                try {
                    // A failure to connect is reported as a missing table (null). A SQLException
                    // from dataAccess.getTable is instead wrapped in
                    // ProviderImplementationException below.
                    conn = ConnectionFactory.getConnection(dbId, SecurityUtilities.getCurrentUserContext());
                } catch (SQLException sqlex) {
                    utils.fine(LOGGER, "Returning null");
                    return null;
                }
                utils.finer(LOGGER, "Obtained Connection: " + (conn != null));
                // A null connection is treated the same as a failed one.
                if (conn == null) {
                    utils.fine(LOGGER, "Returning null");
                    return null;
                }

                SQLTableMetaData table = dataAccess.getTable(conn, tableName, exclCols);
                utils.fine(LOGGER, "Obtained Table: " + (table != null));
                if (utils.isLoggable(LOGGER, Level.FINEST)) {
                    utils.finest(LOGGER, "Returning Table: " + table);
                }
                return table;

            } catch (SQLException sqlex) {
                throw new ProviderImplementationException(sqlex);
            } finally {
                // The connection is closed on every exit, including the null returns, so no
                // connection is kept across calls.
                SQLUtilities.close(conn);
            }
        } finally {
            utils.exiting(LOGGER, CLASS, "doGetTable(ProcessedName)");
        }
    }
}
