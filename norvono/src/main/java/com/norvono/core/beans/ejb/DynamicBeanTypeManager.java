package com.norvono.core.beans.ejb;

import com.norvono.core.beans.SQLDataBeanTypeProvider;
import com.norvono.core.ejb.EJBWrapper;
import com.norvono.core.naming.NamingUtilities;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Wrapper class for the {@link DynamicBeanTypeManagerBean} EJB.
 */
public class DynamicBeanTypeManager implements EJBWrapper, Serializable {

	// ==================================================  DEFINITIONS  ==================================================

	private static final Logger LOGGER = Logger.getLogger( DynamicBeanTypeManager.class.getName() );


	// ====================================================  WRAPPED  ====================================================

	private Body body;


	/**
	 * Creates a DynamicBeanTypeManager wrapper around the specified remote EJB reference.
	 *
	 * @param pRemoteEJB A remote EJB reference.  This <b>must not</b> be <code>null</code>.
	 */
	public DynamicBeanTypeManager( RemoteDynamicBeanTypeManager pRemoteEJB ) {
		// Rejecting null here keeps body non-null, so every delegating method can use it without a
		// check.
		if ( pRemoteEJB ==  null ) {
			throw new NullPointerException( "The specified remote EJB reference cannot be null." );
		}

		// Wrapping in RemoteBody gives callers the same methods whether a local or a remote
		// reference backs the wrapper.
		this.body = new RemoteBody( pRemoteEJB );
		return ; // from constructor.
	}


	/**
	 * Creates a DynamicBeanTypeManager wrapper around the specified local EJB reference.
	 *
	 * @param pLocalEJB A local EJB reference.  This <b>must not</b> be <code>null</code>.
	 */
	public DynamicBeanTypeManager( LocalDynamicBeanTypeManager pLocalEJB ) {
		// Same rule as the remote constructor: body is never built around a null argument here.
		if ( pLocalEJB ==  null ) {
			throw new NullPointerException( "The specified local EJB reference cannot be null." );
		}

		this.body = new LocalBody( pLocalEJB );
		return ; // from constructor.
	}


	/**
	 * Creates a new DynamicBeanTypeManager.
	 *
	 * @throws CreateException If there is a failure to create an EJB instance.
	 * @throws RemoteException Thrown if a remote interface is used and there is a communication failure.
	 * @throws NamingException Thrown upon failure to obtain a suitable home interface from JNDI.
	 */
	public DynamicBeanTypeManager() throws CreateException, RemoteException, NamingException {
		// Stays null when the local lookup throws, which sends construction down the remote path
		// below.
		LocalDynamicBeanTypeManagerHome localHome = null;

		// The local home is tried first. Its NamingException is swallowed, so a missing local
		// binding is never fatal on its own.
		try {
			localHome = getLocalHome();
		} catch ( NamingException ex ) {
			// No local home, so we'll try remote...
		}

		// create() runs only when a local home was found. A CreateException from it propagates,
		// and the remote path is not tried.
		if ( localHome != null ) {
			LocalDynamicBeanTypeManager local = localHome.create();
			body = new LocalBody( local );
		} else {
			// Reached only after the local lookup failed. That exception was discarded, so a
			// NamingException seen by the caller comes from the remote lookup.
			RemoteDynamicBeanTypeManager remote = createRemote();
			body = new RemoteBody( remote );            
		}

		return ; // from constructor.
	}


