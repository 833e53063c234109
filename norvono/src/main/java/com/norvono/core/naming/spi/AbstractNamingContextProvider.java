package com.norvono.core.naming.spi;

import com.norvono.core.spi.AbstractNamedServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Abstract base implementation of a {@link NamingContextProvider} and {@link ServiceProvider}. This implementation
 * provides the basic functionality necessary to process lookup names then delegate to the abstract method
 * {@link #doGetContext(ProcessedName)} for the actual context retrieval.
 */
public abstract class AbstractNamingContextProvider extends AbstractNamedServiceProvider implements ServiceProvider,
      NamingContextProvider
{
   /**
    * Default constructor. Equivalent to calling the other constructor with <code>false</code>.
    */
   protected AbstractNamingContextProvider()
   {
      // Passes false as the initialized flag to the super class.
      this( false );
   }


   /**
    * Constructor. Initialize a new instance.
    *
    * @param initialized The flag passed on to the super class constructor.
    */
   protected AbstractNamingContextProvider( boolean initialized )
   {
      super( initialized );
   }


   /**
    * Final, so every lookup runs the same steps in this order: null check, initialization check,
    * name processing, then doGetContext. A null name is rejected before the initialization check
    * is made.
    */
   @Override
   public final Context getContext( String ctxName )
         throws IllegalStateException, NamingException, ProviderImplementationException
   {
      if( ctxName == null )
      { // Bad input.
         throw new NullPointerException( "The specified context name may not be null." );
      }

      assertInitialized();

      // Process the specified name before doing the lookup.
      ProcessedName procName = processName( ctxName );
      // Returns null rather than throwing, and doGetContext is therefore only ever reached with a
      // non-null processed name.
      if( procName == null )
      { // The provided name is not accepted by this provider.
         return null;
      }

      // Delegate to the specific implementation.
      return doGetContext( procName );
   }


   // Abstract Methods //////////////////////////////////////////////////////

   /**
    * Do the actual work of getting a context.
    *
    * @param procName The processed name to use for the lookup. No modifications to this parameter should be made.
    * @return The context requested or null if it could not be found but no error occurred.
    * @throws NamingException An error occurred while getting the requested context.
    * @throws ProviderImplementationException A logic error occurred in the implementation of this provider.
    */
   protected abstract Context doGetContext( ProcessedName procName )
         throws NamingException, ProviderImplementationException;
}
