package com.norvono.core.sql.reader;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.sql.reader.spi.SQLReaderProvider;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class is a factory which supplies a SQL reader (see 
 * {@link SQLReader}) which can be used to extract data from an instance
 * of a "SQL source" and to update the state of a handle with the extracted
 * data.
 *
 * @see SQLReader
 */
public class SQLReaderFactory
    implements CoreConstants
{
    /**
     * The property base, file name and service name below are passed to PROVIDER_LIST and fix
     * where it looks for provider configuration.
     */
    public static final String SQL_READER_PROVIDER_PROPERTY_BASE =
        "com.norvono.sql.reader.provider";
    public static final String SQL_READER_PROPERTIES_FILE =
        "sql-reader.properties";
    public static final String SERVICE_NAME = "com.norvono.sql.reader";

    /**
     * LOGGER and PROVIDER_LIST must stay declared above the static block. Static initialisers run
     * in textual order, and that block uses PROVIDER_LIST.
     */
    private static final Logger LOGGER =
        CoreUtilities.getLogger( SQLReaderFactory.class );

    private static final ServiceProviderList PROVIDER_LIST =
        new ServiceProviderList(
            SERVICE_NAME, // SPI name
            SQLReaderProvider.class,
            SQL_READER_PROVIDER_PROPERTY_BASE,
            SQL_READER_PROPERTIES_FILE
        );

    static {
        // reset starts true so the default provider is installed even when the first reset throws.
        // The exception is not passed on, so class initialisation does not fail.
        boolean reset = true;

        try {
            // A true result is treated as meaning the configured table may be corrupt or empty,
            // which triggers the default fallback.
            reset = PROVIDER_LIST.resetServiceProviders( null );
        } catch( RuntimeException e ) {
            // reset stays true, so the default provider is installed below.
        } finally {
            if( reset == true ) {
                SQLReaderProvider[] providers =
                    getDefaultProviderConfiguration();

                PROVIDER_LIST.resetServiceProviders(
                    null,
                    providers
                );
            } // endif
        } // end try/finally
    } // end static initializer

    /**
     * We do not allow construction of instances of this class since it is 
     * provided as a simple factory of SQL readers.
     */
    private SQLReaderFactory()
    {
        super();
    }

    /**
     * This method looks up the specified java object-field-name and returns
     * a SQL reader for that field.  The name must be specified in the format
     * "{java-class-name}.{field-name}".  
     *
     * @param name the name of a java object and the name of a field on that
     * java object...tokenized with a period.
     *
     * @return the SQL reader which can be used to update java instance with
     * the SQL data associated with the named field.
     *
     * @throws NullPointerException when the specified name is null.
     *
     * @see com.norvono.core.sql.reader.SQLReader
     */
    public static SQLReader getSQLReader( final String name )
    throws NullPointerException
    {
        SQLReader rv;
        List providers;

        // A null name is rejected before any provider is consulted.
        if( name == null ) {
            throw new NullPointerException( "The specified SQL reader name " +
                "cannot be null."
            );
        } // endif

        LOGGER.finer( "SQLReader requested for: " + name );
        rv = null;
        // Obtain the provider list for this service through the SPI.  Each 
        // of the providers will be listed in the order from highest preference
        // to lowest preference:
        providers = PROVIDER_LIST.getServiceProviders( null );
        LOGGER.finer( "Got provider list: " + providers.size() + " providers" );

        // Iterate throught the list of providers and ask each provider
        // if there is a SQLReader which has been registered for the 
        // specified name.
        for( 
            Iterator p = providers.iterator();
            (p.hasNext()) && (rv == null);
        ) {
            // Obtain our target provider and ask for a SQL reader...
            SQLReaderProvider pr = (SQLReaderProvider)p.next();

            LOGGER.finer( "Provider: " + pr );
            // The first provider to return a non-null reader wins, and later providers are not
            // asked. If none knows the name, this method returns null instead of throwing.
            rv = pr.getSQLReader( name );
            LOGGER.finer( "SQLReader created by provider: " + (rv != null) );
        } // end for

        LOGGER.fine( "SQLReader found: " + (rv != null) );
        LOGGER.fine( "SQLReader: " + rv );
        // Callers must handle a null result for unknown names.
        return rv;
    }

    //
    // Service provider management methods...
    //

    /**
     * This method returns the list of SQL reader providers currently in use.
     * 
     * @return the list of providers in use by this class.
     */
    public static List getSQLReaderProviders()
    {
        AccessControlContext acc;

        acc = getAccessControlContext();

        return PROVIDER_LIST.getServiceProviders( acc );
    }

    /**
     * This method resets the provider list from the service configuration.
     * When the reset reports a problem, the default provider configuration
     * is installed instead.
     *
     * @exception ProviderConfigurationException when the provider list is 
     * reset with an incorrectly configured set of providers.
     */
    public static void resetSQLReaderProviders()
    throws ProviderConfigurationException,
        SecurityException
    {
        AccessControlContext acc;
        SQLReaderProvider[] providers;

        acc = getAccessControlContext();
        // This is the same fallback as the static initialiser: a true result installs the default
        // configuration as a backup entry.
        if( PROVIDER_LIST.resetServiceProviders( acc ) ) {
            // if true is returned, the contents of the table may be corrupt
            // or empty.  We reset using the default configuration to ensure
            // that there is an entry in the table (a backup value).
            providers = getDefaultProviderConfiguration();

            // The return value of this second reset is ignored, so no further fallback is tried.
            PROVIDER_LIST.resetServiceProviders( acc, providers );
        } // endif
    }

    /**
     * This method replaces the provider list with the specified list of 
     * providers.  Providers will be iterated in the order of the passed in
     * array.
     *
     * @param providers the array of providers to be used.
     *
     * @throws NullPointerException when the specified list of providers is
     * null.
     * @throws IllegalArgumentException when the specified list of providers is
     * not acceptable.
     * @throws IllegalStateException when one or more providers in the specified
     * list of providers is not validly configured.
     * @throws SecurityException when a security manager is installed and this 
     * method is not called from a trusted context.
     *
     * @see #getSQLReaderProviders
     */
    public static void resetSQLReaderProviders( final SQLReaderProvider[] providers )
    throws NullPointerException,
        IllegalArgumentException,
        IllegalStateException,
        SecurityException
    {
        AccessControlContext acc;

        acc = getAccessControlContext();

        // This replaces the list entirely. Unlike the no-argument reset, nothing installs the
        // default here.
        PROVIDER_LIST.resetServiceProviders( acc, providers );
    }

    /**
     * This method prepends the contents of the specified array of providers
     * to the existing contents of the providers table.  Providers will be
     * iterated in the order of the passed in array.
     *
     * @param providers the providers that will be prepended to the existing 
     * provider list.
     *
     * @throws NullPointerException when the specified list of providers is
     * null.
     * @throws IllegalArgumentException when the specified list of providers is
     * not acceptable.
     * @throws IllegalStateException when one or more providers in the specified
     * list of providers is not valid configured.
     * @throws SecurityException when a security manager is installed and this 
     * method is not called from a trusted context.
     *
     * @see #getSQLReaderProviders
     */
    public static void prependSQLReaderProviders( final SQLReaderProvider[] providers )
    throws NullPointerException,
        IllegalArgumentException,
        IllegalStateException,
        SecurityException
    {
        AccessControlContext acc;

        acc = getAccessControlContext();
        // Prepended providers are asked first in getSQLReader, so they take precedence for names
        // that existing providers also know.
        PROVIDER_LIST.prependServiceProviders( acc, providers );
    }

    /**
     * This method appends the contents of the specified array of providers
     * to the existing contents of the providers table.  Providers will be
     * iterated in the order of the passed in array.
     *
     * @param providers the providers that will be appended to the existing 
     * provider list.
     *
     * @throws NullPointerException when the specified list of providers is
     * null.
     * @throws IllegalArgumentException when the specified list of providers is
     * not acceptable.
     * @throws IllegalStateException when one or more providers in the specified
     * list of providers is not valid configured.
     * @throws SecurityException when a security manager is installed and this 
     * method is not called from a trusted context.
     *
     * @see #getSQLReaderProviders
     */
    public static void appendSQLReaderProviders( final SQLReaderProvider[] providers )
    throws NullPointerException,
        IllegalArgumentException,
        IllegalStateException,
        SecurityException
    {
        AccessControlContext acc;

        acc = getAccessControlContext();

        // Appended providers are consulted only for names that every earlier provider answers with
        // null.
        PROVIDER_LIST.appendServiceProviders( acc, providers );
    }

    //*************************************************************************
    //* Private Entry Points:
    //*************************************************************************

    /**
     * This method returns the access control context for the current thread
     * if the current runtime environment has a security manager in use.  If 
     * the current runtime environment does not contain a security manager, 
     * this method will return null immediately.
     */
    private static AccessControlContext getAccessControlContext()
    {
        AccessControlContext rv;

        // If there is no security manager then we can return null.
        if( System.getSecurityManager() == null ) {
            // With no security manager installed, every provider-list call receives a null
            // context.
            return null;
        } // endif

        rv = AccessController.getContext();

        return rv;
    }

    /**
     * Builds the single fallback provider, configured with SQLReaders as the source class and
     * regex pattern matching. Support pattern 1 splits at the last dot because (.*) is greedy; for
     * example, "a.b.C.F" gives class "a.b.C" ($1) and field "F" ($2). Pattern 2 matches a dotless
     * name; for example, "F" gives field "F" ($1), and no class substitute is defined for it.
     */
    private static SQLReaderProvider[] getDefaultProviderConfiguration()
    {
        FieldReflectSQLReaderProvider provider;
        SQLReaderProvider[] providers;
        String k_source_base;
        String k_support_base;
        String k_klass_out_base;
        String k_field_out_base;
        String k_pattern_mode;
        Properties p;

        providers = new SQLReaderProvider[1];

        p = new Properties();

        provider = new FieldReflectSQLReaderProvider();

        // Obtain access to the key base names for the provider.  We 
        // can use these to build a single properties file which will include
        // all of the necessary information.
        k_source_base = provider.getSourceClassKeyBase();

        k_support_base = provider.getSupportKeyBase();

        k_klass_out_base = provider.getClassSubstituteKeyBase();

        k_field_out_base = provider.getFieldSubstituteKeyBase();

        k_pattern_mode = provider.getPatternModeKey();

        // Build up the configuration properties...

        // 1st: source class, 1st element
        p.put(
            k_source_base + ".1",
            com.norvono.core.sql.reader.SQLReaders.class.getName() // source
        );

        // Use regular-expression pattern matching:
        p.put( k_pattern_mode, "regex" );

        // Support key, 1st element must have two groups:
        p.put( k_support_base + ".1", "(.*)\\.([^\\.]*)" );
        // Support key, 2nd element
        p.put( k_support_base + ".2", "([^\\.]*)" );

        // Class-name output pattern, 1st element
        p.put( k_klass_out_base + ".1", "$1" );

        // field-name output pattern, 1st element
        p.put( k_field_out_base + ".1", "$2" );
        // field-name output pattern, 2nd element
        p.put( k_field_out_base + ".2", "$1" );

        // Initialize our provider with the properies...
        provider.initialize( p );

        // The array always holds exactly this one provider.
        providers[0] = provider;

        return providers;
    }

    /**
     * Prints the reader found for each argument name, or null if none is found. The first
     * exception is printed and skips the remaining names.
     */
    public static void main( String[] args )
    {
        try {
            SQLReader reader;

            for( int index = 0; index < args.length; index++ ) {
                String name;

                name = args[ index ];
                reader = getSQLReader( name );
                System.out.println( name + ": " + reader );
            } // end for
        } catch( Exception e ) {
            e.printStackTrace();
        } // end try/catch
    }

}
