package com.norvono.core.sql.connect;

import com.norvono.core.CoreUtilities;
import com.norvono.core.security.SecurityUtilities;
import com.norvono.core.security.UserContext;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * The connector keeps only a database name and a transactional flag; connections come from a
 * ConnectionSource that is set once, then reused for every getConnection call.
 */
@SuppressWarnings({ "ClassWithoutLogger" })
public abstract class AbstractConnector implements    Connector,
                                                     ConnectionSemantics.Constants,
                                                     Serializable {


    /// CLASS VARIABLES

    private static final Class CLASS = AbstractConnector.class;
    private static final Logger LOGGER =
      CoreUtilities.getLogger(AbstractConnector.CLASS);


    /// INSTANCE VARIABLES

    /* The name of the database to which this connector connects. */
    private String databaseName;
    /* Indicates whether or not this connector's connections should be
     * transactional; a null value indicates to use the default setting. */
    private Boolean transactional;
    /* The connection source from which this connector obtains connections. */
    private ConnectionSource connSource;


    /// CONSTRUCTORS

    /**
     * Creates a new instance of this class for the specified
     * database and transactional indicator, initializing the
     * underlying connection source.
     *
     * @param   databaseName    the name of the database to which this
     *   connector connects.
     * @param   transactional   a <code>Boolean</code> indicating whether or
     *   not this connector's connections should be transactional, or a
     *   <code>null</code> value to use the default transactional setting.
     *
     * @throws  NullPointerException
     *   if the specified <code>databaseName</code> is <code>null</code>.
     */
    protected AbstractConnector(final String  databaseName,
                            final Boolean transactional)
      throws NullPointerException {
        // Delegates with init set to true, so the default factory source is looked up during
        // construction.
        this(databaseName, transactional, true);
    }
    
    /**
     * Creates a new instance of this class for the specified
     * database and transactional indicator.
     *
     * @param   databaseName    the name of the database to which this
     *   connector connects.
     * @param   transactional   a <code>Boolean</code> indicating whether or
     *   not this connector's connections should be transactional, or a
     *   <code>null</code> value to use the default transactional setting.
     * @param   init   whether {@link #initializeSource()} is called from
     *   this constructor.
     *
     * @throws  NullPointerException
     *   if the specified <code>databaseName</code> is <code>null</code>.
     */
    protected AbstractConnector(final String  databaseName,
                            final Boolean transactional,
			    final boolean init)
      throws NullPointerException {

        final LogUtilities utilities = LogUtilities.entering
          (AbstractConnector.LOGGER, CLASS, "AbstractConnector(...)");

        try {

            // The name is checked before anything is assigned, so a rejected name leaves no partly
            // built connector.
            if (databaseName == null) {
                throw new NullPointerException
                  ("The specified database name cannot be null.");
            }
            this.databaseName = databaseName;
            this.transactional = transactional;
            this.connSource = null;

            if (this.transactional != null) {
                utilities.checkpoint(LOGGER);
                // This rewrites the flag as one of the two shared Boolean constants, whatever
                // instance the caller passed. Equal flags are then also the same object.
                this.transactional = this.transactional.booleanValue()
                  ? Boolean.TRUE : Boolean.FALSE;
            }
            // With init false, the source stays null until a subclass calls initializeSource
            // itself. This lets a subclass set up its own state first.
            if (init) {
            	utilities.checkpoint(LOGGER);
	    	initializeSource();   // protected, so subclasses may override it
	    }
        } finally {
            utilities.exiting(AbstractConnector.LOGGER, CLASS,
             "AbstractConnector(...)");
        }
    }
    
    /**
     *  <p>Initializes the connection source, unless one is already set.
     *  Subclasses may override this method to obtain their own connection
     *  source; such a subclass constructor can call
     *  {@code super (name, tran, false);} and then its own
     *  {@code initializeSource()}.</p>
     */
    protected void initializeSource () {
        final LogUtilities utilities = LogUtilities.entering
          (AbstractConnector.LOGGER, CLASS, "initializeSource()");

        try {
            // Only the first call sets the source. Later calls, including an override calling
            // super, keep the source already assigned.
            if (this.connSource != null) return;
            this.connSource = ConnectionFactory. // default implementation
                  getConnectionSource(this.getDatabaseName());
        } catch (final SQLException sqlX) {
            // The SQLException is wrapped because the constructors declare only
            // NullPointerException. A lookup failure therefore aborts construction with an
            // unchecked exception.
            throw new RuntimeException(sqlX);
        } finally {
            utilities.exiting(AbstractConnector.LOGGER, CLASS,
             "initializeSource()");
        }
    }
    /**
     *  <p>Returns the connection source from which this connector
     *  obtains connections.</p>
     */
    protected ConnectionSource getConnectionSource () {
    	final LogUtilities utilities = LogUtilities.entering
          (AbstractConnector.LOGGER, CLASS, "getConnectionSource()");

        try {
            return this.connSource;
        } finally {
            utilities.exiting(AbstractConnector.LOGGER, CLASS,
             "getConnectionSource()");
        }
    }


    /// IMPLEMENTING Connector

    /*
     * @see com.norvono.core.sql.connect.Connector#getConnection()
     */
    public Connection getConnection()
      throws SQLException {

        final LogUtilities utilities = LogUtilities.entering
          (AbstractConnector.LOGGER, CLASS, "getConnection()");


        try {

            /* Obtain the current user context for which the connection
             * is acquired. */
            Connection result = null;
            // The current user context is passed to the source, which decides the credentials.
            final UserContext userCtx =
              SecurityUtilities.getCurrentUserContext();

            /* Determine whether or not a transactional connection should be
             * acquired; if no transactional indicator is set on this
             * instance, the default of the connection source applies. */
            final Boolean transactional = isTransactional();
            // This requires a source to have been set, either by the constructor or by an
            // initializeSource call.
            final ConnectionSource connectionSource = getConnectionSource();

            // A null flag leaves the transactional choice to the source's default. Otherwise the
            // stored value is forced on the connection.
            if (transactional == null) {

                result = connectionSource.getConnection(userCtx);

            } else {

                result = connectionSource.getConnection
                  (userCtx, transactional.booleanValue());
            }
            return result;
        } finally {
            utilities.exiting(AbstractConnector.LOGGER, CLASS,
             "getConnection()");
        }
    }


    /// METHODS

    /**
     * Returns the name of the database to which this connector connects.
     *
     * @return   the name of the database to which this connector connects.
     */
    protected String getDatabaseName() {

        final LogUtilities utilities = LogUtilities.entering
          (AbstractConnector.LOGGER, CLASS, "getDatabaseName()");

        try {

            return this.databaseName;

        } finally {

            utilities.exiting(AbstractConnector.LOGGER, CLASS,
             "getDatabaseName()");
        }
    }

    /**
     * Indicates whether or not connections produced by this connector
     * are transactional.
     *
     * @return  a <code>Boolean</code> value indicating whether or
     *   not this connector's connections are transactional, or a
     *   <code>null</code> value if acquired connections use the
     *   default transactional setting of the underlying
     *   {@link ConnectionSource}.
     */
    protected Boolean isTransactional() {

        final LogUtilities utilities = LogUtilities.entering
          (AbstractConnector.LOGGER, CLASS, "isTransactional()");

        try {

            return this.transactional;

        } finally {

            utilities.exiting(AbstractConnector.LOGGER, CLASS,
             "isTransactional()");
        }
    }


    /// OVERRIDDEN METHODS

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object obj) {

        final LogUtilities utilities = LogUtilities.entering
          (AbstractConnector.LOGGER, CLASS, "equals(Object)");

        try {

            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // Classes must match exactly, so two different subclasses with the same name and flag
            // are never equal.
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            final AbstractConnector other = (AbstractConnector) obj;
            String value = this.getDatabaseName();
            String otherValue = other.getDatabaseName();

            // The constructor rejects a null name, but the null-tolerant comparison keeps equals
            // usable by subclasses that override the getters.
            if (value == null ? otherValue != null : !value.equals(otherValue)) {
                return false;
            }
            final Boolean tx   = this.isTransactional();
            final Boolean otTx = other.isTransactional();

            // A null flag equals only another null flag, not TRUE or FALSE.
            if (tx == null ? otTx != null : !tx.equals(otTx)) {
                return false;
            }
            return true;
        } finally {
            utilities.exiting(AbstractConnector.LOGGER, CLASS,
             "equals(Object)");
        }
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {

        final LogUtilities utilities = LogUtilities.entering
          (AbstractConnector.LOGGER, CLASS, "hashCode()");

        try {

            int hash = 0;

            // The class name is mixed in to match equals, which also requires the same class.
            hash ^= this.getClass().getName().hashCode();

            String value = this.getDatabaseName();

            if (value != null) {
                hash ^= value.hashCode();
            }
            final Boolean tx = this.isTransactional();

            if (tx != null) {
                // Boolean hashes are 1231 for true and 1237 for false. A null flag adds nothing,
                // so a null flag and an absent name leave only the class-name hash.
                hash ^= tx.hashCode();
            }
            return hash;

        } finally {

            utilities.exiting(AbstractConnector.LOGGER, CLASS, "hashCode()");
        }
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // This method does no entry or exit logging. A null flag prints as "null".
        final StringBuffer result = new StringBuffer();

        result.append("class=[ ");
        result.append(this.getClass().getName());
        result.append(" ], databaseName=[ ");
        result.append(this.getDatabaseName());
        result.append(" ], transactional=[ ");
        result.append(this.isTransactional());
        result.append(" ]");

        return result.toString();
    }
}
