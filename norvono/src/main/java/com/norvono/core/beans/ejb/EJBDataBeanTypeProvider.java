package com.norvono.core.beans.ejb;

import com.norvono.core.CoreUtilities;
import com.norvono.core.beans.DynamicBeanType;
import com.norvono.core.beans.SQLDataBeanTypeProvider;
import com.norvono.core.beans.spi.AbstractDynamicBeanTypeProvider;
import com.norvono.core.beans.spi.DynamicBeanTypeProvider;
import com.norvono.core.ejb.EJBUtilities;
import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.naming.NamingContextFactory;
import com.norvono.core.naming.NamingUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;

import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class EJBDataBeanTypeProvider
extends AbstractDynamicBeanTypeProvider
implements DynamicBeanTypeProvider {

	// =========================================================  DEFINITIONS  ===========================================================

	public static final String JNDI_CONTEXT_KEY = "jndi-context" ;
	/**
	 * Both keys are removed from the configuration before it is passed to the EJB.
	 */
	public static final String JNDI_NAME_KEY    = "jndi-name";

	private static final Logger LOGGER = CoreUtilities.getLogger( EJBDataBeanTypeProvider.class );


	// ======================================================  INSTANCE MEMBERS  =========================================================

	/**
	 * Stores the configuration to pass to the DynamicBeanTypeManager
	 * EJB.
	 */
	private Properties			sqlConfig						= null;
	private String				jndiContextName				= null;
	private String				jndiName						= null;
	/**
	 * Set by doInitialize and used by every doLoadType call.
	 */
	private DynamicBeanTypeManager.Home		beanTypeMgrHome						= null;


	// ======================================================  CONFIGURATION  ============================================================


	/**
	 * Obtains the names that this type provider implementation wishes to receive when the type is to be loaded.
	 * The default set of the SQL data bean type provider is used.
	 *
	 * @return A subset of the supported names.
	 */
	protected Set getNamedSupportSubstituteSet() {
		return SQLDataBeanTypeProvider.getDefaultNamedSupportSubstituteSet();
	}

	protected void doInitialize( String pInitParameter ) throws ProviderInitializationException {
		LOGGER.fine( "initializing: " + pInitParameter ) ;

		// A null parameter still initializes, with the default JNDI name and an empty SQL
		// configuration.
		if ( pInitParameter == null ) {
			doInitialize( ( Properties )null );
			return;}

		try {
			// Any failure, whether in parsing or in initialization, is rewrapped with the raw
			// parameter for diagnosis.
			doInitialize( AbstractServiceProvider.parseConfiguration( pInitParameter, true ) );
		} catch ( Exception ex ) {
			throw new ProviderInitializationException(
					"Failed to initialize.  initParameter=[ " + pInitParameter + " ]",
					ex );
		}

		return ; // from method.
	}


	public void initialize( Properties pConfig )
	throws IllegalStateException, ProviderInitializationException {
		LOGGER.fine( "initializing: " + pConfig ) ;

		// The check and the mark happen under one lock, so two concurrent calls cannot both
		// initialize.
		synchronized ( monitor ) {
			assertNotInitialized();
			doInitialize( pConfig );
			markInitialized();
		}

		return ; // from method.
	}


	protected void doInitialize( Properties pConfig ) throws ProviderInitializationException {

		try {
			initializeNameSupport( pConfig );

			//
			//  Obtain the JNDI context name.
			//
			if ( pConfig != null ) {
				// A missing key leaves the field null. A null context name selects new
				// InitialContext() later.
				jndiContextName = pConfig.getProperty( JNDI_CONTEXT_KEY );
				jndiName        = pConfig.getProperty( JNDI_NAME_KEY    );
			}

			// This default binding in the component environment is used when no name is
			// configured.
			if ( jndiName == null ) {
				jndiName = "java:comp/env/ejb/local/DynamicBeanTypeManager";}

			LOGGER.finer( "jndiContextName : " + jndiContextName );
			LOGGER.finer( "jndiName        : " + jndiName     );

			//
			//  Provide the entire configuration to the bean for processing, but strip the JNDI context entries.
			//
			sqlConfig = new Properties();
			// The values are copied, so removing the JNDI keys never alters the caller's
			// properties.
			if ( pConfig != null ) {
				sqlConfig.putAll( pConfig);
			}

			sqlConfig.remove( JNDI_CONTEXT_KEY );
			sqlConfig.remove( JNDI_NAME_KEY    );

			// Guarded so the configuration string is built only when FINEST is enabled.
			if ( LOGGER.isLoggable( Level.FINEST ) ) {
				LOGGER.finest( "SQL PROVIDER CONFIG: " + sqlConfig );}

			//
			//  Initialize the home interface.
			//
			beanTypeMgrHome = initBeanTypeManagerHome();

		} catch ( ProviderInitializationException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			throw new ProviderInitializationException( "Failed to initialize.", ex );
		}

		return ; // from method.
	}


	public DynamicBeanTypeManager.Home initBeanTypeManagerHome() throws ProviderImplementationException {
		Context ctx = null;

		try {
			//
			//  Establish the context within we'll obtain our home or named object.
			//
			if ( jndiContextName == null ) {
				LOGGER.finer( "obtaining context via new InitialContext()" );
				ctx = new InitialContext();
			} else {
				LOGGER.finer( "obtaining context from context factory: " + jndiContextName );
				ctx = NamingContextFactory.getContext( jndiContextName );
			}

			//
			//  Lookup the home or named object.
			//
			LOGGER.finer( "looking up EJB: " + jndiName );
			// The bound object decides the home kind below. Anything that is not a local home is
			// treated as remote.
			Object obj = ctx.lookup( jndiName );

			LOGGER.finer( "obtained object: " + obj.getClass().getName() );

			//
			//  Establish an instance of DynamicBeanTypeManager.Home wrapping the discovered home interface.
			//
			if ( obj instanceof LocalDynamicBeanTypeManagerHome ) {
				LOGGER.finer( "obtained local EJB" );
				LocalDynamicBeanTypeManagerHome localHome = ( LocalDynamicBeanTypeManagerHome )obj;
				return new DynamicBeanTypeManager.Home( localHome );
			} else {
				LOGGER.finer( "obtained remote EJB" );
				// Remote homes need narrow() instead of a plain cast. An unrelated object fails
				// here and is wrapped below.
				RemoteDynamicBeanTypeManagerHome remoteHome = ( RemoteDynamicBeanTypeManagerHome )PortableRemoteObject.narrow( obj, RemoteDynamicBeanTypeManagerHome.class );
				return new DynamicBeanTypeManager.Home( remoteHome );
			}
		} catch ( ProviderImplementationException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			LOGGER.severe( "Exception occurred: " + ExceptionUtilities.getStackTrace( ex ) );
			throw new ProviderImplementationException(
					"Failed to obtain DynamicBeanTypeManager EJB home." + "  config=[ " + sqlConfig + " ]",
					ex );
		} finally {
			// Runs on every path, including a successful return.
			NamingUtilities.close( ctx );
		}
	}


	/**
	 * Loads a dynamic bean type which requires database access.
	 *
	 * @param pDefiner The <code>DynamicBeanType.Definer</code> to use to define the type if found.
	 * @param pProcessedName The processed names which can optionally be used when resolving the type.
	 * @return <code>true</code> if the type was initialized.
	 * @throws ProviderImplementationException Upon a failure to load the type.
	 */
	protected boolean doLoadType( DynamicBeanType.Definer pDefiner, ProcessedName pProcessedName )
	throws ProviderImplementationException {
		String typeName = pDefiner.getTypeName();

		LOGGER.fine( "Attempting to load bean type: " + typeName );

		DynamicBeanTypeManager           beanTypeMgrBean = null;
		SQLDataBeanTypeProvider.TypeInfo typeInfo        = null;

		try {
			// Creates a new bean for each load and removes it in finally, so no instance is kept
			// between loads.
			beanTypeMgrBean = beanTypeMgrHome.create();
			typeInfo        = beanTypeMgrBean.getTypeInfo( sqlConfig, typeName, pProcessedName );

			// A null means the type is unknown, and false is returned instead of an exception.
			if ( typeInfo == null ) {
				return false;
			} else {
				typeInfo.defineType( pDefiner );
				return true;
			}
		} catch ( ProviderImplementationException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			LOGGER.severe( "Exception occurred: " + ExceptionUtilities.getStackTrace( ex ) );
			throw new ProviderImplementationException(
					"Failed to define DynamicBeanType." + "  typeName=[ " + typeName + " ]",
					ex );
		} finally {
			// Runs on every path. beanTypeMgrBean is still null if create() failed.
			EJBUtilities.remove( beanTypeMgrBean );
		}
	}

}
