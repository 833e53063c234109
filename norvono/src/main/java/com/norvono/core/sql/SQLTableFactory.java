/*
 * Resolves a table name to an SQLTable by asking an ordered list of SQLTableProvider instances in
 * turn, and lets callers read, replace, prepend to or append to that list. The list is one static
 * ServiceProviderList built from the service name, property base and properties file constants,
 * and all methods share it. The static initializer loads the configured providers and falls back
 * to a single metadata-based default provider when that load returns true or throws a
 * RuntimeException. The list methods pass the caller's AccessControlContext when a SecurityManager
 * is installed and null otherwise, while getTable and the initializer always pass null. debugTable
 * renders a table's mappings as text, both for FINEST logging and for main.
 */
package com.norvono.core.sql;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.spi.ServiceProviderPermission;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.spi.SQLTableProvider;
import com.norvono.core.sql.translate.PortableSQLTranslator;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.util.logging.LogUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLTableFactory implements ServiceProviderPermission.Constants, CoreConstants
{
    public static final    String SQL_TABLE_PROVIDER_PROPERTY_BASE = "com.norvono.sql.table.provider";
    public static final    String SQL_TABLE_PROPERTIES_FILE        = "sql-table.properties";
    public static final    String SERVICE_NAME                     = "com.norvono.sql.table";

    /**
     * Used as the source class for the logger and for every entering and exiting trace call in
     * this class.
     */
    private static final Class  CLASS                         = SQLTableFactory.class;
    private static final Logger LOGGER                        = CoreUtilities.getLogger(CLASS);

    /**
     * The single provider list that every method reads or changes; it must stay declared above the
     * static block, because static initializers run in textual order and the block uses it.
     */
    private static final       ServiceProviderList PROVIDER_LIST                    = new ServiceProviderList(SERVICE_NAME, SQLTableProvider.class, SQL_TABLE_PROVIDER_PROPERTY_BASE, SQL_TABLE_PROPERTIES_FILE);

    /**
     * Runs after CLASS, LOGGER and PROVIDER_LIST are set, since they appear earlier in the text;
     * getDefaultProviderConfiguration, called from here, needs LOGGER.
     */
    static
    {
        LogUtilities util = LogUtilities.entering(LOGGER, CLASS, "[post-static-initializer]");
        try
        {
            // Starts true so that, if loading the configured providers throws, the finally block
            // still installs the default provider, and the exception does not leave the
            // initializer.
            boolean reset = true;
            try
            {
                // Passes a null context rather than the one getAccessControlContext would build,
                // so no caller context is involved during class initialization.
                reset = PROVIDER_LIST.resetServiceProviders(null);
            }
            catch (RuntimeException e)
            {
                // reset stays true, so the default provider is installed below.
            }
            finally
            {
                // On false the list is left as the first reset left it; the fallback runs on true
                // and, through the initial value above, on a caught RuntimeException.
                if (reset == true)
                {
                    SQLTableProvider[] providers = getDefaultProviderConfiguration();
                    // Nothing catches an exception from this second reset, so it leaves the
                    // initializer and the JVM reports it as an ExceptionInInitializerError.
                    PROVIDER_LIST.resetServiceProviders(null, providers);
                }
            }
        }
        finally
        {
            util.exiting(LOGGER, CLASS, "[post-static-initializer]");
        }
    }

    //==========================================================================
    // CONSTRUCTORS
    //==========================================================================

    private SQLTableFactory() {}

    //==========================================================================
    // TABLE ACCESS ENTRY POINT
    //==========================================================================

    public static SQLTable getTable(String tableName) throws NullPointerException
    {
        LogUtilities util = LogUtilities.entering(LOGGER, CLASS, "getTable(String)");

        try
        {
            util.fine(LOGGER, "SQLTable requested for: ", tableName);
            // The null check comes after the fine log, so a null request is still traced before
            // being rejected, and no provider ever receives a null name.
            if (tableName == null)
            {
                util.checkpoint(LOGGER);
                throw new NullPointerException("The specified table name cannot be null.");
            }

            SQLTable table = null;
            // Uses a null context, unlike getSQLTableProviders, which passes the caller's context
            // when a SecurityManager is present.
            List list = PROVIDER_LIST.getServiceProviders(null);
            // The guard avoids building the concatenated message when FINER is off.
            if (util.isLoggable(LOGGER, Level.FINER) == true)
            {
                util.finer(LOGGER, "Got provider list: " + list.size() + " providers");
            }

            Iterator outer = list.iterator();
            // Stops at the first provider that returns a non-null table, so list order decides
            // precedence. For providers [A, B], if A returns null and B returns a table, B's table
            // is used; if A returns one, B is never asked.
            while (outer.hasNext() == true && table == null)
            {
                SQLTableProvider provider = (SQLTableProvider)outer.next();
                util.finer(LOGGER, "Provider: ", provider);

                table = provider.getTable(tableName);
                util.finer(LOGGER, "SQLTable found for provider: " + (table != null));
            }

            util.fine(LOGGER, "SQLTable found: " + (table != null));
            // The whole debugTable rendering into the StringWriter is skipped unless FINEST is
            // loggable.
            if (table != null && util.isLoggable(LOGGER, Level.FINEST) == true)
            {
                StringWriter sw  = new StringWriter();
                PrintWriter  out = new PrintWriter(sw);
                out.println("SQLTable Definition:");
                debugTable(table, out);
                util.fine(LOGGER, sw.toString());
            }

            // Returns null when no provider matches, including when the list is empty.
            return table;
        }
        finally
        {
            util.exiting(LOGGER, CLASS, "getTable(String)");
        }
    }

    //==========================================================================
    // SQL TABLE PROVIDER LIST SUPPORT
    //==========================================================================

    public static List getSQLTableProviders()
    {
        LogUtilities util = LogUtilities.entering(LOGGER, CLASS, "getSQLTableProviders()");

        try
        {
            // A null context is passed on when no SecurityManager is installed.
            AccessControlContext acc = getAccessControlContext();
            List providers = PROVIDER_LIST.getServiceProviders(acc);
            return providers;
        }
        finally
        {
            util.exiting(LOGGER, CLASS, "getSQLTableProviders()");
        }
    }

    /**
     * Builds a fresh one-element array on each call, so every reset that falls back gets a newly
     * initialized default provider.
     */
    private static SQLTableProvider[] getDefaultProviderConfiguration()
    {
        LogUtilities util = LogUtilities.entering(LOGGER, CLASS, "getDefaultProviderConfiguration()");

        try
        {
            SQLTableProvider[] providers = new SQLTableProvider[1];

            Properties               props    = new Properties();
            MetaDataSQLTableProvider provider = new MetaDataSQLTableProvider();

            props.put("conform-prop-names", String.valueOf(true));
            // The key is built from the provider instance's own support key base plus the suffix
            // ".1", so it has to be computed after that instance is created.
            props.put(provider.getSupportKeyBase() + ".1", "*");
            // The provider is initialized before it goes into the array, so callers always receive
            // it ready to use.
            provider.initialize(props);

            providers[0] = provider;

            return providers;
        }
        finally
        {
            util.exiting(LOGGER, CLASS, "getDefaultProviderConfiguration()");
        }
    }

    /**
     * Follows the same reset-then-default sequence as the static initializer, but with the
     * caller's context and with no catch, so a failure from either reset propagates to the caller.
     */
    public static void resetSQLTableProviders()
        throws ProviderConfigurationException, SecurityException
    {
        LogUtilities util = LogUtilities.entering(LOGGER, CLASS, "resetSQLTableProviders()");

        try
        {
            AccessControlContext acc     = getAccessControlContext();
            boolean               reset = PROVIDER_LIST.resetServiceProviders(acc);
            if (reset == true)
            {
                SQLTableProvider[] providers = getDefaultProviderConfiguration();
                // Uses the same context as the first reset, so both calls are checked against the
                // same caller.
                PROVIDER_LIST.resetServiceProviders(acc, providers);
            }
        }
        finally
        {
            util.exiting(LOGGER, CLASS, "resetSQLTableProviders()");
        }
    }

    /**
     * Replaces the list with exactly the given providers; no default fallback is added here.
     */
    public static void resetSQLTableProviders(SQLTableProvider[] providers)
        throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
    {
        LogUtilities util = LogUtilities.entering(LOGGER, CLASS, "resetSQLTableProviders(...)");

        try
        {
            AccessControlContext acc = getAccessControlContext();
            PROVIDER_LIST.resetServiceProviders(acc, providers);
        }
        finally
        {
            util.exiting(LOGGER, CLASS, "resetSQLTableProviders(...)");
        }
    }

    /**
     * Because getTable stops at the first match, prepended providers are asked before every
     * existing one and can override their tables.
     */
    public static void prependSQLTableProviders(SQLTableProvider[] providers)
        throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
    {
        LogUtilities util = LogUtilities.entering(LOGGER, CLASS, "prependSQLTableProviders(...)");

        try
        {
            AccessControlContext acc = getAccessControlContext();
            PROVIDER_LIST.prependServiceProviders(acc, providers);
        }
        finally
        {
            util.exiting(LOGGER, CLASS, "prependSQLTableProviders(...)");
        }
    }

    /**
     * Appended providers are asked only after every existing provider has returned null.
     */
    public static void appendSQLTableProviders(SQLTableProvider[] providers)
        throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
    {
        LogUtilities util = LogUtilities.entering(LOGGER, CLASS, "appendSQLTableProviders(...)");

        try
        {
            AccessControlContext acc = getAccessControlContext();
            PROVIDER_LIST.appendServiceProviders(acc, providers);
        }
        finally
        {
            util.exiting(LOGGER, CLASS, "appendSQLTableProviders(...)");
        }
    }

    private static AccessControlContext getAccessControlContext()
    {
        LogUtilities util = LogUtilities.entering(LOGGER, CLASS, "getAccessControlContext()");

        try
        {
            // Without a SecurityManager no context is captured, and null is passed on to the
            // provider list.
            SecurityManager sm = System.getSecurityManager();
            if (sm == null)
            {
                util.checkpoint(LOGGER);
                return null;
            }

            // Captures the access control context of the current call stack, so the provider list
            // sees the permissions of this method's callers.
            return AccessController.getContext();
        }
        finally
        {
            util.exiting(LOGGER, CLASS, "getAccessControlContext()");
        }
    }

    /**
     * Writes the table's sections in a fixed order: read, write and criteria mappings, readers,
     * writers, criteria writers, implied inserts and updates, then restricted and audited
     * properties. It casts map entries to the types shown, so an entry of another type raises
     * ClassCastException. It flushes the writer but never closes it.
     */
    private static void debugTable(SQLTable table, PrintWriter out)
    {
        final PortableSQLTranslator translator = PortableSQLTranslator.INSTANCE;

        out.println("TABLE            : " + table.getTableName());
        // Prints "generic" when isGenericIdentity is true and "native" otherwise.
        out.println("IDENTITY         : " + table.getIdentityProperty() + " (" + (table.isGenericIdentity() == true ? "generic" : "native") +")");

        Map.Entry entry;

        Map map = table.getSQLReadColumnMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext() == true; )
        {
            entry = (Map.Entry)i.next();
            String      propertyName = (String)entry.getKey();
            List        list         = (List)entry.getValue();
            out.print("READ MAPPING     : " + propertyName + " --> ");

            String prefix = "[ ";
            // The step expression changes the prefix after each column, so columns A and B print
            // as "[ A, B ]"; an empty list prints only " ]" after the arrow.
            for (Iterator j = list.iterator(); j.hasNext() == true; prefix = ", ")
            {
                SQLReadColumn column = (SQLReadColumn)j.next();
                // A null alias is passed, so column names print without any table prefix.
                out.print(prefix + column.getColumnNameText(translator, null));
            }

            out.println(" ]");
        }

        map = table.getSQLWriteColumnMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext() == true; )
        {
            entry = (Map.Entry)i.next();
            String      propertyName = (String)entry.getKey();
            List        list         = (List)entry.getValue();
            out.print("WRITE MAPPING    : " + propertyName + " --> ");

            String prefix = "[ ";
            for (Iterator j = list.iterator(); j.hasNext() == true; prefix = ", ")
            {
                SQLWriteColumn column = (SQLWriteColumn)j.next();
                // Each write column prints its name, insert value and update value text, separated
                // by " / ".
                out.print(prefix + column.getColumnNameText(translator, null) + " / " + column.getInsertValueText(translator, null) + " / " + column.getUpdateValueText(translator, null));
            }

            out.println(" ]");
        }

        map = table.getSQLCriteriaColumnMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext() == true; )
        {
            entry = (Map.Entry)i.next();
            String      propertyName = (String)entry.getKey();
            List        list         = (List)entry.getValue();
            out.print("CRITERIA MAPPING : " + propertyName + " --> ");

            String prefix = "[ ";
            for (Iterator j = list.iterator(); j.hasNext() == true; prefix = ", ")
            {
                SQLCriteriaColumn column = (SQLCriteriaColumn)j.next();
                out.print(prefix + column.getColumnNameText(translator, null));
            }

            out.println(" ]");
        }

        map = table.getSQLReaderMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext() == true; )
        {
            entry = (Map.Entry)i.next();
            String    propertyName = (String)entry.getKey();
            SQLReader reader       = (SQLReader)entry.getValue();
            out.println("READER           : " + propertyName + " --> " + reader);
        }

        map = table.getSQLWriterMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext() == true; )
        {
            entry = (Map.Entry)i.next();
            String    propertyName = (String)entry.getKey();
            SQLWriter writer       = (SQLWriter)entry.getValue();
            out.println("WRITER           : " + propertyName + " --> " + writer);
        }

        map = table.getSQLCriteriaWriterMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext() == true; )
        {
            entry = (Map.Entry)i.next();
            String    propertyName = (String)entry.getKey();
            SQLWriter writer       = (SQLWriter)entry.getValue();
            out.println("CRITERIA WRITER  : " + propertyName + " --> " + writer);
        }

        // One iterator variable is reused for both the prerequisite loop and the implied-property
        // loop below.
        Iterator inner;

        map = table.getImpliedInsertMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext() == true; )
        {
            entry = (Map.Entry)i.next();
            ImplicationCondition condition = (ImplicationCondition)entry.getKey();

            // Builds the condition label once per entry. For a minimum of 2 and prerequisites a
            // and b, it yields "[ min=2, cols=( a, b ) ]".
            StringBuffer buf = new StringBuffer(100);
            buf.append("[ min=");
            buf.append(condition.getRequiredMinimum());
            buf.append(", cols=( ");
            String prefix = "";
            for (inner = condition.getPrerequisites().iterator(); inner.hasNext() == true; )
            {
                buf.append(prefix);
                buf.append(inner.next());
                prefix = ", ";
            }
            buf.append(" ) ]");
            String conditionText = buf.toString();

            // Prints one line for each implied property in the entry's set, and each line repeats
            // the same condition label.
            for (inner = ((Set)entry.getValue()).iterator(); inner.hasNext() == true; )
            {
                out.println("INSERT IMPLIED   : " + conditionText + " --> " + inner.next());
            }
        }

        // Uses the same label format as the insert section, with the update map as its source.
        map = table.getImpliedUpdateMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext() == true; )
        {
            entry = (Map.Entry)i.next();
            ImplicationCondition condition = (ImplicationCondition)entry.getKey();

            StringBuffer buf = new StringBuffer(100);
            buf.append("[ min=");
            buf.append(condition.getRequiredMinimum());
            buf.append(", cols=( ");
            String prefix = "";
            for (inner = condition.getPrerequisites().iterator(); inner.hasNext() == true; )
            {
                buf.append(prefix);
                buf.append(inner.next());
                prefix = ", ";
            }
            buf.append(" ) ]");
            String conditionText = buf.toString();

            for (inner = ((Set)entry.getValue()).iterator(); inner.hasNext() == true; )
            {
                out.println("UPDATE IMPLIED   : " + conditionText + " --> " + inner.next());
            }
        }

        for (Iterator i = table.getRestrictedInsertProperties().iterator(); i.hasNext() == true; )
        {
            out.println("RESTRICT INSERT  : " + i.next());
        }

        for (Iterator i = table.getRestrictedUpdateProperties().iterator(); i.hasNext() == true; )
        {
            out.println("RESTRICT UPDATE  : " + i.next());
        }

        for (Iterator i = table.getUserAuditProperties().iterator(); i.hasNext() == true; )
        {
            out.println("USER AUDIT       : " + i.next());
        }

        // main's PrintWriter wraps System.out without autoflush, so its buffered text reaches the
        // stream only here; in getTable, the flush makes sure all text is in the StringWriter
        // before it is read.
        out.flush();
    }

    /**
     * Treats each argument as a table name and prints two blank lines, a separator, then either
     * NOT FOUND or the definition. Any exception prints a stack trace and stops the remaining
     * names.
     */
    public static void main(String[] args)
    {
        try
        {
            for (int i = 0; i < args.length; i++)
            {
                String   tableName = args[i];
                SQLTable table     = getTable(tableName);

                System.out.println();
                System.out.println();
                System.out.println("--------------------------------------------------");
                if (table == null)
                {
                    System.out.println("NOT FOUND: " + tableName);
                }
                else
                {
                    // A new PrintWriter is made for each table and left unclosed, so System.out
                    // stays open for the next name.
                    debugTable(table, new PrintWriter(System.out));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
