package com.norvono.core.sql.dataaccess;

import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.dataaccess.spi.AbstractDataAccessProvider;
import com.norvono.core.sql.dataaccess.spi.DataAccessProvider;

import java.util.Collections;
import java.util.Map;

//==========================================================================
/**
 *  Provides a data-access provider implementation which uses
 *  simple mappings from DataAccess classes to DataAccess
 *  implementation classes within the configuration of this
 *  provider.  The basic format is:
 *
 * <pre> 
 * <code> <i>[ da-interface = da-impl [ ,...] ]</i>   </code>
 * </pre> 
 */
public class MapDataAccessProvider
    extends AbstractDataAccessProvider
    implements DataAccessProvider, ServiceProvider
{
    // ======================================================================
    //
    //  CLASS INSTANCES
    //

    private Map interfaceMap                = null;



    // ======================================================================
    //
    //  CONSTRUCTION
    //

    /**
     *  Create an empty data-access provider which provides access to
     *  "DataAccess" implementations.
     */
    public MapDataAccessProvider()
    {
    }




    // ======================================================================
    //
    //  DATA-ACCESS SUPPORT
    //

    /**
     *  Parse the specified parameters and initialize this Provider.
     *
     *  <p>
     *  The basic format is: 
     *
     *  <pre>
     *  <code> <i>[ da-interface = da-impl [ ,...] ]</i>  </code>
     *  </pre>
     *
     *
     *  @param initParameter     
     *  The initialization parameters, as interpreted by this class;
     *  null is treated as an empty mapping.
     *  
     *  
     *  @throws ProviderInitializationException    
     *  Thrown if these parameters are to be considered parsable, but the 
     *  initialization cannot proceed.
     */
    protected void doInitialize(String initParameter)
        throws  ProviderInitializationException
    {
        //  Allow null to mean empty.
        if (initParameter == null)
        {
            // With no parameter every lookup misses. This provider then returns null for every
            // interface, and the factory moves on to the next provider.
            interfaceMap = Collections.EMPTY_MAP;

            return;
        }

        //  Parse the parameters.
        try
        {
            interfaceMap = AbstractServiceProvider.parseConfiguration(
                initParameter, true);

            // The wrapper keeps lookups from changing the mapping after initialization.
            interfaceMap = Collections.unmodifiableMap(interfaceMap);
        }
        catch (ProviderInitializationException exception)
        {
            //  Pass-through of expected exception.
            throw exception;
        }
        catch (Exception exception)
        {
            // Any other parse failure is wrapped, with the raw parameter text in the message.
            throw new ProviderInitializationException(
                "Failed to initialize.  initParameter=[ " +
                initParameter + " ]", exception);
        }
    }



    /**
     *  Return an object capable of handling data-access for the specified
     *  interface, as configured in the parameters when this data-access
     *  provider was initialized, or null if the interface is not supported
     *  by this provider implementation.
     *
     *
     *  @param interfaceClass              
     *  The class which the DataAccess must support; this may not be null.
     *                                                                    
     *  @return Any object which supports data-access on the specified    
     *          class.                                                    
     *                                                                    
     *  @throws ProviderImplementationException                           
     *  Thrown if the implementation of this provider fails.
     */
    protected DataAccess doGetDataAccess(Class interfaceClass)
        throws ProviderImplementationException
    {
        try
        {
            //  Determine whether the specified interface is supported and
            //  instantiate it.
            String interfaceName = interfaceClass.getName();
            // The key is Class.getName(), so a nested interface must be configured under its
            // binary name, e.g. "com.example.Outer$Inner".
            String dataAccessName = 
                (String) interfaceMap.get(interfaceName);

            if (dataAccessName == null)
            {
                // An unmapped interface returns null, which lets the factory ask the next
                // provider.
                return null;
            }

            // A new instance is created on every call, so the mapped class needs an accessible
            // no-argument constructor. Unlike the substitution provider, a mapped class that
            // cannot be found is not treated as unsupported. Its ClassNotFoundException is wrapped
            // below, as is the ClassCastException for a class that is not a DataAccess.
            DataAccess dataAccess = (DataAccess)
                Class.forName(dataAccessName).newInstance();


            //  Return whatever was found.
            return dataAccess;
        }
        catch (ProviderImplementationException exception)
        {
            //  Pass through of expect exception condition.
            throw exception;
        }
        catch (Exception exception)
        {
            throw new ProviderImplementationException(exception);
        }
    }

}
