/*
 * Implements a JDBC Driver for URLs beginning with jdbc:norvono:connfactory: that hands out
 * connections obtained from ConnectionFactory. connect first merges properties parsed from the URL
 * suffix with the caller's Properties. It then validates the auth, transaction and sandbox modes
 * against the lookup maps and picks a ConnectionFactory overload from the credentials, the bound
 * user context and the modes. Its finally block returns the connection bare, records it in a
 * per-thread tracking list, or wraps it in a dynamic proxy whose ConnectionHandler can reopen it.
 * closeSandboxConnections, run on the same thread, closes everything recorded there, and a proxy
 * closed that way reopens on its next delegated call.
 */
package com.norvono.core.sql.connect;

import com.norvono.core.CoreUtilities;
import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.security.SecurityUtilities;
import com.norvono.core.security.TransientCipher;
import com.norvono.core.security.UserContext;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.util.PropertiesUtilities;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionFactoryDriver implements Driver {
    /**
     * acceptsURL matches this prefix after trimming, case-sensitively; the text after it is handed
     * to PropertiesUtilities.parseProperties.
     */
    public static final String DRIVER_URL_PREFIX = "jdbc:norvono:connfactory:";

    public static final String USER_NAME_KEY = "user";
    public static final String PASSWORD_KEY = "password";
    public static final String DATABASE_NAME_KEY = "database";

    public static final String SANDBOX_MODE_KEY = "sandbox";
    public static final String SANDBOX_MODE_NONE = "none";
    public static final String SANDBOX_MODE_TRACK = "track";
    public static final String SANDBOX_MODE_PROXY = "proxy";

    /**
     * Read by Integer.parseInt in connect and passed on only in proxy sandbox mode; leaving it out
     * (default -1) or giving zero or less turns the per-proxy statement cap off.
     */
    public static final String PROXY_STATEMENT_LIMIT_KEY = "proxyStatementLimit";

    public static final String AUTHENTICATION_MODE_KEY = "auth";
    public static final String AUTHENTICATION_MODE_AUTO = "auto";
    public static final String AUTHENTICATION_MODE_REQUIRED = "required";
    public static final String AUTHENTICATION_MODE_EXPLICIT = "explicit";
    public static final String AUTHENTICATION_MODE_IMPLICIT = "implicit";
    public static final String AUTHENTICATION_MODE_MANUAL = "manual";
    public static final String AUTHENTICATION_MODE_OVERRIDE = "override";

    public static final String TRANSACTIONAL_MODE_KEY = "transaction";
    public static final String TRANSACTIONAL_MODE_ANY = "any";
    public static final String TRANSACTIONAL_MODE_REQUIRED = "required";
    public static final String TRANSACTIONAL_MODE_NONE = "none";

    /**
     * Internal codes the mode strings map to through the lookup maps; connect branches on these
     * ints rather than on the strings.
     */
    private static final int AUTHENTICATION_AUTO = 1;
    private static final int AUTHENTICATION_REQUIRED = 2;
    private static final int AUTHENTICATION_EXPLICIT = 3;
    private static final int AUTHENTICATION_IMPLICIT = 4;
    private static final int AUTHENTICATION_MANUAL = 5;
    private static final int AUTHENTICATION_OVERRIDE = 7;

    /**
     * Read-only, insertion-ordered map from auth mode string to its Integer code; its key order is
     * the order listed in error messages and in the choices returned by getPropertyInfo.
     */
    private static final Map AUTHENTICATION_LOOKUP_MAP;

    private static final int TRANSACTION_ANY = 1;
    private static final int TRANSACTION_REQUIRED = 2;
    private static final int TRANSACTION_NONE = 3;

    /**
     * Same shape as the auth map, for transaction modes; connect defaults an absent value to any.
     */
    private static final Map TRANSACTIONAL_LOOKUP_MAP;

    private static final int SANDBOX_NONE = 1;
    private static final int SANDBOX_TRACK = 2;
    private static final int SANDBOX_PROXY = 3;

    /**
     * Same shape again, for sandbox modes; an absent value defaults to none.
     */
    private static final Map SANDBOX_LOOKUP_MAP;

    static {
        Map authModeLookupMap = null;
        Map transModeLookupMap = null;
        Map sandboxModeLookupMap = null;

        try {
            authModeLookupMap = new LinkedHashMap();
            authModeLookupMap.put(AUTHENTICATION_MODE_AUTO, new Integer(AUTHENTICATION_AUTO));
            authModeLookupMap.put(AUTHENTICATION_MODE_REQUIRED, new Integer(AUTHENTICATION_REQUIRED));
            authModeLookupMap.put(AUTHENTICATION_MODE_EXPLICIT, new Integer(AUTHENTICATION_EXPLICIT));
            authModeLookupMap.put(AUTHENTICATION_MODE_IMPLICIT, new Integer(AUTHENTICATION_IMPLICIT));
            authModeLookupMap.put(AUTHENTICATION_MODE_MANUAL, new Integer(AUTHENTICATION_MANUAL));
            authModeLookupMap.put(AUTHENTICATION_MODE_OVERRIDE, new Integer(AUTHENTICATION_OVERRIDE));

            transModeLookupMap = new LinkedHashMap();
            transModeLookupMap.put(TRANSACTIONAL_MODE_ANY, new Integer(TRANSACTION_ANY));
            transModeLookupMap.put(TRANSACTIONAL_MODE_REQUIRED, new Integer(TRANSACTION_REQUIRED));
            transModeLookupMap.put(TRANSACTIONAL_MODE_NONE, new Integer(TRANSACTION_NONE));

            sandboxModeLookupMap = new LinkedHashMap();
            sandboxModeLookupMap.put(SANDBOX_MODE_NONE, new Integer(SANDBOX_NONE));
            sandboxModeLookupMap.put(SANDBOX_MODE_TRACK, new Integer(SANDBOX_TRACK));
            sandboxModeLookupMap.put(SANDBOX_MODE_PROXY, new Integer(SANDBOX_PROXY));
        } finally {
            // Each map is wrapped read-only so the keySet views handed out in messages and by
            // getPropertyInfo cannot alter the legal values.
            AUTHENTICATION_LOOKUP_MAP = Collections.unmodifiableMap(authModeLookupMap);
            TRANSACTIONAL_LOOKUP_MAP = Collections.unmodifiableMap(transModeLookupMap);
            SANDBOX_LOOKUP_MAP = Collections.unmodifiableMap(sandboxModeLookupMap);
        }
    };

    private static final Logger LOGGER = CoreUtilities.getLogger(ConnectionFactoryDriver.class);
    /**
     * Per-thread List of what connect handed out in track or proxy mode: raw Connections for
     * track, ConnectionHandler objects for proxy. sandboxTrack creates it lazily, and only the
     * thread that opened the connections can see them.
     */
    private static final ThreadLocal TRACKING_LIST = new ThreadLocal();

    /**
     * Must run on the thread that opened the sandboxed connections. Each entry is closed and
     * removed, which leaves the thread's list empty but still set; a thread that never tracked
     * anything just logs and returns.
     */
    public static void closeSandboxConnections() {
        List connectionList = (List)TRACKING_LIST.get();

        LOGGER.fine("******** TOTAL CONNECTIONS OPENED: " +
                (connectionList == null? "<null list>": "" + connectionList.size()));

        if (connectionList == null) {
            return;
        }

        for (Iterator iter = connectionList.iterator();  iter.hasNext();) {
            Object connection = iter.next();

            // Track mode stores raw Connections and proxy mode stores handlers; a handler's close
            // releases the underlying connection without marking the proxy closed, so that proxy
            // can reopen later.
            if (connection instanceof Connection) {
                SQLUtilities.close((Connection)connection);
            } else {
                ((ConnectionHandler)connection).close();
            }

            // Removing through the iterator empties the list as it goes; a proxy that reopens
            // afterwards re-registers its handler through sandboxTrack.
            iter.remove();
        }
    }

    public ConnectionFactoryDriver() {
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // Null yields false instead of an exception, so connect and getPropertyInfo can use this
        // as their first check.
        if (url == null) {
            return false;
        }

        // Trimming lets leading or trailing whitespace through, but the prefix comparison is
        // case-sensitive.
        return (url.trim()).startsWith(DRIVER_URL_PREFIX);
    }

    @Override
    public Connection connect(String url, Properties props) throws SQLException {
        // Following the JDBC Driver contract, a URL meant for another driver gets null rather than
        // an exception so DriverManager can try the next driver.
        if (!acceptsURL(url)) {
            LOGGER.fine("Attempt to connect with unsupported URL.");
            return null;
        }

        url = url.trim();

        Map properties = null;
        String urlProps = null;

        // A bare prefix carries no URL properties; otherwise the text after the prefix is parsed
        // into a Map.
        if (url.length() > DRIVER_URL_PREFIX.length()) {
            properties = PropertiesUtilities.parseProperties(url.substring(DRIVER_URL_PREFIX.length()), true);
        }

        // Caller Properties win, because putAll overwrites URL values under the same key. When the
        // URL had no properties, the caller's Properties object itself becomes the map.
        if (props != null) {
            if (properties == null) {
                properties = props;
            } else {
                properties.putAll(props);
            }
        }

        // With neither source, every lookup below returns null, so each mode takes its default and
        // the database check then fails.
        if (properties == null) {
            properties = Collections.EMPTY_MAP;
        }

        // Values are cast to String, so a non-String value put into the Properties fails here with
        // ClassCastException.
        String userName = (String)properties.get(USER_NAME_KEY);
        String password = (String)properties.get(PASSWORD_KEY);
        String database = (String)properties.get(DATABASE_NAME_KEY);

        String authMode = (String)properties.get(AUTHENTICATION_MODE_KEY);
        String transMode = (String)properties.get(TRANSACTIONAL_MODE_KEY);
        String sandboxMode = (String)properties.get(SANDBOX_MODE_KEY);
        String proxyStatementLimit = (String)properties.get(PROXY_STATEMENT_LIMIT_KEY);

        if (authMode == null) {
            authMode = AUTHENTICATION_MODE_AUTO;
        }

        // Lookup is exact and case-sensitive; any value not among the keys is rejected, and the
        // message lists the legal keys.
        Integer authModeObj = (Integer)AUTHENTICATION_LOOKUP_MAP.get(authMode);

        if (authModeObj == null) {
            throw new SQLException("Illegal value for the \"" +
                    AUTHENTICATION_MODE_KEY + "\" property.  value=[ " +
                    authMode + " ], legalValues=[ " + AUTHENTICATION_LOOKUP_MAP.keySet() + " ]");
        }

        int authModeInt = authModeObj.intValue();

        // -1 means no statement cap; an absent or empty property keeps it.
        int statementLimit = -1;

        if ((proxyStatementLimit != null) &&
                (proxyStatementLimit.length() > 0)) {
            try {
                // Non-numeric text such as "ten" raises SQLException; zero or a negative number
                // parses but leaves the cap off.
                statementLimit = Integer.parseInt(proxyStatementLimit);
            } catch (Exception e) {
                throw new SQLException("Bad proxy SQL statement limit.  statementLimit=[ " +
                                       proxyStatementLimit + " ]");
            }
        }

        // Implicit and override modes drop any supplied credentials before the both-or-neither
        // check, so giving only one of them is not an error in those modes and the factory never
        // receives them.
        if ((authModeInt == AUTHENTICATION_IMPLICIT) ||
            (authModeInt == AUTHENTICATION_OVERRIDE)) {
            LOGGER.fine("Ignoring specified user name and password since our authentication mode is " +
                        authMode);

            userName = null;
            password = null;
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("Connecting with properties: userName=[ " + userName +
                        " ], password=[ " + (password == null? "null": "not-null") +
                        " ], database=[ " + database + " ], authMode=[ " + authMode +
                        " ], transMode=[ " + transMode + " ], sandboxMode=[ " +
                        sandboxMode + " ]");
        }

        // Checked after the auth mode, so an unknown auth value is reported before a missing
        // database.
        if (database == null) {
            throw new SQLException("The \"" + DATABASE_NAME_KEY +
                                   "\" property is required.");
        }

        // Passes when both are given or both are null (the reference comparison is true for two
        // nulls); exactly one present is rejected.
        if (((userName != null) && (password != null)) ||
            (userName == password)) {
            ;
        } else {
            throw new SQLException("If either the \"" + USER_NAME_KEY +
                                   "\" property or the \"" +
                                   PASSWORD_KEY +
                                   "\" property are specified then both must be specified.  " +
                    USER_NAME_KEY + "=[ " +
                    ((userName == null)? "not specified": "specified") +
                    " ], " + PASSWORD_KEY + "=[ " +
                    ((password == null)? "not specified": "specified") + " ]");
        }

        // Absent transaction and sandbox modes default to any and none, which gives a plain,
        // untracked connection from the unflagged factory overloads.
        if (transMode == null) {
            transMode = TRANSACTIONAL_MODE_ANY;
        }

        Integer transModeObj = (Integer)TRANSACTIONAL_LOOKUP_MAP.get(transMode);

        if (transModeObj == null) {
            throw new SQLException("Illegal value for the \"" +
                    TRANSACTIONAL_MODE_KEY + "\" property.  value=[ " +
                    transMode + " ], legalValues=[ " + TRANSACTIONAL_LOOKUP_MAP.keySet() + " ]");
        }

        int transModeInt = transModeObj.intValue();

        if (sandboxMode == null) {
            sandboxMode = SANDBOX_MODE_NONE;
        }

        Integer sandboxModeObj = (Integer)SANDBOX_LOOKUP_MAP.get(sandboxMode);

        if (sandboxModeObj == null) {
            throw new SQLException("Illegal value for the \"" +
                    SANDBOX_MODE_KEY + "\" property.  value=[ " +
                    sandboxMode + " ], legalValues=[ " + SANDBOX_LOOKUP_MAP.keySet() + " ]");
        }

        int sandboxModeInt = sandboxModeObj.intValue();

        UserContext currentUserContext = SecurityUtilities.CURRENT_USER_CONTEXT;

        // Whether this ThreadLocal is bound on the calling thread decides if the user-context
        // branches below can be taken.
        boolean currentUserContextBound =
            ReflectionUtilities.isThreadLocalBound(currentUserContext);

        Connection result = null;

        // Both branches decide authentication in the same order. Credentials are used when
        // present, which cannot happen in implicit or override mode. Manual without credentials
        // fails even if a context is bound. A bound context is used unless the mode is explicit.
        // Required and override then fail, and anything else connects unauthenticated. Example:
        // explicit with no user and a bound context falls through to the unauthenticated call,
        // while override with no bound context throws.
        try {
            // Transaction mode any uses the factory overloads without a transactional flag;
            // required and none reach the flagged overloads further down.
            if (transModeInt == TRANSACTION_ANY) {
                if ((userName != null) &&
                    (authModeInt != AUTHENTICATION_IMPLICIT) &&
                    (authModeInt != AUTHENTICATION_OVERRIDE)) {
                    LOGGER.finest("Getting connection with explicit user name and password.");

                    result = ConnectionFactory.getConnection(database, userName, password);
                } else if (authModeInt == AUTHENTICATION_MANUAL) {
                    throw new SQLException("Caller failed to provide user name and password for \"" +
                                           AUTHENTICATION_MODE_KEY +
                                           "\" set to \"" +
                                           AUTHENTICATION_MODE_MANUAL +
                                           "\"");
                } else if (currentUserContextBound &&
                           (authModeInt != AUTHENTICATION_EXPLICIT)) {
                    LOGGER.finest("Getting connection using current user context.");

                    result = ConnectionFactory.getConnection(database, currentUserContext);
                } else if ((authModeInt == AUTHENTICATION_REQUIRED) ||
                           (authModeInt == AUTHENTICATION_OVERRIDE)) {
                    throw new SQLException("Caller failed to provide user name and password or bind the " +
                            "bind the current user context for \"" +
                            AUTHENTICATION_MODE_KEY + "\" set to \"" +
                            AUTHENTICATION_MODE_REQUIRED + "\"");
                } else {
                    LOGGER.finest("Getting connection without authentication.");

                    result = ConnectionFactory.getConnection(database);
                }

                return result;
            }

            // Required maps to true and none to false.
            boolean transactional = (transModeInt == TRANSACTION_REQUIRED);

            if ((userName != null) &&
                (authModeInt != AUTHENTICATION_IMPLICIT) &&
                (authModeInt != AUTHENTICATION_OVERRIDE)) {
                LOGGER.finest("Getting connection with explicit user name and password.  transactional=[ " +
                        transactional + " ]");

                result = ConnectionFactory.getConnection(
                    database, userName, password, transactional);
            } else if (authModeInt == AUTHENTICATION_MANUAL) {
                throw new SQLException("Caller failed to provide user name and password for \"" +
                                       AUTHENTICATION_MODE_KEY +
                                       "\" set to \"" +
                                       AUTHENTICATION_MODE_MANUAL +
                                       "\"");
            } else if (currentUserContextBound &&
                       (authModeInt != AUTHENTICATION_EXPLICIT)) {
                LOGGER.finest("Getting connection using current user context.  transactional=[ " +
                        transactional + " ]");

                result = ConnectionFactory.getConnection(
                    database, currentUserContext, transactional);
            } else if ((authModeInt == AUTHENTICATION_REQUIRED) ||
                       (authModeInt == AUTHENTICATION_OVERRIDE)) {
                throw new SQLException("Caller failed to provide user name and password or bind the " +
                        "bind the current user context for \"" +
                        AUTHENTICATION_MODE_KEY + "\" set to \"" +
                        AUTHENTICATION_MODE_REQUIRED + "\"");
            } else {
                LOGGER.finest("Getting connection without authentication.  transactional=[ " +
                        transactional + " ]");

                result = ConnectionFactory.getConnection(database, transactional);
            }

            return result;
        } finally {
            // Runs on normal and exceptional exits alike. When a connection was obtained, the
            // return below replaces the try block's return value with the sandboxed form. When
            // none was obtained because an exception came first, nothing happens here and the
            // exception propagates.
            if (result != null) {
                Connection sandboxed = null;
                String encPassword = null;

                switch (sandboxModeInt) {
                    case SANDBOX_NONE:
                        LOGGER.fine("Returning connection with no sandbox.");

                        sandboxed = result;

                        break;

                    case SANDBOX_TRACK:
                        LOGGER.fine("Tracking connection in sandbox.");

                        sandboxed = result;
                        sandboxTrack(sandboxed);

                        break;

                    case SANDBOX_PROXY:
                        LOGGER.fine("Proxying connection in sandbox.");

                        // Settings the handler needs to reopen through connect later. Sandbox is
                        // forced to none so a reopened connection comes back unwrapped and
                        // untracked; user name and password travel separately.
                        Properties driverProps = new Properties();

                        driverProps.put(DATABASE_NAME_KEY, database);
                        driverProps.put(AUTHENTICATION_MODE_KEY, authMode);
                        driverProps.put(TRANSACTIONAL_MODE_KEY, transMode);
                        driverProps.put(SANDBOX_MODE_KEY, SANDBOX_MODE_NONE);

                        // The handler receives the password only in the form returned by
                        // encryptText64, and the temporary char array goes to eraseText even if
                        // that call throws.
                        if (password != null) {
                            char[] pwArray = password.toCharArray();

                            try {
                                encPassword = TransientCipher.encryptText64(pwArray);
                            } finally {
                                TransientCipher.eraseText(pwArray);
                            }
                        }

                        sandboxed = sandboxProxy(result, userName, encPassword, driverProps,
                                                 statementLimit);

                        break;

                    default:
                        throw new IllegalStateException(
                            "Cannot handle sandbox mode.  mode=[ " + sandboxMode + " ]");
                }

                // None returns the connection as is; track returns it as is after recording it for
                // closeSandboxConnections; proxy returns the wrapper.
                return sandboxed;
            }
        }
    }

    /**
     * Appends to the calling thread's list, creating and installing the list on first use;
     * duplicates are not checked.
     */
    private static void sandboxTrack(Object connection) {
        List connectionList = (List)TRACKING_LIST.get();

        if (connectionList == null) {
            connectionList = new LinkedList();
            TRACKING_LIST.set(connectionList);
        }

        connectionList.add(connection);
    }

    /**
     * Wraps the raw connection in a JDK dynamic proxy, and every call on it goes through a new
     * ConnectionHandler. The handler, not the proxy or the raw connection, is what gets tracked.
     */
    private Connection sandboxProxy(
            Connection rawConnection, String userName, String encPassword,
            Properties driverProps, int statementLimit) {
        ConnectionHandler connectionHandler = new ConnectionHandler(
            rawConnection, userName, encPassword, driverProps, statementLimit);

        // Uses the thread's context class loader, or this driver's own loader when the thread has
        // none.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        if (classLoader == null) {
            classLoader = getClass().getClassLoader();
        }

        // The proxy implements every interface in this set; Proxy.newProxyInstance requires each
        // one to be visible from classLoader.
        Set interfaceList = ReflectionUtilities.getAllPublicInterfaces(
            rawConnection.getClass());

        Object result = Proxy.newProxyInstance(
            classLoader, (Class[])interfaceList.toArray(new Class[interfaceList.size()]),
            connectionHandler);

        sandboxTrack(connectionHandler);

        return (Connection)result;
    }

    @Override
    public int getMajorVersion() {
        return(1);
    }

    @Override
    public int getMinorVersion() {
        return(1);
    }

    /**
     * Merges URL and caller properties exactly as connect does, then reports six entries in fixed
     * order: user, password, database (the only one marked required), auth, transaction and
     * sandbox. Mode values default as in connect, an unknown one raises SQLException, and each
     * mode entry's choices lists the legal keys in lookup-map order.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(
            String url, Properties propertiesObj) throws SQLException {
        if (!acceptsURL(url)) {
            throw new SQLException("Illegal URL for this driver.  url=[ " + url + " ]");
        }

        url = url.trim();

        Map properties = null;
        String urlProps = null;

        if (url.length() > DRIVER_URL_PREFIX.length()) {
            properties = PropertiesUtilities.parseProperties(
                url.substring(DRIVER_URL_PREFIX.length()), true);
        }

        if (propertiesObj != null) {
            if (properties == null) {
                properties = propertiesObj;
            } else {
                properties.putAll(propertiesObj);
            }
        }

        if (properties == null) {
            properties = Collections.EMPTY_MAP;
        }

        DriverPropertyInfo[] propInfoList = new DriverPropertyInfo[6];

        propInfoList[0] = new DriverPropertyInfo(
            USER_NAME_KEY, (String)properties.get(USER_NAME_KEY));

        propInfoList[0].required = false;

        propInfoList[1] = new DriverPropertyInfo(
            PASSWORD_KEY, (String)properties.get(PASSWORD_KEY));

        propInfoList[1].required = false;

        propInfoList[2] = new DriverPropertyInfo(
            DATABASE_NAME_KEY, (String)properties.get(DATABASE_NAME_KEY));

        propInfoList[2].required = true;

        Set authLegalValues = AUTHENTICATION_LOOKUP_MAP.keySet();
        String authMode = (String)properties.get(AUTHENTICATION_MODE_KEY);

        if (authMode == null) {
            authMode = AUTHENTICATION_MODE_AUTO;
        }

        if (!authLegalValues.contains(authMode)) {
            throw new SQLException("Illegal value for the \"" + AUTHENTICATION_MODE_KEY +
                                   "\" property.  value=[ " + authMode +
                                   " ], legalValues=[ " + authLegalValues + " ]");
        }

        propInfoList[3] = new DriverPropertyInfo(AUTHENTICATION_MODE_KEY, authMode);

        propInfoList[3].required = false;
        propInfoList[3].choices = new String[authLegalValues.size()];
        // toArray fills the pre-sized array and returns it, so the reassignment keeps the same
        // array.
        propInfoList[3].choices = (String[])authLegalValues.toArray(propInfoList[3].choices);

        Set transLegalValues = TRANSACTIONAL_LOOKUP_MAP.keySet();
        String transMode = (String)properties.get(TRANSACTIONAL_MODE_KEY);

        if (transMode == null) {
            transMode = TRANSACTIONAL_MODE_ANY;
        }

        if (!transLegalValues.contains(transMode)) {
            throw new SQLException("Illegal value for the \"" + TRANSACTIONAL_MODE_KEY +
                                   "\" property.  value=[ " + transMode +
                                   " ], legalValues=[ " + transLegalValues + " ]");
        }

        propInfoList[4] = new DriverPropertyInfo(TRANSACTIONAL_MODE_KEY, transMode);

        propInfoList[4].required = false;
        propInfoList[4].choices = new String[transLegalValues.size()];
        propInfoList[4].choices = (String[])transLegalValues.toArray(
            propInfoList[4].choices);

        Set sndbLegalValues = SANDBOX_LOOKUP_MAP.keySet();
        String sndbMode = (String)properties.get(SANDBOX_MODE_KEY);

        if (sndbMode == null) {
            sndbMode = SANDBOX_MODE_NONE;
        }

        if (!sndbLegalValues.contains(sndbMode)) {
            throw new SQLException("Illegal value for the \"" + SANDBOX_MODE_KEY +
                                   "\" property.  value=[ " + sndbMode +
                                   " ], legalValues=[ " + sndbLegalValues + " ]");
        }

        propInfoList[5] = new DriverPropertyInfo(SANDBOX_MODE_KEY, sndbMode);

        propInfoList[5].required = false;
        propInfoList[5].choices = new String[sndbLegalValues.size()];
        propInfoList[5].choices = (String[])sndbLegalValues.toArray(propInfoList[5].choices);

        return propInfoList;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() {
        return LOGGER;
    }

    /**
     * Invocation handler behind each proxy connection. It holds the raw connection until it is
     * closed, plus the credentials and driverProps needed to reopen it. It also keeps an
     * explicitClose flag and, when statementLimit is positive, a FIFO list of Statements created
     * through the proxy. As an inner class it calls the enclosing driver's connect when reopening.
     */
    private class ConnectionHandler implements InvocationHandler {
        private Connection rawConnection;
        private String userName;
        private String encPassword;
        private Properties driverProps;
        /**
         * Set only by a close call made through the proxy. Once it is true, isClosed returns true,
         * close and equals/hashCode still work, and every other call throws.
         */
        private boolean explicitClose;
        private List statementList;
        private int statementLimit;

        public ConnectionHandler(
                Connection rawConnection, String userName,
                String encPassword, Properties driverProps,
                int statementLimit) {
            this.rawConnection = rawConnection;
            this.userName = userName;
            this.encPassword = encPassword;
            this.driverProps = driverProps;

            this.explicitClose = false;

            this.statementLimit = statementLimit;
            // No list is kept when the limit is zero or negative, which switches the cap off.
            this.statementList = (statementLimit > 0)? new LinkedList(): null;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
            // The proxy is equal only to itself, as the raw connection may change on reopening.
            if (method.getName().equals("equals") && (args != null) && (args.length == 1)) {
                return Boolean.valueOf(proxy == args[0]);
            }
            // Proxy passes null args for no-argument methods, so this matches only hashCode().
            if (method.getName().equals("hashCode") && (args == null)) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }

            // Any method named close, whatever its arguments, closes the raw connection and marks
            // the proxy closed for good; a second close only logs that it is already closed.
            if (method.getName().equals("close")) {
                LOGGER.fine("***** EXPLICIT CLOSE REQUESTED ****");
                close();

                explicitClose = true;

                return null;
            }

            if (explicitClose) {
                if (method.getName().equals("isClosed")) {
                    return Boolean.TRUE;
                }

                throw new SQLException("The Connection has already been closed.");
            }

            // A null raw connection here means the handler's close() was called directly, as
            // closeSandboxConnections does, so the connection is reopened transparently. Example:
            // a tracked proxy gets createStatement after closeSandboxConnections. connect is
            // called with the bare prefix and the stored driverProps, and the handler goes back on
            // the current thread's list.
            if (rawConnection == null) {
                try {
                    LOGGER.fine("***** REOPENING CONNECTION ****");

                    String url = DRIVER_URL_PREFIX;
                    Properties driverProps = this.driverProps;

                    // Credentials are added only to a copy, so the stored driverProps never holds
                    // the password; the char array from decryptText64 is erased once the String is
                    // built.
                    if (userName != null) {
                        char[] pwArray = TransientCipher.decryptText64(encPassword);
                        String password = new String(pwArray);

                        TransientCipher.eraseText(pwArray);

                        driverProps = new Properties();

                        driverProps.putAll(this.driverProps);

                        driverProps.put(USER_NAME_KEY, userName);
                        driverProps.put(PASSWORD_KEY, password);
                    }

                    // Sandbox none in the props means connect returns an unwrapped connection and
                    // does not track it; sandboxTrack(this) puts the handler back on the list that
                    // closeSandboxConnections cleared.
                    rawConnection = connect(url, driverProps);
                    sandboxTrack(this);
                } catch (SQLException sqle) {
                    // SQLExceptions pass through unchanged; anything else, including a failure in
                    // the cipher call, becomes an SQLException carrying only its toString.
                    throw sqle;
                } catch (Exception e) {
                    throw new SQLException(e.toString());
                }
            }

            LOGGER.finer("****** DELEGATING METHOD CALL: " + method);

            Object result;

            // Unwrapping InvocationTargetException makes the caller see the raw connection's own
            // exception, such as an SQLException, instead of a reflection wrapper.
            try {
                result = method.invoke(rawConnection, args);
            } catch (InvocationTargetException ite) {
                throw ite.getTargetException();
            }

            // Every returned Statement, prepared and callable ones included, is counted. Example
            // with limit 2: after two createStatement calls the list is full, so a third closes
            // and drops the oldest before adding the new one, which leaves two open.
            if ((statementList != null) &&
                (result instanceof Statement)) {
                if (statementList.size() >= statementLimit) {
                    LOGGER.finer("****** STATEMENT LIMIT EXCEEDED: " + statementList.size());

                    SQLUtilities.close((Statement)statementList.get(0));
                    statementList.remove(0);
                }

                statementList.add(result);
            }

            return result;
        }

        /**
         * Releases the raw connection and nulls it, which is the signal invoke uses to reopen;
         * calling it again only logs. It does not set explicitClose, which only a close through
         * the proxy does.
         */
        public void close() {
            if (rawConnection == null) {
                LOGGER.fine("****** ALREADY CLOSED *****");
            } else {
                LOGGER.fine("***** CLOSING CONNECTION ****");
                SQLUtilities.close(rawConnection);
                rawConnection = null;
            }
        }
    }
}