	/**
	 * Creates a new DynamicBeanTypeManager.
	 * 
	 * @param pJNDIContextKey The key to use to obtain the context from {@link NamingContextFactory}.
	 * @throws CreateException If there is a failure to create an EJB instance.
	 * @throws RemoteException Thrown if a remote interface is used and there is a communication failure.
	 * @throws NamingException Thrown upon failure to obtain a suitable home interface from JNDI.
	 * @throws NullPointerException Thrown if <code>pJNDIContextKey</code> is <code>null</code>.
	 */
	public DynamicBeanTypeManager( String pJNDIContextKey )
	throws CreateException, RemoteException, NamingException {
		// Checked before any lookup, so a null key fails at once with this message.
		if ( pJNDIContextKey == null ) {
			throw new NullPointerException( "The specified JNDI context key cannot be null." );
		}

		LocalDynamicBeanTypeManagerHome localHome = null;

		// Same local-first order as the no-argument constructor, but both lookups resolve within
		// the context the key selects.
		try {
			localHome = getLocalHome( pJNDIContextKey );
		} catch ( NamingException ex ) {
			// No local home, so we'll try remote...
		}

		if ( localHome != null ) {
			LocalDynamicBeanTypeManager local = localHome.create();
			body = new LocalBody( local );
		} else {
			RemoteDynamicBeanTypeManager remote = createRemote( pJNDIContextKey );
			body = new RemoteBody( remote );            
		}

		return ; // from constructor.
	}


	/**
	 * Creates a new DynamicBeanTypeManager.
	 * 
	 * @param pJNDIContext The context to use when looking up the EJB home interface in JNDI.
	 * @throws CreateException If there is a failure to create an EJB instance.
	 * @throws RemoteException Thrown if a remote interface is used and there is a communication failure.
	 * @throws NamingException Thrown upon failure to obtain a suitable home interface from JNDI.
	 * @throws NullPointerException Thrown if <code>pJNDIContext</code> is <code>null</code>.
	 */
	public DynamicBeanTypeManager( Context pJNDIContext ) throws CreateException, RemoteException, NamingException {
		if ( pJNDIContext == null ) {
			throw new NullPointerException( "The specified JNDI context cannot be null." );
		}

		LocalDynamicBeanTypeManagerHome localHome = null;

		// Both lookups use the caller's context, and this constructor never closes it.
		try {
			localHome = getLocalHome( pJNDIContext );
		} catch ( NamingException ex ) {
			// No local home, so we'll try remote...
		}

		// As in the other constructors, a CreateException from the local home is not retried
		// against the remote home.
		if ( localHome != null ) {
			LocalDynamicBeanTypeManager local = localHome.create();
			body = new LocalBody( local );
		} else {
			RemoteDynamicBeanTypeManager remote = createRemote( pJNDIContext );
			body = new RemoteBody( remote );            
		}        

		return ; // from constructor.
	}


	/** {@inheritDoc} */
	public Object getEJB() {
		// Returns whichever reference the body holds, local or remote, so callers must check its
		// type before casting.
		return body.getEJB();
	}


	/** {@inheritDoc} */
	public void removeEJB() throws Exception {
		// Exceptions from the underlying remove pass through unchanged. The body keeps its
		// reference afterwards.
		body.removeEJB();
		return ; // from method.
	}


	/**
	 * Obtains an instance of {@link SQLDataBeanTypeProvider.TypeInfo}.
	 *
	 * @param pSqlConfig The configuration to use to access the JDBC data source.
	 * @param pTypeName The name of the type whose type info is to be obtained.
	 * @param pProcessedName The name processor.
	 * @return An instance of {@link SQLDataBeanTypeProvider.TypeInfo} or <code>null</code> if <code>pTypeName</code> is unknown.
	 * @throws ProviderImplementationException Upon a failure to obtain a type info object.
	 */
	public SQLDataBeanTypeProvider.TypeInfo getTypeInfo( Properties pSqlConfig, String pTypeName, ProcessedName pProcessedName )
	throws ProviderImplementationException, RemoteException {
		// Each failure is logged at SEVERE and rethrown as the same object, so callers still see
		// the original type. ProviderImplementationException is not caught here and so is not
		// logged.
		try {
			return body.getTypeInfo( pSqlConfig, pTypeName, pProcessedName );
		} catch ( RemoteException ex ) {
			LOGGER.log( Level.SEVERE, "Exception caught.", ex );
			throw ex;
		} catch ( RuntimeException ex ) {
			LOGGER.log( Level.SEVERE, "Exception caught.", ex );
			throw ex;
		} catch ( Error ex ) {
			LOGGER.log( Level.SEVERE, "Error caught.", ex );
			throw ex;
		}
	}


