package com.norvono.core.sql.connect;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.naming.NamingConstants;
import com.norvono.core.security.TransientCipher;
import com.norvono.core.security.UserContext;
import com.norvono.core.security.auth.LoginCredentials;
import com.norvono.core.spi.NamedServiceProviderSupport;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.spi.ServiceProviderPermission;
import com.norvono.core.sql.connect.spi.ConnectionBuilder;
import com.norvono.core.sql.connect.spi.ConnectionProvider;
import com.norvono.core.util.logging.LogUtilities;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Public interface for obtaining SQL <code>Connection</code>s. This factory
 * class is used by the system to manage a set of
 * <code>ConnectionProvider</code>s capable of resolving connection
 * requests.
 *
 * <p>Each <code>ConnectionProvider</code> is responsible for connecting
 * to one or more databases by name.
 *
 * @see ConnectionProvider
 **/

public final class ConnectionFactory
        implements ServiceProviderPermission.Constants, NamedServiceProviderSupport.Constants, NamingConstants, CoreConstants {

    /**
     * Sole constructor.
     */
    private ConnectionFactory() {
        // The constructor is private because every member is static, so the class is never
        // instantiated.
        super();
    }

    private static final Class CLASS = ConnectionFactory.class;

    /**
     * CLASS and LOGGER are declared above both static blocks on purpose. The second block calls
     * getDefaultProviderConfiguration, which logs through them, and a static field declared
     * further down would still be null at that point.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    /**
     * The property base for retrieving the collection of default
     * <code>ConnectionProvider</code>s.
     *
     * @see #CONNECTION_PROPERTIES_FILE
     **/

    public static final String CONNECTION_PROVIDER_PROPERTY_BASE = "com.norvono.sql" + ".connection.provider";

    /**
     * A default properties file <i>in the system class path</i> that
     * can contain the following:
     * <ul>
     * <li>The default set of connection providers.
     * </ul>
     *
     * @see #CONNECTION_PROVIDER_PROPERTY_BASE
     **/

    public static final String CONNECTION_PROPERTIES_FILE = "connection.properties";

    /**
     * The service category for {@link ConnectionProvider} objects.
     **/

    public static final String SERVICE_NAME = "com.norvono.sql" + ".connection";

    /**
     * The prefix in security domains that identifies a database as
     * as residing in the SQL domain.
     **/

    public static final String SECURITY_DOMAIN_PREFIX = "sql:";

    /**
     * The list of connection providers. Each provider in the list is tried
     * in the following manner:
     *
     * <ol>
     * <li>Each {@link ConnectionProvider ConnectionProvider} is asked for a
     * connection until a successful connection can be made or the
     * <code>ConnectionProvider</code> list is exhausted.
     * </ol>
     **/

    private static final ServiceProviderList PROVIDER_LIST;

    static {
        PROVIDER_LIST = new ServiceProviderList(SERVICE_NAME, ConnectionProvider.class, CONNECTION_PROVIDER_PROPERTY_BASE, CONNECTION_PROPERTIES_FILE);
    }

    static {
        // resetComplete starts as true so that the built-in defaults are installed in the finally
        // block in two cases: when the reset asks for them, and when the reset throws. In the
        // throwing case the exception is not passed on, so the class still initializes. This block
        // must stay below the one that assigns PROVIDER_LIST, because static initializers run in
        // source order.
        boolean resetComplete = true;

        try {
            resetComplete = PROVIDER_LIST.resetServiceProviders(null);
        } catch (RuntimeException e) {
            // resetComplete stays true, so the defaults are installed below.
        } finally {
            if (resetComplete) {
                ConnectionProvider[] connectionProviders = getDefaultProviderConfiguration();
                PROVIDER_LIST.resetServiceProviders(null, connectionProviders);
            } // end if
        }
    }

    /**
     * Get the <code>SECURITY_DOMAIN</code> for the specified database.
     *
     * @param databaseName The database name. May not be <code>null</code>.
     * @return The <code>SECURITY_DOMAIN</code> for the specified database.
     * Never <code>null</code>.
     * @throws NullPointerException Indicates that the specified database name is
     *                              <code>null</code>.
     **/

    public static final String getSecurityDomain(String databaseName) throws NullPointerException {
        // Entry and exit are logged around the whole body; the exit call sits in finally so it is
        // also logged when the NullPointerException is thrown.
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getSecurityDomain(String)");

        try {
            final String SECURITY_DOMAIN;

            // The explicit check matters because string concatenation would otherwise turn a null
            // name into "sql:null" instead of failing. For example, "orders" gives "sql:orders",
            // and an empty name gives just "sql:".
            if (databaseName == null) {
                throw new NullPointerException("The specified database name cannot be null.");
            } // end if

            SECURITY_DOMAIN = SECURITY_DOMAIN_PREFIX + databaseName;

            return SECURITY_DOMAIN;
        } finally {
            log.exiting(LOGGER, CLASS, "getSecurityDomain(String)");
        }
    }

    /**
     * Get the connection source for the specified database.
     *
     * @param databaseName The name of the database. Cannot be
     *                     <code>null</code>.
     * @return the connection source for the specified database. Never
     * <code>null</code>.
     * @throws NullPointerException Indicates that the specified database name is
     *                              <code>null</code>.
     * @throws SQLException         Indicates that the ConnectionSource couldn't be
     *                              retrieved for the specified database.
     **/

    public static ConnectionSource getConnectionSource(String databaseName) throws NullPointerException, SQLException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getConnectionSource(String)");

        try {
            final ConnectionSource CONNECTION_SOURCE;
            final List PROVIDERS;

            if (databaseName == null) {
                throw new NullPointerException("The specified database name cannot " + "be null.");
            } // end if

            PROVIDERS = PROVIDER_LIST.getServiceProviders(null);

            {
                // Builders are gathered in up to four passes, and each pass stops at the first
                // provider that returns a builder. The list therefore holds at most four builders,
                // in the order the log messages label Auth/Trans, Anon/Trans, Auth/Non-Trans and
                // Anon/Non-Trans. For example, if the Auth/Trans builder supports anonymous use,
                // the Anon/Trans pass is skipped and the list holds at most three builders.
                ConnectionBuilder builder = null;
                List builderList = new LinkedList();

                log.finer(LOGGER, "Got provider list: " + PROVIDERS.size() + " providers");

                // $TODO: It might be a good idea for ConnectionProvider objects
                // to return ConnectionSource objects instead of
                // ConnectionBuilders. That way it's possible to provide a more
                // meaningful name to the ConnectionSource.

                boolean transAuthAnonymous = false;
                boolean authNonTransAnonymous = false;

                {
                    for (Iterator iterator = PROVIDERS.iterator(); (iterator.hasNext()) && (builder == null);) {
                        ConnectionProvider provider;

                        provider = (ConnectionProvider) iterator.next();

                        log.finer(LOGGER, "Provider: " + provider);

                        builder = provider.getBuilder(databaseName, false, true);

                        log.finer(LOGGER, "Auth/Trans ConnectionBuilder found for " + "provider: " + (builder != null));

                        if (builder != null) {
                            builderList.add(builder);

                            // Only the single builder found in this pass sets the flag. When no
                            // provider returns a builder, the flag stays false and the anonymous
                            // transactional pass below runs.
                            transAuthAnonymous = builder.isAnonymousSupported();
                        } // end if
                    } // end for
                } // end

                {
                    // This pass is skipped when the builder just found already supports anonymous
                    // use, so no separate anonymous transactional builder is added to the list.
                    if (!transAuthAnonymous) {
                        builder = null;

                        for (Iterator iterator = PROVIDERS.iterator(); (iterator.hasNext()) && (builder == null);) {
                            ConnectionProvider provider;

                            provider = (ConnectionProvider) iterator.next();

                            log.finer(LOGGER, "Provider: " + provider);

                            builder = provider.getBuilder(databaseName, true, true);

                            log.finer(LOGGER, "Anon/Trans ConnectionBuilder found for " + "provider: " + (builder != null));

                            if (builder != null) {
                                builderList.add(builder);
                            } // end if
                        } // end for
                    } // end if
                } // end

                {
                    // builder must be reset here even when the pass above was skipped. Every loop
                    // runs only while builder is null, so a builder left over from the first pass
                    // would make this loop do nothing.
                    builder = null;

                    for (Iterator iterator = PROVIDERS.iterator(); (iterator.hasNext()) && (builder == null);) {
                        ConnectionProvider provider;

                        provider = (ConnectionProvider) iterator.next();

                        log.finer(LOGGER, "Provider: " + provider);

                        builder = provider.getBuilder(databaseName, false, false);

                        log.finer(LOGGER, "Auth/Non-Trans ConnectionBuilder found for " + "provider: " + (builder != null));

                        if (builder != null) {
                            builderList.add(builder);

                            // Only the single builder found in this pass sets the flag. When no
                            // provider returns a builder, the flag stays false and the anonymous
                            // non-transactional pass below runs.
                            authNonTransAnonymous = builder.isAnonymousSupported();
                        } // end if
                    } // end for
                } // end

                {
                    // This pass is skipped when the authenticated non-transactional builder
                    // already supports anonymous use.
                    if (!authNonTransAnonymous) {
                        builder = null;

                        for (Iterator iterator = PROVIDERS.iterator(); (iterator.hasNext()) && (builder == null);) {
                            ConnectionProvider provider;

                            provider = (ConnectionProvider) iterator.next();

                            log.finer(LOGGER, "Provider: " + provider);

                            builder = provider.getBuilder(databaseName, true, false);

                            log.finer(LOGGER, "Anon/Non-Trans ConnectionBuilder found " + "for provider: " + (builder != null));

                            if (builder != null) {
                                builderList.add(builder);
                            } // end if
                        } // end for
                    } // end if
                } // end

                // An empty list is reported as an SQLException, so a ConnectionSource is only ever
                // created here with at least one builder.
                if (builderList.size() != 0) {
                    CONNECTION_SOURCE = new ConnectionSource(databaseName, builderList);
                } else {
                    throw new SQLException("Could not find any ConnectionSource for " + "the specified database name.  databaseName=[ " + databaseName + " ]");
                } // end else
            } // end

            log.fine(LOGGER, "ConnectionSource found: " + CONNECTION_SOURCE);

            return CONNECTION_SOURCE;
        } finally {
            log.exiting(LOGGER, CLASS, "getConnectionSource(String)");
        }
    }

    /**
     * Connect to the database known to the system as the
     * specified name. This method should be used in all cases
     * where an explicit username/password cannot be chosen.
     *
     * @param databaseName The database name identifier.
     * @return The newly connected SQL Connection object. Never
     * <code>null</code>.
     * @throws NullPointerException Indicates the the specified database name
     *                              is <code>null</code>.
     * @throws SQLException         Indicates a problem with the request.
     *                              See the <code>SQLException</code> message.
     **/

    public static Connection getConnection(String databaseName) throws NullPointerException, SQLException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getConnection(String)");

        try {
            Connection connection;
            final List PROVIDERS;

            log.fine(LOGGER, "Connection requested for: " + databaseName);

            if (databaseName == null) {
                throw new NullPointerException("The specified database name cannot " + "be null.");
            } // end if

            connection = null;
            PROVIDERS = PROVIDER_LIST.getServiceProviders(null);

            log.finer(LOGGER, "Got provider list: " + PROVIDERS.size() + " providers");

            // Providers are asked in list order, and the first non-null connection ends the
            // search; a null return moves on to the next provider. A provider that throws also
            // ends the search, because nothing here catches the exception.
            for (Iterator iterator = PROVIDERS.iterator(); (iterator.hasNext()) && (connection == null);) {
                ConnectionProvider provider;

                provider = (ConnectionProvider) iterator.next();

                log.finer(LOGGER, "Provider: " + provider);

                // The transactional argument is passed as null here, where the boolean overload
                // passes Boolean.TRUE or Boolean.FALSE.
                connection = provider.getConnection(databaseName, null);
                log.finer(LOGGER, "Connection found for provider: " + (connection != null));
            } // end for

            log.fine(LOGGER, "Connection found: " + (connection != null));

            if (connection == null) {
                throw new SQLException("Failed to connect to the specified database. " + " databaseName=[ " + databaseName + " ]");
            } // end if

            return connection;
        } finally {
            log.exiting(LOGGER, CLASS, "getConnection(String)");
        }
    }

    /**
     * Connect to the database known to the system as the
     * specified name. This method should be used in all cases
     * where an explicit username/password cannot be chosen.
     *
     * @param databaseName The database name identifier.
     * @param transactional Indicates whether the connection should be capable
     *                      of performing transactions.
     * @return The newly connected SQL Connection object. Never
     * <code>null</code>.
     * @throws SQLException Indicates a problem with the request.
     *                      See the <code>SQLException</code> message.
     **/

    public static Connection getConnection(String databaseName, boolean transactional) throws SQLException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getConnection(String," + "boolean)");

        try {
            Connection connection;
            final List PROVIDERS;

            log.fine(LOGGER, (transactional ? "T" : "Non-T") + "ransactional Connection requested for: " + databaseName);

            if (databaseName == null) {
                throw new NullPointerException("The specified database name cannot " + "be null.");
            } // end if

            connection = null;
            PROVIDERS = PROVIDER_LIST.getServiceProviders(null);

            log.finer(LOGGER, "Got provider list: " + PROVIDERS.size() + " providers");

            for (Iterator iterator = PROVIDERS.iterator(); (iterator.hasNext()) && (connection == null);) {
                ConnectionProvider provider;

                provider = (ConnectionProvider) iterator.next();

                log.finer(LOGGER, "Provider: " + provider);

                connection = provider.getConnection(databaseName, transactional ? Boolean.TRUE : Boolean.FALSE);
                log.finer(LOGGER, "Connection found for provider: " + (connection != null));
            } // end for

            log.fine(LOGGER, "Connection found: " + (connection != null));

            if (connection == null) {
                throw new SQLException("Failed to connect to the specified database. " + " databaseName=[ " + databaseName + " ], transactional=" + "[ " + transactional + " ]");
            } // end if

            return connection;
        } finally {
            log.exiting(LOGGER, CLASS, "getConnection(String,boolean)");
        }
    }

    /**
     * Get a connection to the database known to the system as the
     * specified name, authenticated with the specified user name
     * and password.
     *
     * @param databaseName The database name identifier.
     * @param userName The name of the user.
     * @param password The password of the user.
     * @return The newly connected SQL Connection object. Never
     * <code>null</code>.
     * @throws NullPointerException Indicates the the specified database name
     *                              is <code>null</code>.
     * @throws SQLException         Indicates a problem with the request.
     *                              See the <code>SQLException</code> message.
     **/

    public static Connection getConnection(String databaseName, String userName, String password) throws NullPointerException, SQLException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getConnection(String,String," + "String)");

        try {
            Connection connection;
            final List PROVIDERS;

            log.fine(LOGGER, "Dynamically authenticated connection requested for: " + userName + "@" + databaseName);

            if (databaseName == null) {
                throw new NullPointerException("The specified database name cannot " + "be null.");
            } // end if

            connection = null;
            PROVIDERS = PROVIDER_LIST.getServiceProviders(null);

            log.finer(LOGGER, "Got provider list: " + PROVIDERS.size() + " providers");

            // The user name and password go to every provider unchanged; only the database name is
            // checked for null here.
            for (Iterator iterator = PROVIDERS.iterator(); (iterator.hasNext()) && (connection == null);) {
                ConnectionProvider provider;

                provider = (ConnectionProvider) iterator.next();

                log.finer(LOGGER, "Provider: " + provider);

                connection = provider.getConnection(databaseName, userName, password, null);
                log.finer(LOGGER, "Connection found for provider: " + (connection != null));
            } // end for

            log.fine(LOGGER, "Connection found: " + (connection != null));

            if (connection == null) {
                throw new SQLException("Failed to connect to the specified database. " + " databaseName=[ " + databaseName + " ]");
            } // end if

            return connection;
        } finally {
            log.exiting(LOGGER, CLASS, "getConnection(String,String,String)");
        }
    }

    /**
     * Get a connection to the database known to the system as the
     * specified name, authenticated with the specified user name
     * and password.
     *
     * @param databaseName The database name identifier.
     * @param userName The name of the user.
     * @param password The password of the user.
     * @param transactional Indicates whether the connection should be capable
     *                      of performing transactions.
     * @return The newly connected SQL Connection object. Never
     * <code>null</code>.
     * @throws SQLException Indicates a problem with the request.
     *                      See the <code>SQLException</code> message.
     **/

    public static Connection getConnection(String databaseName, String userName, String password, boolean transactional) throws SQLException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getConnection(String,String," + "String,boolean)");

        try {
            Connection connection;
            final List PROVIDERS;

            log.fine(LOGGER, "Dynamically authenticated " + (transactional ? "T" : "Non-T") + "ransactional connection requested for: " + userName + "@" + databaseName);

            if (databaseName == null) {
                throw new NullPointerException("The specified database name cannot " + "be null.");
            } // end if

            connection = null;
            PROVIDERS = PROVIDER_LIST.getServiceProviders(null);

            log.finer(LOGGER, "Got provider list: " + PROVIDERS.size() + " providers");

            // The search ends at the first provider that returns a connection, or at the first
            // exception thrown by a provider.
            for (Iterator iterator = PROVIDERS.iterator(); (iterator.hasNext()) && (connection == null);) {
                ConnectionProvider provider;

                provider = (ConnectionProvider) iterator.next();

                log.finer(LOGGER, "Provider: " + provider);

                connection = provider.getConnection(databaseName, userName, password, transactional ? Boolean.TRUE : Boolean.FALSE);
                log.finer(LOGGER, "Connection found for provider: " + (connection != null));
            } // end for

            if (connection == null) {
                throw new SQLException("Failed to connect to the specified database. " + " databaseName=[ " + databaseName + " ], " + "transactional=[ " + transactional + " ]");
            } // end if

            return connection;
        } finally {
            log.exiting(LOGGER, CLASS, "getConnection(String,String,String,boolean)");
        }
    }

    /**
     * Connect to the database known to the system as the
     * specified name within the provided user context. This
     * method uses the UserContext to locate credentials for
     * the database in the system. All specifics of how the
     * database is chosen and how the password and logon are
     * derived are abstracted within the machinery.
     *
     * @param databaseName The database name identifier.
     * @param context The user context to which the connection should be
     *                assigned. May be <code>null</code>.
     * @return The newly connected SQL Connection object. Never
     * <code>null</code>.
     * @throws NullPointerException Indicates the the specified database name
     *                              is <code>null</code>.
     * @throws SQLException         Indicates a problem with the request.
     *                              See the <code>SQLException</code> message.
     **/

    public static Connection getConnection(String databaseName, UserContext context) throws NullPointerException, SQLException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getConnection(String," + "UserContext)");

        try {
            final Connection CONNECTION;
            final String SECURITY_DOMAIN;

            // getSecurityDomain throws NullPointerException for a null name before the context is
            // consulted, so the null contract holds on both branches below.
            SECURITY_DOMAIN = getSecurityDomain(databaseName);

            log.fine(LOGGER, "Obtain connection for database.  database=[ " + databaseName + " ], securityDomain=[ " + SECURITY_DOMAIN + " ]");

            {
                final LoginCredentials CREDENTIALS;

                CREDENTIALS = (context == null) ? null : context.getLoginCredentials(SECURITY_DOMAIN);

                // A null context and a context without credentials for this domain are handled
                // alike. The connection is then made through the single-argument overload, which
                // passes null for the transactional argument.
                if (CREDENTIALS == null) {
                    log.fine(LOGGER, "No credentials for security domain: " + SECURITY_DOMAIN);
                    CONNECTION = getConnection(databaseName);
                } else {
                    log.fine(LOGGER, "Found credentials for security domain: " + SECURITY_DOMAIN);

                    {
                        final String USER_NAME;
                        final String PASSWORD;

                        USER_NAME = CREDENTIALS.getUserName();

                        {
                            final char[] PASSWORD_CHARS;

                            // The decrypted char array is wiped right after the String copy is
                            // made, so only that String is passed on to the user-name overload.
                            PASSWORD_CHARS = TransientCipher.decryptText64(CREDENTIALS.getEncryptedPassword());
                            PASSWORD = new String(PASSWORD_CHARS);
                            TransientCipher.eraseText(PASSWORD_CHARS);
                        } // end

                        CONNECTION = getConnection(databaseName, USER_NAME, PASSWORD);
                    } // end
                } // end if
            } // end

            return CONNECTION;
        } finally {
            log.exiting(LOGGER, CLASS, "getConnection(String,UserContext)");
        }
    }

    /**
     * Connect to the database known to the system as the
     * specified name within the provided user context. This
     * method uses the UserContext to locate credentials for
     * the database in the system. All specifics of how the
     * database is chosen and how the password and logon are
     * derived are abstracted within the machinery.
     *
     * @param databaseName The database name identifier.
     * @param context The user context to which the connection should be
     *                assigned. May be <code>null</code>.
     * @param transactional Indicates whether the connection should be capable
     *                      of performing transactions.
     * @return The newly connected SQL Connection object. Never
     * <code>null</code>.
     * @throws SQLException Indicates a problem with the request.
     *                      See the <code>SQLException</code> message.
     **/

    public static Connection getConnection(String databaseName, UserContext context, boolean transactional) throws SQLException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getConnection(String," + "UserContext,boolean)");

        try {
            final Connection CONNECTION;
            final String SECURITY_DOMAIN;

            SECURITY_DOMAIN = getSecurityDomain(databaseName);

            {
                final LoginCredentials CREDENTIALS;

                CREDENTIALS = (context == null) ? null : context.getLoginCredentials(SECURITY_DOMAIN);

                // Without credentials this falls back to the boolean overload, so the requested
                // transactional flag is kept on both branches.
                if (CREDENTIALS == null) {
                    CONNECTION = getConnection(databaseName, transactional);
                } else {
                    final String USER_NAME;
                    final String PASSWORD;

                    USER_NAME = CREDENTIALS.getUserName();

                    {
                        final char[] PASSWORD_CHARS;

                        // The char array is wiped right after the String copy is made, as in the
                        // overload without the transactional flag.
                        PASSWORD_CHARS = TransientCipher.decryptText64(CREDENTIALS.getEncryptedPassword());
                        PASSWORD = new String(PASSWORD_CHARS);
                        TransientCipher.eraseText(PASSWORD_CHARS);
                    } // end

                    CONNECTION = getConnection(databaseName, USER_NAME, PASSWORD, transactional);
                } // end if
            } // end

            return CONNECTION;
        } finally {
            log.exiting(LOGGER, CLASS, "getConnection(String,UserContext,boolean)");
        }
    }

    /**
     * Get the list of connection providers currently available
     * for resolving connection requests.
     *
     * @return the list of connection providers.
     **/

    public static List getConnectionProviders() {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getConnectionProviders()");

        try {
            final AccessControlContext CONTEXT;
            final List PROVIDERS;

            // The listing is taken under the caller's access control context, whereas the
            // connection lookups pass null. The context itself is null when no security manager is
            // installed.
            CONTEXT = getAccessControlContext();
            PROVIDERS = PROVIDER_LIST.getServiceProviders(CONTEXT);

            return PROVIDERS;
        } finally {
            log.exiting(LOGGER, CLASS, "getConnectionProviders()");
        }
    }

    /**
     * Get the array of default <code>ConnectionProvider</code>s. This
     * method is called by the static initializer and is used to
     * lay the groundwork in the event that a default configuration
     * is not available.
     **/

    private static ConnectionProvider[] getDefaultProviderConfiguration() {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getDefaultProviderConfiguration()");

        try {
            {
                final ConnectionProvider[] BASE_PROVIDERS;

                // Two providers are built from one Properties object. Index 0 gets the four base
                // settings, and index 1 gets the same settings plus the substitute entry.
                BASE_PROVIDERS = new ConnectionProvider[2];

                {
                    DataSourceConnectionProvider provider;
                    Properties support;

                    provider = new DataSourceConnectionProvider();

                    support = new Properties();

                    support.put("support.1", "*");
                    support.put("jndi-context", "component-jdbc");
                    support.put("authentication", "static");
                    support.put("type", "transactional");

                    provider.initialize(support);

                    BASE_PROVIDERS[0] = provider;

                    // This put runs after the first provider has been initialized. The first call
                    // to initialize therefore sees only the four entries above, while the second
                    // provider gets the same Properties plus "substitute.0". Moving the put above
                    // the first initialize call would give both providers the substitute entry.
                    support.put("substitute.0", "default");

                    {
                        provider = new DataSourceConnectionProvider();

                        provider.initialize(support);

                        BASE_PROVIDERS[1] = provider;
                    } // end
                } // end

                return BASE_PROVIDERS;
            } // end
        } finally {
            log.exiting(LOGGER, CLASS, "getDefaultProviderConfiguration()");
        }
    }

    /**
     * Resets the connection providers from the configuration. If the
     * provider list asks for it, the built-in default provider
     * configuration is installed instead.
     *
     * @throws ProviderConfigurationException Indicates that the connection
     *                                        providers could not be found.
     * @throws SecurityException              Indicates that the caller is not authorized
     *                                        to change connection providers.
     * @see #getConnectionProviders()
     * @see #CONNECTION_PROVIDER_PROPERTY_BASE
     **/

    public static void resetConnectionProviders() throws ProviderConfigurationException, SecurityException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "resetConnectionProviders()");

        try {
            final AccessControlContext CONTEXT;

            CONTEXT = getAccessControlContext();

            // This works as in the static initializer, except that no finally block is involved.
            // If this reset throws, the defaults are not installed and the exception reaches the
            // caller.
            if (PROVIDER_LIST.resetServiceProviders(CONTEXT)) {
                ConnectionProvider[] connectionProviders;

                connectionProviders = getDefaultProviderConfiguration();

                PROVIDER_LIST.resetServiceProviders(CONTEXT, connectionProviders);
            } // end if
        } finally {
            log.exiting(LOGGER, CLASS, "resetConnectionProviders()");
        }
    }

    /**
     * Resets the connection providers to the specified collection.
     *
     * @param connectionProviders The list of connection providers. May
     *                            not contain <code>null</code>s and can
     *                            neither be <code>null</code> nor empty.
     * @throws NullPointerException     Indicates that one or more connection
     *                                  providers is <code>null</code>.
     * @throws IllegalArgumentException Indicates that all connection providers
     *                                  are not assignable from
     *                                  {@link ConnectionProvider ConnectionProvider} or
     *                                  that the array is empty.
     * @throws IllegalStateException    Indicates that the connection providers
     *                                  could not be found.
     * @throws SecurityException        Indicates that the caller is not authorized
     *                                  to change connection providers.
     * @see #getConnectionProviders()
     * @see #CONNECTION_PROVIDER_PROPERTY_BASE
     **/

    public static void resetConnectionProviders(ConnectionProvider[] connectionProviders) throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "resetConnectionProviders(...)");

        try {
            final AccessControlContext CONTEXT;

            CONTEXT = getAccessControlContext();
            // Unlike the no-argument reset, the defaults are never installed here; the given array
            // replaces the list as it stands.
            PROVIDER_LIST.resetServiceProviders(CONTEXT, connectionProviders);
        } finally {
            log.exiting(LOGGER, CLASS, "resetConnectionProviders(...)");
        }
    }

    /**
     * Prepends the specified connection providers to the beginning
     * of the connection provider list.
     *
     * @param connectionProviders The list of connection providers. May
     *                            not contain <code>null</code>s and can
     *                            neither be <code>null</code> nor empty.
     * @throws NullPointerException     Indicates that one or more connection
     *                                  providers is <code>null</code>.
     * @throws IllegalArgumentException Indicates that all connection providers
     *                                  are not assignable from
     *                                  {@link ConnectionProvider ConnectionProvider} or
     *                                  that the array is empty.
     * @throws IllegalStateException    Indicates that the provider list could
     *                                  not be located.
     * @throws SecurityException        Indicates that the caller is not authorized
     *                                  to change connection providers.
     * @see #getConnectionProviders()
     * @see #appendConnectionProviders(ConnectionProvider[])
     * @see #CONNECTION_PROVIDER_PROPERTY_BASE
     **/

    public static void prependConnectionProviders(ConnectionProvider[] connectionProviders) throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "prependConnectionProvider" + "(...)");

        try {
            final AccessControlContext CONTEXT;

            CONTEXT = getAccessControlContext();
            // The context is taken from the caller here, so the permission check applies to
            // whoever calls this method.
            PROVIDER_LIST.prependServiceProviders(CONTEXT, connectionProviders);
        } finally {
            log.exiting(LOGGER, CLASS, "prependConnectionProvider(...)");
        }
    }

    /**
     * Appends the specified connection providers to the end
     * of the connection provider list.
     *
     * @param connectionProviders The list of connection providers. May
     *                            not contain <code>null</code>s and can
     *                            neither be <code>null</code> nor empty.
     * @throws NullPointerException     Indicates that one or more connection
     *                                  providers is <code>null</code>.
     * @throws IllegalArgumentException Indicates that all connection providers
     *                                  are not assignable from
     *                                  {@link ConnectionProvider ConnectionProvider} or
     *                                  that the array is empty.
     * @throws IllegalStateException    Indicates that the provider list could
     *                                  not be located.
     * @throws SecurityException        Indicates that the caller is not authorized
     *                                  to change connection providers.
     * @see #getConnectionProviders()
     * @see #prependConnectionProviders(ConnectionProvider[])
     * @see #CONNECTION_PROVIDER_PROPERTY_BASE
     **/

    public static void appendConnectionProviders(ConnectionProvider[] connectionProviders) throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "appendConnectionProvider" + "(...)");

        try {
            final AccessControlContext CONTEXT;

            CONTEXT = getAccessControlContext();
            PROVIDER_LIST.appendServiceProviders(CONTEXT, connectionProviders);
        } finally {
            log.exiting(LOGGER, CLASS, "appendConnectionProvider(...)");
        }
    }

    /**
     * Get the <code>AccessControlContext</code> for use in checking
     * <code>ServiceProviderPermission</code> instances.
     *
     * @return If there is no security manager, then <code>null</code> is
     * returned. Otherwise, the current <code>AccessControlContext
     * </code> is returned.
     **/

    private static AccessControlContext getAccessControlContext() {
        LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getAccessControlContext()");

        try {
            // Returning null when no security manager is installed lets every caller pass the
            // result straight to the provider list.
            if (System.getSecurityManager() != null) {
                return AccessController.getContext();
            } else {
                return null;
            } // end if
        } finally {
            log.exiting(LOGGER, CLASS, "getAccessControlContext()");
        }
    }

    /**
     * Simple test.
     **/

    public static void main(String[] args) {
        try {
            // Without arguments only a usage message is printed and no connection is attempted.
            if (args.length != 0) {
                final String DATABASE;

                DATABASE = args[0];

                final List CONNECTIONS;

                CONNECTIONS = new LinkedList();

                // The test makes 4 rounds of 20 connections, 80 in all. Even rounds (i = 0 and 2)
                // keep their 20 connections open and close them together after the inner loop. Odd
                // rounds (i = 1 and 3) close each connection at once and then sleep 8 seconds,
                // about 2 × 20 × 8 = 320 seconds of sleep in all.
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 20; j++) {
                        Connection connection;

                        System.out.println();

                        connection = getConnection(DATABASE);

                        if (i % 2 == 0) {
                            CONNECTIONS.add(connection);
                        } // end if

                        System.out.println("Connected!");

                        // With a second argument, that SQL is run on every connection and each row
                        // is printed with its columns separated by tabs. JDBC column indexes start
                        // at 1, hence k runs from 1 to numberOfColumns.
                        if (args.length >= 2) {
                            String query;
                            PreparedStatement statement;
                            ResultSet resultSet;
                            int numberOfColumns;

                            query = args[1];
                            statement = connection.prepareStatement(query);
                            resultSet = statement.executeQuery();

                            numberOfColumns = resultSet.getMetaData().getColumnCount();

                            System.out.println("Executed Query: " + query);

                            while (resultSet.next()) {
                                String tab;

                                tab = "";

                                for (int k = 1; k <= numberOfColumns; k++) {
                                    System.out.print(tab);
                                    System.out.print(resultSet.getString(k));

                                    tab = "\t";
                                } // end for

                                System.out.println();
                            } // end while

                            resultSet.close();
                            statement.close();
                        } // end if

                        // Odd rounds close the connection before sleeping, so no connection from
                        // those rounds is held open during the 8 second pause.
                        if (i % 2 == 1) {
                            connection.close();
                        } // end if

                        if (i % 2 == 1) {
                            System.out.println("Sleeping...");
                            Thread.sleep(8000);
                        } // end if
                    } // end for

                    {
                        // CONNECTIONS is never cleared, so in round 2 this loop closes the 20
                        // connections from round 0 again along with the new ones. JDBC defines
                        // close on an already closed Connection as a no-op.
                        Iterator iterator;

                        iterator = CONNECTIONS.iterator();

                        while (iterator.hasNext()) {
                            Connection connection;

                            connection = (Connection) iterator.next();
                            connection.close();
                        } // end while
                    } // end
                } // end for

                System.out.println();
                System.out.println("CLOSED CONNECTION");

                // The provider reset runs only after every connection has been closed.
                resetConnectionProviders();

                System.out.println("RESET PROVIDERS");
            } else {
                System.out.println("Please specify a database name.");
            } // end if
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
} 
// end ConnectionFactory
