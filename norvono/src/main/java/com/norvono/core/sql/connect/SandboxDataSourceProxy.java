package com.norvono.core.sql.connect;

import com.norvono.core.CoreUtilities;
import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.security.TransientCipher;
import com.norvono.core.security.auth.LoginCredentials;
import com.norvono.core.sql.SQLUtilities;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * This subclass of {@link AuthenticatedDataSourceProxy} is meant to be used
 * only for sandbox projects. Every connection it hands out is tracked per
 * thread, so that connections which are opened but <b>not </b> closed can be
 * flushed with {@link #closeConnections()}. Callers may <b>explicitly </b>
 * close a connection; however, any query or operation after closing the
 * connection will automatically re-open the connection.
 * <p>
 * Because connections are reopened silently, this class should not be used
 * for production environments!!!
 * </p>
 */
public class SandboxDataSourceProxy extends AuthenticatedDataSourceProxy
		implements DataSource {

	/**
	 * A thread local that holds a list of {@link ConnectionHandler} instances
	 * that have been handled by the thread when/if they are requested.
	 */
	private static final ThreadLocal THREAD_CONNECTION_HANDLERS = new ThreadLocal();

	/**
	 * The logger for this class.
	 */
	private static final Logger LOGGER = CoreUtilities
			.getLogger(SandboxDataSourceProxy.class);

	/**
	 * @see com.norvono.core.sql.connect.DataSourceProxy#DataSourceProxy(java.lang.String,
	 *      java.lang.String)
	 */
	public SandboxDataSourceProxy(String jndiName,
			String backingDataSourceClassName) throws NullPointerException {
		super(jndiName, backingDataSourceClassName);
	}

	/**
	 * @see com.norvono.core.sql.connect.DataSourceProxy#DataSourceProxy(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public SandboxDataSourceProxy(String jndiName,
			String backingDataSourceClassName, String jndiContextClassName)
			throws NullPointerException {
		super(jndiName, backingDataSourceClassName, jndiContextClassName);
	}

	/**
	 * @see com.norvono.core.sql.connect.DataSourceProxy#DataSourceProxy(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String)
	 */
	public SandboxDataSourceProxy(String jndiName, String urlSpecificName,
			String backingDataSourceClassName, String jndiContextClassName)
			throws NullPointerException {
		super(jndiName, urlSpecificName, backingDataSourceClassName,
				jndiContextClassName);
	}

	/**
	 * <em>Flushes</em> out all existing connections of the current thread to
	 * prevent leakage. This method <b>must</b> be called, if ever, at
	 * <b>thread </b> cleanup. Loosely speaking, this method is akin to
	 * <code>close()</code>, but without traditional <code>Connection</code>
	 * semantics such as auto-reopen.
	 */
	public static void closeConnections() {
		// Only the handlers created or reopened on the calling thread are flushed. Other threads'
		// lists are untouched.
		List list = (List) THREAD_CONNECTION_HANDLERS.get();
		LOGGER.fine("******** TOTAL CONNECTIONS OPENED: "
				+ (list == null ? "<null list>" : ("" + list.size())));
		if (list == null) {
			return;
		}
		// A handler that was closed and reopened is listed once per open. The repeated close calls
		// are no-ops, because close returns early when rawConnection is null.
		for (Iterator i = list.iterator(); i.hasNext();) {
			((ConnectionHandler) i.next()).close();
			i.remove();
		}
	}

	/**
	 * @see com.norvono.core.sql.connect.AuthenticatedDataSourceProxy#getConnection()
	 */
	public Connection getConnection() throws SQLException {
		String user = null;
		String pass = null;
		LoginCredentials creds = getCurrentLoginCredentials();
		if (creds != null) {
			user = creds.getUserName();
			// Only the encrypted form is kept. The handler decrypts it just long enough to reopen
			// the connection.
			pass = creds.getEncryptedPassword();
		}
		return proxyConnection(super.getConnection(), user, pass);
	}

	/**
	 * @see com.norvono.core.sql.connect.AuthenticatedDataSourceProxy#getConnection(java.lang.String,
	 *      java.lang.String)
	 */
	public Connection getConnection(String u, String p) throws SQLException {
		// p must not be null, because toCharArray throws NullPointerException.
		char[] pchars = p.toCharArray();
		try {
			String enc = TransientCipher.encryptText64(pchars);
			return proxyConnection(super.getConnection(u, p), u, enc);
		} finally {
			// Wipes the plaintext copy whether or not encryption or the connection request
			// succeeded.
			TransientCipher.eraseText(pchars);
			pchars = null;
		}
	}

	/**
	 * Proxies a connection using a {@link ConnectionHandler}.
	 * 
	 * @param conn
	 *            The <code>Connection</code> to proxy.
	 * @param user
	 *            The user name under which the connection was obtained.
	 * @param encryptedPassword
	 *            The encrypted password (if any) under which the connection was
	 *            obtained.
	 * @return The proxy to the connection.
	 */
	protected Connection proxyConnection(Connection conn, String user,
			String encryptedPassword) {
		ConnectionHandler handler = new ConnectionHandler(conn, user,
				encryptedPassword);
		// The context class loader is preferred. This class's own loader is the fallback when the
		// thread has none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = getClass().getClassLoader();
		}
		// The proxy implements every public interface of the concrete connection class, so casts
		// to those interfaces still succeed.
		Set interfaces = ReflectionUtilities.getAllPublicInterfaces(conn
				.getClass());
		return (Connection) Proxy.newProxyInstance(loader,
				(Class[]) interfaces.toArray(new Class[interfaces.size()]),
				handler);
	}

	/**
	 * An {@link InvocationHandler} that watches for explicit closing of a
	 * connection and also reopens such connections upon a call to any other
	 * methods. In order to do this it keeps the credentials associated with
	 * the {@link Connection} so that it may obtain the connection again if
	 * need be. The connection is reopened from the backing data source
	 * (<code>getBackingDataSource(Boolean)</code>).
	 */
	private class ConnectionHandler implements InvocationHandler {

		private Connection rawConnection;
		private String userName;
		private String encPassword;

		/**
		 * Constructor, initializes our state. This constructor also adds this
		 * <code>InvocationHandler</code> to an internal list, and if this
		 * list was previously <code>null</code> for the current thread, then
		 * a new <code>List</code> is created as well.
		 * 
		 * @param raw
		 *            No <code>null</code> check is performed!
		 * @param user
		 *            The user name, may be <code>null</code>, in which case
		 *            the connection is reopened anonymously.
		 * @param password
		 *            The encrypted password, may be <code>null</code>.
		 */
		public ConnectionHandler(Connection raw, String user, String password) {
			// Registered on the creating thread's list, so closeConnections on that thread will
			// close it.
			rawConnection = raw;
			userName = user;
			encPassword = password;
			List list = (List) THREAD_CONNECTION_HANDLERS.get();
			if (list == null) {
				list = new ArrayList(10);
				THREAD_CONNECTION_HANDLERS.set(list);
			}
			list.add(this);
		}

		/**
		 * If <code>Connection.close</code> is invoked, the backing connection
		 * is closed and <code>rawConnection</code> is set to
		 * <code>null</code>. Otherwise, if <code>rawConnection</code> is
		 * <code>null</code>, a new connection is obtained using the stored
		 * credentials (if any) before the call is delegated to it.
		 */
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable  {
			// identity semantics for the proxy itself
			if (m.getName().equals("equals") && args != null && args.length == 1) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if (m.getName().equals("hashCode") && (args == null || args.length == 0)) {
				return new Integer(System.identityHashCode(proxy));
			}
			// first handle seeing if we just closed...
			if (m.getName().equals("close")) {
				LOGGER.fine("***** EXPLICIT CLOSE REQUESTED ****");
				close();
				return null;
			}
			
			// If we already closed, then we must re-open.
			if (rawConnection == null) {
				try {
					LOGGER.fine("***** REOPENING CONNECTION ****");
					// A null user means the handler reopens anonymously, without the stored
					// password.
					Boolean anonymous = (userName == null) ? Boolean.TRUE
							: Boolean.FALSE;
					DataSource dsource = SandboxDataSourceProxy.this
							.getBackingDataSource(anonymous);
					if (anonymous.booleanValue()) {
						rawConnection = dsource.getConnection();
					} else {
						// Decrypted only for this reconnect, and wiped in the finally block even
						// if getConnection fails.
						char[] chars = TransientCipher.decryptText64(encPassword);
						String passwd = new String(chars);
						try {
							rawConnection = dsource.getConnection(userName,
									passwd);
						} finally {
							TransientCipher.eraseText(chars);
							chars = null;
						}
					}
					// re-add self to list of open connections...
					List list = (List) THREAD_CONNECTION_HANDLERS.get();
					if (list == null) {
						list = new ArrayList(10);
						THREAD_CONNECTION_HANDLERS.set(list);
					}
					list.add(this);
				} catch (SQLException e) {
					throw e;
				} catch (Exception e) {
					// Other failures become an SQLException that carries only the original
					// exception's text.
					throw new SQLException(e.toString());
				}
			}
		    LOGGER.finer("****** DELEGATING METHOD CALL: " + m);
			try {
				return m.invoke(rawConnection, args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
		
		
		/**
		 * Closes the connection if not already closed. If already closed, then
		 * there is nothing to do.
		 */
		public void close() {
			if (rawConnection == null) {
				LOGGER.fine("****** ALREADY CLOSED *****");
				return;
			}
			LOGGER.fine("***** CLOSING CONNECTION ****");
			SQLUtilities.close(rawConnection);
			// A null rawConnection marks the handler closed and makes the next non-close call
			// reopen it.
			rawConnection = null;
		}
		
	}
}