	/**
	 * Obtains the remote home interface for the DynamicBeanTypeManager EJB using the JNDI name
	 * <code>remote/DynamicBeanTypeManager</code>.
	 *
	 * @return An instance of {@link RemoteDynamicBeanTypeManagerHome}.
	 * @throws NamingException Thrown upon a failure to lookup the EJB in JNDI.
	 */
	public static RemoteDynamicBeanTypeManagerHome getRemoteHome() throws NamingException {
		// Fixed binding name in the default context. The keyed and context variants use the same
		// name, so a change must be made in all three.
		return ( RemoteDynamicBeanTypeManagerHome )NamingUtilities.lookupEJB( "remote/DynamicBeanTypeManager", RemoteDynamicBeanTypeManagerHome.class );
	}


	/**
	 * Obtains the remote home interface for the DynamicBeanTypeManager EJB using the JNDI name
	 * <code>remote/DynamicBeanTypeManager</code> and the JNDI context identified by the specified key.
	 *
	 * @param pJNDIContextKey The key to use to obtain the context from {@link NamingContextFactory}.
	 * @return An instance of {@link RemoteDynamicBeanTypeManagerHome}.
	 * @throws NullPointerException Thrown if <code>pJNDIContextKey</code> is <code>null</code>. 
	 * @throws NamingException Thrown upon a failure to lookup the EJB in JNDI.
	 */
	public static RemoteDynamicBeanTypeManagerHome getRemoteHome( String pJNDIContextKey )
	throws NullPointerException, NamingException {
		if ( pJNDIContextKey == null ) {
			throw new NullPointerException( "The specified parameter cannot be null." );
		}

		// Same binding name as the default variant, resolved in the context the key selects.
		return ( RemoteDynamicBeanTypeManagerHome )NamingUtilities.lookup(
				pJNDIContextKey,
				"remote/DynamicBeanTypeManager",
				RemoteDynamicBeanTypeManagerHome.class
				);
	}


	/**
	 * Obtains the remote home interface for the DynamicBeanTypeManager EJB using the JNDI name
	 * <code>remote/DynamicBeanTypeManager</code> and the specified JNDI context.
	 *
	 * @param pJNDIContext The context to use.  This <b>must not</b> be <code>null</code>.
	 * @return An instance of {@link RemoteDynamicBeanTypeManagerHome}.
	 * @throws NamingException Thrown upon a failure to lookup the EJB in JNDI.
	 * @throws NullPointerException Thrown if <code>pJNDIContext</code> is <code>null</code>.
	 */
	public static RemoteDynamicBeanTypeManagerHome getRemoteHome( Context pJNDIContext )
	throws NamingException, NullPointerException {
		if ( pJNDIContext == null ) {
			throw new NullPointerException( "The specified parameter cannot be null." );
		}

		// Same binding name, looked up in the caller's context.
		return ( RemoteDynamicBeanTypeManagerHome )NamingUtilities.lookup(
				pJNDIContext,
				"remote/DynamicBeanTypeManager",
				RemoteDynamicBeanTypeManagerHome.class
				);
	}


	/**
	 * Creates a new DynamicBeanTypeManager EJB using looked up remote home interface.
	 *
	 * @return A remote EJB instance of DynamicBeanTypeManager.
	 * @throws CreateException Thrown if an EJB instance cannot be created.
	 * @throws RemoteException Thrown if a remote communication error occurs.
	 * @throws NamingException Thrown if a JNDI error occurs.
	 */
	public static RemoteDynamicBeanTypeManager createRemote()
	throws CreateException, RemoteException, NamingException {
		// Each call repeats the JNDI lookup before creating a new instance. The caller releases
		// that instance.
		return getRemoteHome().create();
	}


