package com.norvono.core.sql.dataaccess;

import com.norvono.core.CoreConstants;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.spi.ServiceProviderPermission;
import com.norvono.core.sql.dataaccess.spi.DataAccessProvider;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;
import java.util.List;

// ========================================================================
/**
 *  Used as the frontend to the data-access API.  DataAccess objects are
 *  obtained from the configured DataAccessProviders, which are asked in
 *  order until one of them supplies an implementation.
 */
public final class DataAccessFactory
    implements
        ServiceProviderPermission.Constants,
        CoreConstants
{
    // ====================================================================
    //
    //  CLASS CONSTANTS
    //

    /**
     *  Property key used to specify the order in which data-access
     *  implementations should be used.  General initialization
     *  parameters used by any and all implementations can also
     *  be specified (if applicable).
     */
    public static final String DATA_ACCESS_PROVIDER_PROPERTY_BASE = 
        "com.norvono.sql.dataaccess.provider";

    /**
     *  Filename of the ResourceBundle properties file containing the
     *  DataAccess implementation selection and configuration data.
     */
    public static final String DATA_ACCESS_PROPERTIES_FILE = 
        "dataaccess.properties";

    /**
     *  The name of the NorvoNo service of which data-access providers
     *  are extensions.
     */
    public static final String SERVICE_NAME =
        "com.norvono.sql.dataaccess";



    // ====================================================================
    //
    //  CLASS PROPERTIES
    //
    /**
     *  Used to hold the data-access providers which have been configured
     *  for use by this class.
     */
    private static final ServiceProviderList PROVIDER_LIST =
        new ServiceProviderList(
            SERVICE_NAME, 
            DataAccessProvider.class,
            DATA_ACCESS_PROVIDER_PROPERTY_BASE, 
            DATA_ACCESS_PROPERTIES_FILE
            );



    // ====================================================================
    //
    //  INITIALIZATION SUPPORT
    //

    static
    {
        //  Initialize the provider list.
        boolean resetRequired = true;

        // The finally block installs the default configuration both when the reset reports that
        // one is required and when the reset throws. resetRequired only becomes false after a call
        // that returns false, so on the throwing path the default is applied and the exception
        // does not leave the initializer.
        try
        {
            //  Reset the providers.
            resetRequired =  PROVIDER_LIST.resetServiceProviders(null);
        }
        catch (RuntimeException e)
        {
            //  Fall back on the default configuration below.
            resetRequired = true;
        }
        finally
        {
            //  Ensure that an appropriate configuration exists.
            if (resetRequired)
            {
                // The default is a single SubstituteDataAccessProvider. With only that provider,
                // "com.example.da.DataAccess01" resolves to "com.example.da.DefaultDataAccess01".
                DataAccessProvider [] configuration = 
                    getDefaultProviderConfiguration();

                PROVIDER_LIST.resetServiceProviders(null, configuration);
            }
        }
    }


    /**
     *  No public construction.
     */
    private DataAccessFactory()
    {
    }



    // ====================================================================
    //
    //  ACCESSOR UTILITIES
    //

    /**
     *  Get a list containing the currently configured DataAccessProviders
     *  for DataAccessFactory.
     *
     *  
     *  <p>
     *  <strong>PERMISSION</strong>:
     *  This method requires the permission to read the static state.
     *  </p>
     *
     *
     *  @return A list containing the currently configured 
     *  DataAccessProviders, in the order in which they will be checked 
     *  when getDataAccess() is invoked.
     *
     *
     *  @throws SecurityException    
     *  Thrown if the required permission is not granted.
     */
    public static List getDataAccessProviders()
    {
        // This is null when no security manager is installed.
        AccessControlContext context        = getAccessControlContext();

        return PROVIDER_LIST.getServiceProviders(context);
    }




    // ====================================================================
    //
    //  SERVICE UTILITIES
    //

    /**
     *  Return an object capable of doing data access on the specified 
     *  interface.
     *
     *  <p>
     *  Each configured DataAccessProvider is asked, in order, for an
     *  implementation of the interface; the first non-null result is
     *  returned.
     *  </p>
     *
     *
     *  @param interfaceClass    
     *  The class which the DataAccess must support; this may not be null.
     *                                                                       
     *  @return   Any object which supports data-access on the specified
     *            class, or null if no provider supplies one.
     *                                                                       
     *  @throws  NullPointerException                                        
     *  Thrown if the specified interface is null.                           
     *                                                                       
     *  @throws  IllegalArgumentException                                    
     *  Thrown if the specified interface does not extend DataAccess.
     *                                                                       
     *  @throws  IllegalStateException                                       
     *  Thrown if the returned implementation does not implement the
     *  specified interface.
     */
    public static DataAccess getDataAccess(
        Class interfaceClass
        )
        throws NullPointerException, IllegalArgumentException,
            IllegalStateException
    {
        //  Validate parameters.
        if (interfaceClass == null)
        {
            throw new NullPointerException(
                "The specified interface cannot be null." +
                "  daInterface=[ " + interfaceClass + " ]");
        }

        // This check runs before any provider is asked, so providers only ever receive DataAccess
        // or a subtype of it. isAssignableFrom also accepts DataAccess itself and concrete
        // classes, not only interfaces.
        if (!DataAccess.class.isAssignableFrom(interfaceClass))
        {
            throw new IllegalArgumentException(
                "The specified inteface must extend DataAccess." +
                "  daInterface=[ " + interfaceClass + " ]");
        }


        //  Locate any data access.
        DataAccess dataAccess   = null;

        // The loop condition stops at the first provider that returns non-null, and later
        // providers are never asked. Order therefore decides priority: a prepended provider
        // overrides the default substitution for any interface it supplies. This lookup reads the
        // list with a null context rather than the caller's.
        for (Iterator i = PROVIDER_LIST.getServiceProviders(null).iterator(); 
             i.hasNext() && dataAccess == null; )
        {
            DataAccessProvider provider = (DataAccessProvider) i.next();

            // A provider that throws ends the lookup. Nothing here catches, so the exception
            // leaves getDataAccess without the remaining providers being asked.
            dataAccess = provider.getDataAccess(interfaceClass);
        }


        //  If there is data access object, ensure that it is valid.
        if (dataAccess != null && !interfaceClass.isInstance(dataAccess))
        {
            // The result is checked against the requested interface. A provider that returns some
            // other DataAccess is reported here, rather than failing later at the caller's cast.
            throw new IllegalStateException(
                "The returned data-access implementation does not implement " +
                "the specified interface." +
                "  interface=[ " + interfaceClass.getName() + " ]" +
                ", implementationClass=[ " + 
                    dataAccess.getClass().getName() + " ]");
        }


        //  Return whatever should have been found..
        return dataAccess;
    }



    // ====================================================================
    //
    //  CONFIGURATION UTILITIES
    //

    /**
     *  Determine and return the default service-provider configuration
     *  to be used by this factory.
     *
     *
     *  @return The default services provider configuration.
     */
    private static DataAccessProvider[] getDefaultProviderConfiguration()
    {
        //  Declare constants (done for documentation).
        final int PROVIDER_COUNT   = 1;


        //  Create, configure, and initialize the DataAccessProviders
        //  to use as the default.
        DataAccessProvider[] providers = null;

        // The array is built fresh on every call, so each reset that falls back to the default
        // gets its own initialized provider instance.
        providers = new DataAccessProvider[PROVIDER_COUNT];
    
        DataAccessProvider provider = null;

        provider = new SubstituteDataAccessProvider();
        // Null selects the default substitution, which SubstituteDataAccessProvider.doInitialize
        // turns into a single "Default" class-prepend rule.
        provider.initialize(null);

        providers[0] = provider;


        //  Return the default provider configuration.
        return providers;
    }



    /**
     *  Reset all configured data-access providers from the configured
     *  properties.  If the reset reports that a default configuration
     *  is required, the default configuration is applied.
     *
     *  <p>
     *  <b>PERMISSION</b>: This method requires both permission to 
     *  write the system state and to read the properties file.
     *  </p>
     *
     *
     *  @throws  ProviderConfigurationException                       
     *  Thrown if there is a data-access provider problem that could
     *  not be safely recovered from.
     *                                                                
     *  @throws  SecurityException                                    
     *  Thrown if the required permission is not granted.             
     */
    public static void resetDataAccessProviders()
        throws ProviderConfigurationException, SecurityException
    {
        //  Reset the services, falling back on the default configuration.
        AccessControlContext context        = getAccessControlContext();

        // A true result means the reset reports that a default configuration is required. The
        // built-in default is then installed under the same caller context.
        if (PROVIDER_LIST.resetServiceProviders(context))
        {
            DataAccessProvider[] configuration = 
                getDefaultProviderConfiguration();

            PROVIDER_LIST.resetServiceProviders(context, configuration);
        }
    }



    /**
     *  Reset all configured data-access providers with the specified
     *  providers set.
     *
     *  <p>
     *  <strong>PERMISSION</strong>: This method requires the permission 
     *  to write the static state.
     *  </p>
     *
     *
     *  @param providers     
     *  The providers set to be set as the effective current set.
     *
     *
     *  @throws  NullPointerException                                 
     *  Thrown if the given providers set contains null objects.      
     *                                                                
     *  @throws  IllegalArgumentException                             
     *  Thrown if the given providers list contains objects of type 
     *  other than DataAccessProviders.                               
     *                                                                
     *  @throws  IllegalStateException                                
     *  Thrown if the given set is considered to be invalid.
     *
     *  @throws  SecurityException                                    
     *  Thrown if the required permission is not granted.             
     */
    public static void resetDataAccessProviders(
        DataAccessProvider[] providers
        )
        throws NullPointerException, IllegalArgumentException,
            IllegalStateException, SecurityException
    {
        // Unlike the no-argument reset, no default fallback is applied here. Whatever set is
        // accepted becomes the entire lookup order.
        AccessControlContext context        = getAccessControlContext();

        //  Clear any current providers and set the new providers.
        PROVIDER_LIST.resetServiceProviders(context, providers);
    }




    // ====================================================================
    //
    //  EXTENSION UTILITIES
    //

    /**
     *  Prepend the specified DataAccessProviders onto the current set
     *  of DataAccessProviders.  
     *
     *  <p>
     *  <strong>PERMISSION</strong>: This method requires the permission 
     *  to write the static state.
     *  </p>
     *
     *
     *  @param providers         
     *  The providers to be prepended onto the current set of 
     *  providers; this may not be null.
     *
     *
     *  @throws  NullPointerException                                 
     *  Thrown if the given array contains a null object.             
     *                                                                
     *  @throws  IllegalArgumentException                             
     *  Thrown if the given array contains non-DataAccessProvider
     *  objects.                                                      
     *                                                                
     *  @throws  IllegalStateException                                
     *  Thrown if any provider in the given array is invalid.         
     *                                                                
     *  @throws  SecurityException                                    
     *  Thrown if the required permission is not granted.             
     */
    public static void prependDataAccessProviders(
        DataAccessProvider[] providers
        )
        throws NullPointerException, IllegalArgumentException,
        IllegalStateException, SecurityException
    {
        // Prepended providers are asked before every existing provider.
        AccessControlContext context        = getAccessControlContext();

        //  Attempt to prepend the providers.
        PROVIDER_LIST.prependServiceProviders(context, providers);
    }



    /**
     *  Append the specified DataAccessProviders onto the current set
     *  of DataAccessProviders.  
     *
     *  <p>
     *  <strong>PERMISSION</strong>: This method requires the permission 
     *  to write the static state.
     *  </p>
     *  
     *
     *  @param  providers         
     *  The providers to be appended onto the current set of 
     *  providers; this may not be null.
     *
     *
     *  @throws  NullPointerException                                 
     *  Thrown if the given array contains a null object.             
     *                                                                
     *  @throws  IllegalArgumentException                             
     *  Thrown if the given array contains non-DataAccessProvider 
     *  objects.                                                      
     *                                                                
     *  @throws  IllegalStateException                                
     *  Thrown if any provider in the given array is invalid.         
     *                                                                
     *  @throws  SecurityException                                    
     *  Thrown if the required permission is not granted.             
     */
    public static void appendDataAccessProviders(
        DataAccessProvider[] providers
        )
        throws NullPointerException, IllegalArgumentException,
            IllegalStateException, SecurityException
    {
        // Appended providers are asked only for interfaces that no earlier provider supplies.
        AccessControlContext context        = getAccessControlContext();

        //  Attempt to append the DataAccessProviders.
        PROVIDER_LIST.appendServiceProviders(context, providers);
    }



    /**
     *  Get the current security access control context.  If no security
     *  manager is installed, null is returned.
     *
     *
     *  @return The security access control context, or null if no
     *          security manager is installed.
     */
    private static AccessControlContext getAccessControlContext()
    {
        AccessControlContext    context     = null;

        // The check runs on every call, so a security manager installed after this class loaded
        // still applies to later calls.
        if (System.getSecurityManager() != null)
        {
            // The context is taken here so that it describes the calling code's stack when it is
            // handed to the provider list.
            context = AccessController.getContext();
        }

        return context;
    }




    /**
     *  Sample invocation.
     */
    public static void main(String[] args)
    {
        try
        {
            if (args.length == 0)
            {
                System.out.println("Please specify a data access interface.");
                return;
            }

            // args[0] must be a fully qualified interface name such as
            // "com.example.da.DataAccess01". Lookup and reflection failures all end in the catch
            // below.
            Class daClass       = Class.forName(args[0]);
            DataAccess da       = DataAccessFactory.getDataAccess(daClass);

            System.out.println("\nImplementation=[ " +
                da.getClass().getName() + " ]\n");

            // This exercises the properties-driven reset after a lookup. When a security manager
            // is present, it needs the permissions listed on that method.
            DataAccessFactory.resetDataAccessProviders();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
