package com.norvono.core.sql.connect;

import com.norvono.core.naming.NamingContextFactory;
import com.norvono.core.naming.NamingUtilities;
import com.norvono.core.security.SecurityUtilities;
import com.norvono.core.security.TransientCipher;
import com.norvono.core.security.auth.LoginCredentials;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A DataSource that looks up its backing DataSource through JNDI on each call. For the no-argument
 * getConnection, it supplies the current user's credentials from the configured security domain.
 */
public class AuthenticatedDataSourceProxy
  implements DataSource, Serializable {


    /// INSTANCE VARIABLES

    /* The key indicating which JNDI context to use for data source resolution;
     * the default context is used if this value is set to <code>null</code>. */
    private String jndiContextKey;
    /* The JNDI name of the wrapped data source. */
    private String jndiName;
    /* An anon JNDI name of the wrapped data source. */
    private String anonJNDIName;
    /* The Java Security domain used to search for credentials to use in obtaining
     * database connections. */
    private String domainName;


    /// CONSTRUCTORS

    /**
     * Creates a new instance of this class initialized with the specified
     * JNDI name and security domain name.  The same JNDI name is used for
     * anonymous connections.
     *
     * @param jndiName   the JNDI name of the wrapped <code>DataSource</code>.
     *
     * @param domainName   the name of the Java Security domain, which is
     *   searched for appropriate credentials under which a connection will be
     *   established.
     *
     * @throws NullPointerException
     *   if either <code>jndiName</code> or <code>domainName</code>
     *   is <code>null</code>.
     */
    public AuthenticatedDataSourceProxy(final String jndiName,
                                        final String domainName)
      throws NullPointerException {

        // A null context key makes lookups use a new InitialContext.
        this(null, jndiName, domainName);
    }

    /**
     * Creates a new instance of this class initialized with the specified
     * JNDI context key, JNDI path, and Java Security domain name.  The same
     * JNDI path is used for anonymous connections.
     *
     * @param jndiContextKey   the key indicating which JNDI context to use for
     *   data source resolution; the default context is used if this value is
     *   <code>null</code>.
     *
     * @param jndiName   the JNDI name of the wrapped <code>DataSource</code>.
     *
     * @param domainName   the name of the Java Security domain, which is
     *   searched for appropriate credentials under which a connection will be
     *   established.
     *
     * @throws NullPointerException
     *   if either <code>jndiName</code> or <code>domainName</code>
     *   is <code>null</code>.
     */
    public AuthenticatedDataSourceProxy(final String jndiContextKey,
                                        final String jndiName,
                                        final String domainName)
      throws NullPointerException {

        // Passing jndiName twice makes anonymous and credentialed connections come from the same
        // JNDI entry.
        this(jndiContextKey, jndiName, jndiName, domainName);
    }

    /**
     * Creates a new instance of this class initialized with the specified
     * JNDI context key, JNDI path, and Java Security domain name.
     *
     * @param jndiContextKey   the key indicating which JNDI context to use for
     *   data source resolution; the default context is used if this value is
     *   <code>null</code>.
     *
     * @param jndiName   the JNDI name of the wrapped <code>DataSource</code>.
     *
     * @param anonJNDIName   the JNDI name of the wrapped <code>DataSource</code>
     *   used to obtain anonymous connections.
     *
     * @param domainName   the name of the Java Security domain, which is
     *   searched for appropriate credentials under which a connection will be
     *   established.
     *
     * @throws NullPointerException
     *   if <code>jndiName</code>, <code>anonJNDIName</code> or
     *   <code>domainName</code> is <code>null</code>.
     */
    public AuthenticatedDataSourceProxy(final String jndiContextKey,
                                        final String jndiName,
                                        final String anonJNDIName,
                                        final String domainName)
      throws NullPointerException {

        super();

        // All three names are checked together. The message lists each value, so it shows which
        // one was null.
        if (jndiName == null || domainName == null || anonJNDIName == null) {
            throw new NullPointerException
              ("The specified JNDI names and security domain cannot be null.  "
                  + "jndiName=[ " + jndiName + " ], anonJNDIName=[ " + anonJNDIName
                  + " ], securityDomain=[ " + domainName + " ]");

        }
        this.jndiContextKey = jndiContextKey;
        this.jndiName = jndiName;
        this.anonJNDIName = anonJNDIName;
        this.domainName = domainName;
    }


    /// METHODS

    /**
     * Returns the <code>javax.naming.Context</code> indicated by the
     * JNDI context key if one was specified, and otherwise returns the
     * default context.
     *
     * @return the <code>javax.naming.Context</code> indicated by the
     *   JNDI context key if one was specified, and otherwise returns the
     *   default context.
     *
     * @throws NamingException
     *   if an error occurs obtaining the applicable <code>Context</code>
     *   for the specified JNDI context key.
     */
    protected Context getJNDIContext()
      throws NamingException {

        /* Determine which JNDI context to use for resolution and obtain the
         * appropriate context: if a context key was specified, acquire the
         * identified Context; otherwise return the default JNDI context. */
        if (this.jndiContextKey == null) {
            // A new context is created on every call. getBackingDataSource closes it when the
            // lookup finishes.
            return new InitialContext();
        } else {
            return NamingContextFactory.getContext(this.jndiContextKey);
        }
    }

    /**
     * Returns the backing <code>DataSource</code>; if a recursive situation
     * occurs (i.e., the backing <code>DataSource</code> is this proxy), then
     * an <code>SQLException</code> is thrown.
     *
     * @return the backing <code>DataSource</code>.
     *
     * @throws SQLException
     *   if an error occurs obtaining the backing <code>DataSource</code>; if
     *   it represents this object, an <code>SQLException</code> is thrown that
     *   prevents infinite recursion.
     */
    protected final DataSource getBackingDataSource()
      throws SQLException {
        // A null argument lets the presence of current credentials choose between the two JNDI
        // names.
        return getBackingDataSource(null);
    }

    /**
     * Returns the backing <code>DataSource</code>; if a recursive situation
     * occurs (i.e., the backing <code>DataSource</code> is this proxy), then
     * an <code>SQLException</code> is thrown.
     *
     * @param anonymous  a <code>Boolean</code> indicating whether or not the
     *   returned <code>DataSource</code> should be capable of obtaining
     *   connections with anonymous credentials; if a <code>null</code> value
     *   is specified, then if login credentials are present, a value of
     *   <code>false</code> is assumed and otherwise <code>true</code> is
     *   assumed.
     *
     * @return the backing <code>DataSource</code>.
     *
     * @throws SQLException
     *   if an error occurs obtaining the backing <code>DataSource</code>; if
     *   it represents this object, an <code>SQLException</code> is thrown that
     *   prevents infinite recursion.
     */
    protected DataSource getBackingDataSource(final Boolean anonymous)
      throws SQLException {

        Context namingContext = null;

        try {

            /* Obtain a copy of the naming context to use for resolution. */
            namingContext = getJNDIContext();

            /* Determine whether or not the anonymous naming name should
             * be used to obtain the DataSource. */
            
            final Boolean anon;

            if (anonymous == null) {
                // No credentials for the domain means the anonymous name is used. Any credentials
                // at all select jndiName.
                anon = (this.getCurrentLoginCredentials() == null)
                  ? Boolean.TRUE : Boolean.FALSE;
            } else {
                anon = anonymous;
            }

            /* Look up the wrapped DataSource and ensure that it does not
             * represent this object, avoiding an infinite recursive loop. */
            final String name = anon.booleanValue()
              ? this.anonJNDIName : this.jndiName;

            // The DataSource is resolved again on each call, so a rebinding in JNDI takes effect
            // on the next call.
            final DataSource result = (DataSource)NamingUtilities.lookup
              (namingContext, name, DataSource.class);

            // Only a lookup that returns this very instance is rejected. Delegating to itself
            // would otherwise recurse without end.
            if (this == result) {
                throw new SQLException
                  ("Circular referencing of data sources.");
            }
            return result;

        } catch (NamingException nX) {
            // Naming failures are converted because DataSource callers expect only SQLException.
            // Only the exception's text is carried over.
            throw new SQLException("A JNDI failure occurred: " + nX);
        } finally {
            // The context is closed on every exit path, including a failed lookup or the
            // circular-reference error.
            NamingUtilities.close(namingContext);
        }
    }

    /**
     * Obtains the <code>LoginCredentials</code> indicated by the underlying
     * security context with respect to the specified Java Security Manager
     * security domain name to use for obtaining database connections.
     *
     * @return   the <code>LoginCredentials</code> indicated by the underlying
     *   security context with respect to the specified security domain name
     *   to use for obtaining database connections.
     *
     */
    protected LoginCredentials getCurrentLoginCredentials() {

        // A null result means no credentials exist for this domain, and callers treat it as the
        // anonymous case.
        return SecurityUtilities.CURRENT_USER_CONTEXT.getLoginCredentials
          (this.domainName);
    }


    /// IMPLEMENTING DataSource

    /*
     * @see javax.sql.DataSource#getConnection()
     */
    public Connection getConnection()
      throws SQLException {

        /* Obtain the credentials for which the connection should be established
         * and the backing DataSource to which this call is delegated. */
        char[] encodedPwd = null;

        try {

            // Credentials are read before the backing source is chosen. getBackingDataSource()
            // reads them again to pick the credentialed or anonymous name.
            final LoginCredentials loginCredentials =
              this.getCurrentLoginCredentials();
            final DataSource backingSource = this.getBackingDataSource();

            if (loginCredentials == null) {
                return backingSource.getConnection();
            } else {
                final String userId = loginCredentials.getUserName();
                // The decrypted password is kept in a char array so the finally block can erase
                // it.
                encodedPwd = TransientCipher.decryptText64
                  (loginCredentials.getEncryptedPassword());
                return backingSource.getConnection(userId, new String(encodedPwd));
            }
        } catch (SQLException sX) {
            // SQLExceptions are rethrown as they are, so the catch-all below does not wrap them a
            // second time.
            throw sX; /* Just rethrow SQLExceptions. */
        } catch (Exception naX) {
            // Any other exception, including runtime failures from decryption, surfaces as an
            // SQLException.
            throw new SQLException("Failure occurred while obtaining Connection: " + naX);
        } finally {
            // This runs on every exit, including when no password was ever decrypted.
            TransientCipher.eraseText(encodedPwd);
        }
    }

    /*
     * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
     */
    public Connection getConnection(final String userId,
                                    final String password)
      throws SQLException {

        /* The database connection is returned directly to the caller. */
        return getBackingDataSource(Boolean.FALSE).getConnection(userId, password);
    }

    /*
     * @see javax.sql.DataSource#getLoginTimeout()
     */
    public int getLoginTimeout()
      throws SQLException {

        // The target source is chosen by the current caller's credentials. With distinct names,
        // settings may reach a different DataSource than a later caller's connection uses.
        return getBackingDataSource().getLoginTimeout();
    }

    /*
     * @see javax.sql.DataSource#setLoginTimeout(int)
     */
    public void setLoginTimeout(int seconds)
      throws SQLException {

        getBackingDataSource().setLoginTimeout(seconds);
    }

    /*
     * @see javax.sql.DataSource#getLogWriter()
     */
    public PrintWriter getLogWriter()
      throws SQLException {

        return getBackingDataSource().getLogWriter();
    }

    /*
     * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
     */
    public void setLogWriter(final PrintWriter out)
      throws SQLException {

        getBackingDataSource().setLogWriter(out);
    }


    /// OVERRIDDEN METHODS

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object obj) {

        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Classes must match exactly, and all four fields must be equal, the context key included.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final AuthenticatedDataSourceProxy other =
          (AuthenticatedDataSourceProxy) obj;
        String value;
        String otherValue;

        value = this.jndiContextKey;
        otherValue = other.jndiContextKey;

        if (value == null ? otherValue != null : !value.equals(otherValue)) {
            return false;
        }
        value = this.jndiName;
        otherValue = other.jndiName;

        if (value == null ? otherValue != null : !value.equals(otherValue)) {
            return false;
        }
        value = this.anonJNDIName;
        otherValue = other.anonJNDIName;

        if (value == null ? otherValue != null : !value.equals(otherValue)) {
            return false;
        }
        value = this.domainName;
        otherValue = other.domainName;

        if (value == null ? otherValue != null : !value.equals(otherValue)) {
            return false;
        }
        return true;
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {

        // Fields are combined by XOR. When jndiName equals anonJNDIName, as with the shorter
        // constructors, the two equal hashes cancel to 0, and the result depends only on the key
        // and domain.
        int hash = 0;
        String value;

        value = this.jndiContextKey;

        if (value != null) {
            hash ^= value.hashCode();
        }
        value = this.jndiName;

        if (value != null) {
            hash ^= value.hashCode();
        }
        value = this.anonJNDIName;

        if (value != null) {
            hash ^= value.hashCode();
        }
        value = this.domainName;

        if (value != null) {
            hash ^= value.hashCode();
        }
        return hash;
    }

    
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// This proxy answers first. Otherwise the question goes to the backing source, which needs
		// a JNDI lookup and can throw SQLException.
		return iface.isInstance( this ) || getBackingDataSource().isWrapperFor(iface);
	}

	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns this proxy when it already implements iface. Otherwise unwrapping goes to the
		// source chosen by current credentials.
		return iface.isInstance( this ) ? (T) this : getBackingDataSource().unwrap(iface);
	}	

	public java.util.logging.Logger getParentLogger() {
		return java.util.logging.Logger.getLogger( getClass().getName() );
	}

	
    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {

        final StringBuffer result = new StringBuffer();

        result.append("class=[ ");
        result.append(this.getClass().getName());
        result.append(" ], jndiContextKey=[ ");
        result.append(this.jndiContextKey);
        result.append(" ], jndiName=[ ");
        result.append(this.jndiName);
        result.append(" ], anonJNDIName=[ ");
        result.append(this.anonJNDIName);
        result.append(" ], securityDomain=[ ");
        result.append(this.domainName);
        result.append(" ] ");

        return result.toString();
    }
}