	/**
	 * Creates a new DynamicBeanTypeManager EJB using looked up remote home interface.
	 * 
	 * @param pJNDIContextKey The key to use to obtain the context from {@link NamingContextFactory}.
	 * @return A remote EJB instance of DynamicBeanTypeManager.
	 * @throws CreateException Thrown if an EJB instance cannot be created.
	 * @throws RemoteException Thrown if a remote communication error occurs.
	 * @throws NamingException Thrown if a JNDI error occurs.
	 * @throws NullPointerException Thrown if <code>pJNDIContextKey</code> is <code>null</code>.
	 */
	public static RemoteDynamicBeanTypeManager createRemote( String pJNDIContextKey )
	throws CreateException, RemoteException, NamingException, NullPointerException {
		// Duplicates the check in getRemoteHome(String) but gives a message that names the context
		// key.
		if ( pJNDIContextKey == null ) {
			throw new NullPointerException( "The specified JNDI context key cannot be null." );
		}

		return getRemoteHome( pJNDIContextKey ).create();
	}


	/**
	 * Creates a new DynamicBeanTypeManager EJB using looked up remote home interface.
	 * 
	 * @param pJNDIContext The context to use when looking up the EJB home interface in JNDI.
	 * @return A remote EJB instance of DynamicBeanTypeManager.
	 * @throws CreateException Thrown if an EJB instance cannot be created.
	 * @throws RemoteException Thrown if a remote communication error occurs.
	 * @throws NamingException Thrown if a JNDI error occurs.
	 * @throws NullPointerException Thrown if <code>pJNDIContext</code> is <code>null</code>.
	 */
	public static RemoteDynamicBeanTypeManager createRemote( Context pJNDIContext )
	throws CreateException, RemoteException, NamingException, NullPointerException {
		// Duplicates the check in getRemoteHome(Context) so the message names the context.
		if ( pJNDIContext == null ) {
			throw new NullPointerException( "The specified JNDI context cannot be null." );
		}

		return getRemoteHome( pJNDIContext ).create();
	}


	/**
	 * Obtains the local home interface for the DynamicBeanTypeManager EJB using the JNDI name
	 * <code>local/DynamicBeanTypeManager</code>.
	 *
	 * @return An instance of {@link LocalDynamicBeanTypeManagerHome}.
	 * @throws NamingException Thrown upon a failure to lookup the EJB in JNDI.
	 */
	public static LocalDynamicBeanTypeManagerHome getLocalHome() throws NamingException {
		// The local/ counterpart of the remote/ binding. The constructors and Home try this one
		// first.
		return ( LocalDynamicBeanTypeManagerHome )NamingUtilities.lookupEJB( "local/DynamicBeanTypeManager", LocalDynamicBeanTypeManagerHome.class );
	}


	/**
	 * Obtains the local home interface for the DynamicBeanTypeManager EJB using the JNDI name
	 * <code>local/DynamicBeanTypeManager</code> and the JNDI context identified by the specified key.
	 * 
	 * @param pJNDIContextKey The key to use to obtain the context from {@link NamingContextFactory}.
	 * @return An instance of {@link LocalDynamicBeanTypeManagerHome}.
	 * @throws NamingException Thrown upon a failure to lookup the EJB in JNDI.
	 * @throws NullPointerException Thrown if <code>pJNDIContextKey</code> is <code>null</code>. 
	 */
	public static LocalDynamicBeanTypeManagerHome getLocalHome( String pJNDIContextKey )
	throws NullPointerException, NamingException {
		if ( pJNDIContextKey == null ) {
			throw new NullPointerException( "The specified parameter cannot be null." );
		}

		// Same local binding name, resolved in the context the key selects.
		return ( LocalDynamicBeanTypeManagerHome )NamingUtilities.lookup(
				pJNDIContextKey,
				"local/DynamicBeanTypeManager",
				LocalDynamicBeanTypeManagerHome.class
				);
	}


