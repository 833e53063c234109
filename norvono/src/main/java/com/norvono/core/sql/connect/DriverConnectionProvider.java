package com.norvono.core.sql.connect;

import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.connect.spi.AbstractConnectionProvider;
import com.norvono.core.sql.connect.spi.ConnectionProvider;
import com.norvono.core.util.PropertiesUtilities;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Obtains connections using a JDBC Driver.  In most cases these connections
 * can only be used in a non-transactional manner.
 */
public class DriverConnectionProvider
    extends AbstractConnectionProvider
    implements ServiceProvider, ConnectionProvider
{
    /**
     * Initialization property that specifies the driver class.
     */
    public static final String DRIVER_CLASS_KEY = "driver-class";

    /**
     * Initialization property base that optionally specifies the location of the driver JAR.
     */
    public static final String DRIVER_JAR_KEY_BASE = "driver-jar";

    /**
     * Initialization property that specifies the URL to connect to.
     */
    public static final String URL_KEY = "url";

    /**
     * Initialization property base that optionally specifies additional properties to
     * pass in when obtaining a connection.
     */
    public static final String PROPERTIES_KEY_BASE = "properties";

    /**
     * Initialization property that specifies the commit mode.
     */
    public static final String COMMIT_MODE_KEY = "commit-mode";

    /**
     * Initialization property that specifies the supported authentication types.
     */
    public static final String AUTHENTICATION_KEY = "authentication";

    /**
     * Initialization property that specifies the name of the user-name property
     * to pass in when connecting.
     */
    public static final String USER_NAME_PROPERTY_KEY = "user-property";

    /**
     * Initialization property that specifies the name of the password property
     * to pass in when connecting.
     */
    public static final String PASSWORD_PROPERTY_KEY = "password-property";

    /**
     * Initialization property that specifies the static user name that should
     * always be used when establishing connections.
     */
    public static final String USER_NAME_KEY = "user";

    /**
     * Initialization property that specifies the static password that should
     * always be used when establishing connections.
     */
    public static final String PASSWORD_KEY = "password";

    /**
     * The value for the commit mode that signals that manual commit will be used.
     */
    public static final String COMMIT_MANUAL = "manual";

    /**
     * The value for the commit mode that signals that auto-commit will be used.
     */
    public static final String COMMIT_AUTO = "auto";

    /**
     * The value for the authentication key that signals that only static user name and
     * password authentication is supported.
     */
    public static final String AUTHENTICATION_STATIC = "static";

    /**
     * The value for the authentication key that signals that only dynamic user name and
     * password authentication is supported.
     */
    public static final String AUTHENTICATION_DYNAMIC = "dynamic";

    /**
     * The value for the authentication key that signals that both static and dynamic
     * user name and password authentication is supported.
     */
    public static final String AUTHENTICATION_BOTH = "both";

    /**
     * The shared logger.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(DriverConnectionProvider.class);

    /**
     * The driver instance to use to obtain connections.
     */
    private Driver driver = null;

    /**
     * The URL to connect to when obtaining connections.
     */
    private String url = null;

    /**
     * The specific properties to use (if any) when obtaining a connection.
     */
    private Properties properties = null;

    /**
     * The local properties to use when we call connect.  Used when we need to dynamically
     * authenticate.  We need to make a copy of the properties instance because others share
     * the one that is initially created.  If we modify that one then we potentially get
     * collisions.
     */
    private ThreadLocal localProps;

    /**
     * A flag indicating if we auto-commit changes or use manual commits.
     */
    private boolean autoCommit;

    /**
     * The static user name to pass when establishing connections.
     */
    private String staticUserName = null;

    /**
     * The static password to pass when establishing connections.
     */
    private String staticPassword = null;

    /**
     * The key of the user name property to pass to the connect method of the driver.
     */
    private String userNamePropKey = null;

    /**
     * The key of the password property to pass to the connect method of the driver.
     */
    private String passwordPropKey = null;

    /**
     * Returns null.
     */
    protected Set getNamedSupportSubstituteSet()
    {
        // Null means this provider supplies no substitute set for name support.
        return null;
    }

    /**
     * @see com.norvono.core.spi.ServiceProvider#initialize(String)
     */
    protected void doInitialize(String provParams)
        throws ProviderInitializationException
    {
        // A null parameter string is rejected before parsing so the message names the real cause.
        if (provParams == null)
            throw new ProviderInitializationException("The specified initialization parameter cannot be null.");

        try {
            // Any failure here, including a ProviderInitializationException from the Properties
            // overload, is wrapped again with its cause.
            doInitialize(AbstractServiceProvider.parseConfiguration(provParams, true));
        } catch (Exception e) {
            throw new ProviderInitializationException("Failed to initialize.", e);
        }
    }

    /**
     * Initializes the factory with the specified initialization properties.
     * This method may throw an IllegalStateException if the initialize method
     * has already been called.
     * Among other services we will attempt to load the driver based on the supplied
     * class name.
     *
     * @param initProps The initialization properties.
     * @see #initialize(String)
     */
    public void initialize(Properties initProps)
        throws IllegalStateException, ProviderInitializationException
    {
        // Holding the monitor makes the check, the setup and the marking one step, so two threads
        // cannot both initialize.
        synchronized (monitor) {
            // A second call fails here with IllegalStateException before any field is touched.
            assertNotInitialized();
            doInitialize(initProps);
            // Only reached when setup succeeded; a failed setup leaves the provider unmarked.
            markInitialized();
        }
    }

    /**
     * Internal initialize.
     */
    protected void doInitialize(Properties initProps)
        throws ProviderInitializationException
    {
        if (initProps == null)
            throw new ProviderInitializationException("The specified initialization properties cannot be null.");

        // This provider only hands out non-transactional connections, whatever the configuration
        // says.
        setProvidesTransactional(false);
        setProvidesNonTransactional(true);

        try {
            initializeNameSupport(initProps);

            // The context loader is preferred; some threads have none, so the class's own loader
            // is the fallback.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null)
                cl = DriverConnectionProvider.class.getClassLoader();

            // Open all the driver jars if provided.
            String[] paths = PropertiesUtilities.getSequencedValues(initProps, DRIVER_JAR_KEY_BASE);
            if (paths != null && paths.length > 0) {
                // Driver jars are loaded through a loader built on the one chosen above, so the
                // driver class is searched for there as well.
                cl = CoreUtilities.getClassLoader(paths, cl);
            }

            // Load the driver class (based on what class loader is finally in use).
            driver = (Driver) Class.forName(initProps.getProperty(DRIVER_CLASS_KEY), true, cl).newInstance();

            // Set the specified properties.
            url = initProps.getProperty(URL_KEY);
            if (url == null)
                throw new ProviderInitializationException("The '"+ URL_KEY +"' initialization property is required and "+
                                                          "was not provided.");

            // The checks below rely on properties being null when no sub-properties were
            // configured.
            properties = PropertiesUtilities.getSubProperties(initProps, PROPERTIES_KEY_BASE);

            String commitMode = initProps.getProperty(COMMIT_MODE_KEY);
            // Default to manual commits.
            if (commitMode == null) {
                // No commit mode means manual commits; any value other than 'auto' or 'manual' is
                // rejected.
                autoCommit = false;
            } else if (commitMode.equals(COMMIT_AUTO)) {
                autoCommit = true;
            } else if (commitMode.equals(COMMIT_MANUAL)) {
                autoCommit = false;
            } else {
                throw new ProviderInitializationException("The specified commit mode was not valid.  commitMode=[ "+
                                                          commitMode +" ]");
            }

            // Now figure out what authentication this provider supports.
            String authType = initProps.getProperty(AUTHENTICATION_KEY);
            // Assume static authentication if nothing was specified.
            if (authType == null) {
                // No authentication type means static only, the same as 'static'.
                setProvidesStaticallyAuthenticated(true);
                setProvidesDynamicallyAuthenticated(false);
            } else if (authType.equals(AUTHENTICATION_STATIC)) {
                setProvidesStaticallyAuthenticated(true);
                setProvidesDynamicallyAuthenticated(false);
            } else if (authType.equals(AUTHENTICATION_DYNAMIC)) {
                setProvidesStaticallyAuthenticated(false);
                // localProps is created only in the 'dynamic' and 'both' branches, so the
                // user/password connect path needs one of those modes.
                setProvidesDynamicallyAuthenticated(true);
                // Since we are providing dynamic support create the thread local properties instance.
                // Each thread places its own user and password in its copy of the properties.
                localProps = new ThreadLocal();
            } else if (authType.equals(AUTHENTICATION_BOTH)) {
                setProvidesStaticallyAuthenticated(true);
                setProvidesDynamicallyAuthenticated(true);
                localProps = new ThreadLocal();
            } else {
                // Values are matched case-sensitively, so 'Static' is rejected here.
                throw new ProviderInitializationException("The specified authentication type was not valid.  "+
                                                          "authenticatio=[ "+ authType +" ]");
            }

            // Custom credential key names only make sense when explicit connect properties exist.
            String userNameKey = initProps.getProperty(USER_NAME_PROPERTY_KEY);
            String passwordKey = initProps.getProperty(PASSWORD_PROPERTY_KEY);
            // Can't specify these if we don't have the alternative properties to pass to connect with.
            if ((userNameKey != null || passwordKey != null) && properties == null)
                throw new ProviderInitializationException("Cannot specify the user-name property key and password "+
                                                          "property key when the '"+ PROPERTIES_KEY_BASE +".1' "+
                                                          "property has NOT been specified.");

            if ((userNameKey != null || passwordKey != null) &&
                AUTHENTICATION_STATIC.equals(authType)) {
                throw new ProviderInitializationException("Cannot specify the user-name property key and password "+
                                                          "property key when authentication type is set to 'static-only'");
            }

            // Assume 'user' and 'password' if they were not specified.
            userNamePropKey = (userNameKey == null) ? USER_NAME_KEY : userNameKey;
            passwordPropKey = (passwordKey == null) ? PASSWORD_KEY : passwordKey;

            // The same 'user' and 'password' names serve both as static credential values here and
            // as default key names above.
            String userName = initProps.getProperty(USER_NAME_KEY);
            String password = initProps.getProperty(PASSWORD_KEY);
            // If the user name or password were specified use them statically.  They can not be specified if we are
            // working with other mechanisms.
            if ((userName != null || password != null) &&
                properties != null)
                throw new ProviderInitializationException("Cannot specify user-name and password if the '"+
                                                          PROPERTIES_KEY_BASE +".1' property has been specified.");

            if ((userName != null || password != null) &&
                AUTHENTICATION_DYNAMIC.equals(authType)) {
                throw new ProviderInitializationException("Cannot specify the user-name and password if the "+
                                                          "authentication type is set to 'dynamic-only'");
            }
            // Both or neither: a user name without a password, or the reverse, is rejected.
            if ((userName != null && password == null) ||
                (userName == null && password != null))
                throw new ProviderInitializationException("If the one of the user name or password is specified, then"+
                                                          " both must be specified.  userName=[ "+ userName +" ], "+
                                                          "password=[ "+ ((password == null) ? password : "*******") +
                                                          " ]");

            // After the checks above, these two are either both null or both set.
            staticUserName = userName;
            staticPassword = password;

            // If properties were not set add them since we always need properties to call connect, set the user name and
            // password when we have static authentication....if not static we will manually set them at the time of the
            // connect.
            if (properties == null) {
                properties = new Properties();
                if (staticUserName != null) {
                    // staticPassword is non-null here because the pair check above guarantees both
                    // are set.
                    properties.setProperty(userNamePropKey, staticUserName);
                    properties.setProperty(passwordPropKey, staticPassword);
                }
            }
        } catch (ProviderInitializationException e) {
            // Rethrown as is so it is not wrapped a second time by the catch below.
            throw e;
        } catch (Exception e) {
            // Everything else, such as class loading or instantiation failures, is wrapped with
            // its cause.
            throw new ProviderInitializationException("Failed to initialize.", e);
        }
    }

    /**
     * Gets the specified connection.  Note that the database URL, user name, and
     * password are not used by this provider.  The URL and user name and password
     * are already known by the provider and can thus not be dynamically specified.
     *
     * @param name The specific name of the connection.
     * @param initialAutoCommitMode The initial auto-commit mode to place the connection.
     * @return The obtained connection.
     * @throws SQLException Thrown if the name lookup or the SQL access fails.
     * @throws ProviderImplementationException Thrown if the connection systems fail internally.
     */
    protected final Connection doGetConnection(ProcessedName name, Boolean initialAutoCommitMode)
        throws SQLException, ProviderImplementationException
    {
        // The name and the requested auto-commit mode are ignored; the mode comes from the
        // configured commit mode.
        return doGetConnection();
    }

    /**
     * Gets the specified connection.  Note that the database URL is not used by this
     * provider since it is already known.  The user name and password are passed to
     * the driver as properties.
     *
     * @param name The specific name of the connection.
     * @param userName The name of the user to specifically use for the connection.
     * @param password The password of the user to specifically use for the connection.
     * @param initialAutoCommitMode The initial auto-commit mode to place the connection.
     * @return The obtained connection.
     * @throws SQLException Thrown if the name lookup or the SQL access fails.
     * @throws ProviderImplementationException Thrown if the connection systems fail internally.
     */
    protected final Connection doGetConnection(ProcessedName name, String userName, String password,
                                               Boolean initialAutoCommitMode)
        throws SQLException, ProviderImplementationException
    {
        // The name and the requested auto-commit mode are ignored; only the credentials are used.
        return doGetConnection(userName, password);
    }

    /**
     * Internal method to get the connection.
     */
    protected Connection doGetConnection()
        throws SQLException, ProviderImplementationException
    {
        Connection c = null;
        Driver driver = getDriver();
        String url = getURL();
        // This is the shared instance; it must not be modified here because every thread connects
        // with it.
        Properties props = getProperties();
        getUserName();
        getPassword();

        c = driver.connect(url, props);
        if (c == null)
            throw new SQLException("The driver does not accept the configured URL.");
        // Each new connection gets the configured commit mode: false unless 'auto' was set.
        c.setAutoCommit(getAutoCommit());

        return c;
    }

    /**
     * Internal method to get the connection.
     */
    protected Connection doGetConnection(String userName, String password)
        throws SQLException, ProviderImplementationException
    {
        Connection c = null;

        Driver driver = getDriver();
        String url = getURL();
        Properties props = getProperties();
        String user = userName;
        String pass = password;

        // Put our other properties....frequently we will just set the current copy again but this is better then trying
        // to check if we need to.
        Properties localProperties = (Properties) localProps.get();
        // The copy is made only on a thread's first call; later changes to the shared properties
        // are not seen by that thread's copy.
        if (localProperties == null) {
            localProperties = new Properties();
            localProperties.putAll(props);
            localProps.set(localProperties);
        }

        // Override any existing values for the user name and password.  Only the current thread has access to the
        // thread local properties instance.
        localProperties.setProperty(getUserNamePropertyKey(), user);
        // The values stay in this thread's copy until its next call overwrites them.
        localProperties.setProperty(getPasswordPropertyKey(), pass);

        c = driver.connect(url, localProperties);
        if (c == null)
            throw new SQLException("The driver does not accept the configured URL.");
        c.setAutoCommit(getAutoCommit());

        return c;
    }

    /**
     * Returns the autoCommit flag.
     */
    protected boolean getAutoCommit()
    {
        return autoCommit;
    }

    /**
     * Returns the url.
     */
    protected String getURL()
    {
        return url;
    }

    /**
     * Convenience method to get the driver class.
     */
    protected Class getDriverClass()
    {
        // Throws NullPointerException if called before a driver has been loaded.
        return driver.getClass();
    }

    /**
     * Returns the driver.
     */
    protected Driver getDriver()
    {
        return driver;
    }

    /**
     * Gets the static user name to optionally pass along when obtaining a connection.
     */
    protected String getUserName()
    {
        return staticUserName;
    }

    /**
     * Gets the static password to optionally pass along when obtaining a connection.
     */
    protected String getPassword()
    {
        return staticPassword;
    }

    /**
     * Gets the name of the user name property to pass in when connecting.
     */
    protected String getUserNamePropertyKey()
    {
        return userNamePropKey;
    }

    /**
     * Gets the name of the password property to pass in when connecting.
     */
    protected String getPasswordPropertyKey()
    {
        return passwordPropKey;
    }

    /**
     * Gets the properties to send to the driver when connecting.
     * These are not the thread safe properties to pass to the driver connect
     * method.  These are the static/global properties and should only be placed
     * in the thread safe properties just before they are used to obtain a connection.
     */
    protected Properties getProperties()
    {
        return properties;
    }
}