	/**
	 * Obtains the local home interface for the DynamicBeanTypeManager EJB using the JNDI name
	 * <code>local/DynamicBeanTypeManager</code> and the specified JNDI context.
	 *
	 * @param pJNDIContext The context to use.  This <b>must not</b> be <code>null</code>.
	 * @return An instance of {@link LocalDynamicBeanTypeManagerHome}.
	 * @throws NamingException Thrown upon a failure to lookup the EJB in JNDI.
	 * @throws NullPointerException Thrown if <code>pJNDIContext</code> is <code>null</code>.
	 */
	public static LocalDynamicBeanTypeManagerHome getLocalHome( Context pJNDIContext )
	throws NullPointerException, NamingException {
		if ( pJNDIContext == null ) {
			throw new NullPointerException( "The specified parameter cannot be null." );
		}

		return ( LocalDynamicBeanTypeManagerHome )NamingUtilities.lookup(
				pJNDIContext,
				"local/DynamicBeanTypeManager",
				LocalDynamicBeanTypeManagerHome.class
				);
	}


	/**
	 * Creates a new DynamicBeanTypeManager EJB using looked up local home interface.
	 *
	 * @return A local EJB instance of DynamicBeanTypeManager.
	 * @throws CreateException Thrown if an EJB instance cannot be created.
	 * @throws NamingException Thrown if a JNDI error occurs.
	 */
	public static LocalDynamicBeanTypeManager createLocal()
	throws CreateException, NamingException {
		// Declares no RemoteException because the local home's create() does not cross a remote
		// boundary.
		return getLocalHome().create();
	}


	/**
	 * Creates a new DynamicBeanTypeManager EJB using looked up local home interface.
	 * 
	 * @param pJNDIContextKey The key to use to obtain the context from {@link NamingContextFactory}.
	 * @return A local EJB instance of DynamicBeanTypeManager.
	 * @throws CreateException Thrown if an EJB instance cannot be created.
	 * @throws NamingException Thrown if a JNDI error occurs.
	 * @throws NullPointerException Thrown if <code>pJNDIContextKey</code> is <code>null</code>.
	 */
	public static LocalDynamicBeanTypeManager createLocal( String pJNDIContextKey )
	throws CreateException, NamingException, NullPointerException {
		if ( pJNDIContextKey == null ) {
			throw new NullPointerException( "The specified JNDI context key cannot be null." );
		}

		return getLocalHome( pJNDIContextKey ).create();
	}


	/**
	 * Creates a new DynamicBeanTypeManager EJB using looked up local home interface.
	 * 
	 * @param pJNDIContext The context to use when looking up the EJB home interface in JNDI.
	 * @return A local EJB instance of DynamicBeanTypeManager.
	 * @throws CreateException Thrown if an EJB instance cannot be created.
	 * @throws NamingException Thrown if a JNDI error occurs.
	 * @throws NullPointerException Thrown if <code>pJNDIContext</code> is <code>null</code>.
	 */
	public static LocalDynamicBeanTypeManager createLocal( Context pJNDIContext )
	throws CreateException, NamingException, NullPointerException {
		if ( pJNDIContext == null ) {
			throw new NullPointerException( "The specified JNDI context cannot be null." );
		}

		return getLocalHome( pJNDIContext ).create();
	}


	/**
	 * Picks the local or remote home once, at construction. Every later create() uses that same
	 * home, so every wrapper it produces is the same kind.
	 */
	public static class Home implements Serializable {

		// ============================================  INSTANCE MEMBERS  ============================================

		/**
		 * Stores the home wrapper implementation.  This makes the semantics of the home wrapper the same for both
		 * home interface types, preferring the local home interface when it can be found.
		 */
		private HomeBody homeBody;


		/**
		 * Creates a home wrapper using the specified remote EJB home.
		 *
		 * @param pRemote A reference to the remote home interface.
		 */
		public Home( RemoteDynamicBeanTypeManagerHome pRemote ) {
			// A null home would leave homeBody unusable, so it is rejected here.
			if ( pRemote == null ) {
				throw new NullPointerException( "The specified remote EJB home reference cannot be null." );
			}

			homeBody = new RemoteHomeBody( pRemote );
			return ; // from constructor.
		}


		/**
		 * Creates a home wrapper using the specified local EJB home.
		 *
		 * @param pLocal A reference to the local home interface.
		 */
		public Home( LocalDynamicBeanTypeManagerHome pLocal ) {
			if ( pLocal == null ) {
				throw new NullPointerException( "The specified local EJB home reference cannot be null." );
			}

			homeBody = new LocalHomeBody( pLocal );
			return ; // from constructor.
		}


		/**
		 * Creates a home wrapper for the DynamicBeanTypeManager EJB. 
		 * 
		 * @throws IllegalStateException Upon a JNDI failure.
		 */
		public Home() throws IllegalStateException {
			// Kept so that, if both lookups fail, the error can report the local failure too.
			NamingException localNX = null;

			LocalDynamicBeanTypeManagerHome localHome = null;
			try {
				// Local is preferred. Its failure is recorded instead of thrown, so the remote
				// lookup still runs.
				localHome = DynamicBeanTypeManager.getLocalHome();
			} catch ( NamingException ex ) {
				// Try next home type...
				localNX = ex; 
			}

			if ( localHome != null )  {
				homeBody = new LocalHomeBody( localHome );
			} else {
				try {
					// Runs only when the local lookup threw. If this also fails, the unchecked
					// IllegalStateException carries the toString() of both exceptions.
					homeBody = new RemoteHomeBody( DynamicBeanTypeManager.getRemoteHome() );
				} catch( NamingException ex ) {
					// Everything failed...
					throw new IllegalStateException( "Neither the" +
							" local nor the remote home interface could be found in JNDI." +
							"  e1={ " + localNX + " ]," +
							" e2=[ " + ex + " ]" );
				}
			}

			return ; // from constructor.
		}


		/**
		 * Creates a home wrapper for the DynamicBeanTypeManager EJB.
		 * 
		 * @param pJNDIContextKey The key to use to obtain the context from {@link NamingContextFactory}.
		 * @throws NullPointerException Thrown if <code>pJNDIContextKey</code> is <code>null</code>.
		 * @throws IllegalStateException Upon a JNDI failure.
		 */
		public Home( String pJNDIContextKey ) throws NullPointerException, IllegalStateException {
			// Checked first so a null key never reaches either lookup.
			if ( pJNDIContextKey == null ) {
				throw new NullPointerException( "The specified JNDI context key cannot be null." );
			}

			NamingException localNX = null;

			LocalDynamicBeanTypeManagerHome localHome = null;
			try {
				// Local first, within the context the key selects. The failure is kept for the
				// combined error message.
				localHome = DynamicBeanTypeManager.getLocalHome( pJNDIContextKey );
			} catch ( NamingException ex ) {
				// Try next home type...
				localNX = ex; 
			}

			if ( localHome != null )  {
				homeBody = new LocalHomeBody( localHome );
			} else {
				try {
					// Remote fallback in the same keyed context as the local attempt.
					homeBody = new RemoteHomeBody( DynamicBeanTypeManager.getRemoteHome( pJNDIContextKey ) );
				} catch( NamingException ex ) {
					// Everything failed...
					throw new IllegalStateException( "Neither the" +
							" local nor the remote home interface could be found in JNDI." +
							"  e1={ " + localNX + " ]," +
							" e2=[ " + ex + " ]" );
				}
			}

			return ; // from constructor.
		}


		/**
		 * Creates a home wrapper for the DynamicBeanTypeManager EJB.
		 * 
		 * @param pJNDIContext The context to use when looking up the EJB home interface in JNDI.
		 * @throws NullPointerException Thrown if <code>pJNDIContext</code> is <code>null</code>.
		 * @throws IllegalStateException Upon a JNDI failure.
		 */
		public Home( Context pJNDIContext ) throws NullPointerException, IllegalStateException {
			// Checked first so a null context never reaches either lookup.
			if ( pJNDIContext == null ) {
				throw new NullPointerException( "The specified JNDI context cannot be null." );
			}

			NamingException localNX = null;

			LocalDynamicBeanTypeManagerHome localHome = null;
			try {
				// Local first, in the caller's context. The caller's context is not closed here.
				localHome = DynamicBeanTypeManager.getLocalHome( pJNDIContext );
			} catch ( NamingException ex ) {
				// Try next home type...
				localNX = ex; 
			}

			if ( localHome != null )  {
				homeBody = new LocalHomeBody( localHome );
			} else {
				try {
					// Remote fallback in the same caller-supplied context.
					homeBody = new RemoteHomeBody( DynamicBeanTypeManager.getRemoteHome( pJNDIContext ) );
				} catch( NamingException ex ) {
					// Everything failed...
					throw new IllegalStateException( "Neither the" +
							" local nor the remote home interface could be found in JNDI." +
							"  e1={ " + localNX + " ]," +
							" e2=[ " + ex + " ]" );
				}
			}

			return ; // from constructor.
		}


		/**
		 * Creates a new DynamicBeanTypeManager EJB wrapper.
		 *
		 * @return A wrapper containing either a remote or local DynamicBeanTypeManager EJB.
		 * @throws CreateException Thrown if an EJB instance cannot be created.
		 * @throws RemoteException Thrown only if using a remote home interface.
		 */
		public DynamicBeanTypeManager create() throws CreateException, RemoteException {
			// Each call creates a new EJB instance, wrapped to match the home kind chosen at
			// construction.
			return homeBody.create();
		}

	}


	// ===================================================  LOCAL BODY  ==================================================

	/**
	 * Implementation of the {@link DynamicBeanTypeManager} wrapper for local server-side instances of the EJB.
	 */
	private static class LocalBody implements Body, Serializable {

		// ============================================  INSTANCE MEMBERS  ============================================

		private LocalDynamicBeanTypeManager localEJB;


		// ================================================  CONSTRUCTOR  =============================================

		private LocalBody( LocalDynamicBeanTypeManager pLocalEJB ) {
			localEJB = pLocalEJB;
			return ; // from constructor.
		}


		// ====================================================  BODY  ====================================================


		/** {@inheritDoc} */
		public Object getEJB() {
			return localEJB;
		}


		/** {@inheritDoc} */
		public void removeEJB() throws EJBException, RemoveException {
			// The local remove() declares no RemoteException, and EJBException is unchecked.
			localEJB.remove();
			return ; // from method.
		}


		/** {@inheritDoc} */
		public SQLDataBeanTypeProvider.TypeInfo getTypeInfo( Properties pSqlConfig, String pTypeName, ProcessedName pProcessedName )
		throws ProviderImplementationException {
			// A local interface passes arguments by reference, so the bean sees the caller's
			// Properties object, not a copy.
			return localEJB.getTypeInfo( pSqlConfig, pTypeName, pProcessedName );
		}

	}


	// ===================================================  REMOTE BODY  ==================================================

	/**
	 * Implementation of the {@link DynamicBeanTypeManager} wrapper for remote instances of the EJB.
	 */
	private static class RemoteBody implements Body, Serializable {

		// ============================================  INSTANCE MEMBERS  ============================================

		private RemoteDynamicBeanTypeManager remoteEJB;


		// ================================================  CONSTRUCTOR  =============================================

		private RemoteBody( RemoteDynamicBeanTypeManager pRemoteEJB ) {

			remoteEJB = pRemoteEJB;

			return ; // from constructor.
		}


		// ====================================================  BODY  ====================================================


		/** {@inheritDoc} */
		public Object getEJB() {
			return remoteEJB;
		}



		/** {@inheritDoc} */
		public void removeEJB() throws RemoteException, RemoveException {
			remoteEJB.remove();
			return ; // from method.
		}


		/** {@inheritDoc} */
		public SQLDataBeanTypeProvider.TypeInfo getTypeInfo( Properties pSqlConfig, String pTypeName, ProcessedName pProcessedName )
		throws ProviderImplementationException, RemoteException {
			// A remote call serializes the arguments and the result, so the Properties,
			// ProcessedName and TypeInfo values must be serializable.
			return remoteEJB.getTypeInfo( pSqlConfig, pTypeName, pProcessedName );
		}

	}


	// ====================================================  BODY  ====================================================

	/**
	 * Generic body definition with the methods common to the local and remote EJB implementation classes.
	 * Concrete implementation classes provide the appropriate EJB logic. 
	 */
	private interface Body {

		public Object getEJB();

		/**
		 * Declared as Exception so the local and remote remove() signatures both fit one method.
		 */
		public void removeEJB() throws Exception;

		/**
		 * RemoteException is here for the remote body. The local body's version declares no
		 * RemoteException, so it cannot throw that checked exception.
		 */
		public SQLDataBeanTypeProvider.TypeInfo getTypeInfo( Properties pSqlConfig, String pTypeName, ProcessedName pProcessedName )
		throws ProviderImplementationException, RemoteException;

	}


	// ===================================================  LOCAL HOME BODY  ===================================================

	/**
	 * Implementation of the {@link DynamicBeanTypeManager.Home} wrapper for local server-side instances of the EJB.
	 */
	private static class LocalHomeBody implements HomeBody, Serializable {

		// ============================================  INSTANCE MEMBERS  ============================================

		private LocalDynamicBeanTypeManagerHome localHome;


		// ==============================================  CONSTRUCTORS  ==============================================

		private LocalHomeBody( LocalDynamicBeanTypeManagerHome pLocalHome ) {
			localHome = pLocalHome;
			return ; // from constructor.
		}


		// ===================================================  CLASS METHODS  ===================================================


		/** {@inheritDoc} */
		public Object getEJBHome() {
			return localHome;
		}


		/** {@inheritDoc} */
		public DynamicBeanTypeManager create() throws CreateException, RemoteException {
			// Creates a local instance and wraps it through the local constructor.
			LocalDynamicBeanTypeManager local = localHome.create();
			return new DynamicBeanTypeManager( local );
		}

	}


	// ===================================================  REMOTE HOME BODY  ==================================================

	/**
	 * Implementation of the {@link DynamicBeanTypeManager.Home} wrapper for remote instances of the EJB.
	 */
	private static class RemoteHomeBody implements HomeBody, Serializable {

		// ============================================  INSTANCE MEMBERS  ============================================

		private RemoteDynamicBeanTypeManagerHome remoteHome;


		// ==============================================  CONSTRUCTORS  ==============================================

		private RemoteHomeBody( RemoteDynamicBeanTypeManagerHome pRemoteHome ) {
			remoteHome = pRemoteHome;
			return ; // from constructor.
		}


		// ===================================================  BODY METHODS  ===================================================


		/** {@inheritDoc} */
		public Object getEJBHome() {
			return remoteHome;
		}


		/** {@inheritDoc} */
		public DynamicBeanTypeManager create() throws CreateException, RemoteException {
			// May throw RemoteException on a communication failure before any wrapper exists.
			RemoteDynamicBeanTypeManager remote = remoteHome.create();
			return new DynamicBeanTypeManager( remote );
		}

	}


	// ====================================================  HOME BODY  ====================================================

	/**
	 * Generic home body definition with the methods common to the local and remote home implementation classes.
	 * Concrete implementation classes provide the appropriate EJB logic. 
	 */
	private interface HomeBody {

		/**
		 * Returns the wrapped home as Object, so callers must check its type.
		 */
		public Object getEJBHome();

		public DynamicBeanTypeManager create() throws CreateException, RemoteException;

	}

}
