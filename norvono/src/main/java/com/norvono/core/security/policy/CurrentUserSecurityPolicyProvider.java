package com.norvono.core.security.policy;

import com.norvono.core.security.SecurityUtilities;
import com.norvono.core.security.UserContext;
import com.norvono.core.security.policy.spi.AbstractSecurityPolicyProvider;
import com.norvono.core.security.policy.spi.SecurityPolicyProvider;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.spi.ServiceProvider;

import java.util.Properties;

/**
A {@link SecurityPolicyProvider} implementation that obtains
the {@link SecurityPolicy} instances from the current user context.
The {@link SecurityPolicy} is obtained from the
{@link com.norvono.core.security.UserContext}.

<P>
At this point, the only operation support is the case where the
{@link com.norvono.core.spi.GlobalNameSupport} or
{@link com.norvono.core.spi.BaseNameSupport} is enabled.
Instead of returning the exact context name, a substituted context
name is used. Thus, a context name of {@code active}
can be mapped to the {@code security.active.policy} object
within the current user context using the {@link com.norvono.core.spi.BaseNameSupport}
mechanism. Of course, the {@link com.norvono.core.spi.ServiceProvider}'s initialization
parameters can be tweaked to anything you wish to the suit the needs.
</P>
*/
 
public class CurrentUserSecurityPolicyProvider
  extends AbstractSecurityPolicyProvider
  implements ServiceProvider, SecurityPolicyProvider
{
  //==================================================================
  // Constructor
  //------------------------------------------------------------------
  
  public CurrentUserSecurityPolicyProvider()
  {
    super( false );
  }
  
  //==================================================================
  // ServiceProvider Interface
  //------------------------------------------------------------------
  
  /*===================================================================
    This initialize the {@link ServiceProvider} based on an encoded
    initialization parameter. Please refer to the
    {@link AbstractServiceProvider#parseConfiguration}
    method for a complete definition of the encoding mechanism.
    
    @param initParameter cannot be {@code null}.
    
    @throws ProviderInitializationException failed to initialize.
  */
  
  protected void doInitialize( String initParameter )
  throws ProviderInitializationException
  {
    if( initParameter == null )
    {
      throw new ProviderInitializationException
      (
        "The specified initializaton parameter cannot be null."
      );
    }
    
    try
    {
      Properties properties
        = AbstractServiceProvider.parseConfiguration( initParameter, true );
      
      doInitialize( properties );
    }
    catch( ProviderInitializationException exception )
    {
      // The exception is rethrown unchanged so that it is not wrapped a second time by the generic
      // catch below.
      throw exception;
    }
    catch( Exception exception )
    {
      // Any other parse or setup failure is wrapped, and the raw parameter is kept in the message.
      throw new ProviderInitializationException
      (
        "Failed to initialize."
        + "  initParameter=[ " + initParameter + " ]"
      , exception
      );
    }
  }
  
  //==================================================================
  // ServiceProvider Interface
  //------------------------------------------------------------------
  
  /*===================================================================
    This will configure the current user context security policy provider.
    
    <P>
    This is initialized from the specified properties.
    If the {@code properties} is {@code null}, then
    a {@link ProviderInitializationException} is thrown.
    The {@link AbstractSecurityPolicyProvider#initializeNameSupport(Properties)}
    is used to establish the internal 
    {@link com.norvono.core.spi.GlobalNameSupport} or the
    {@link com.norvono.core.spi.BaseNameSupport}.
    </P>
    
    @param properties required to properly initialize the object.
    
    @throws IllegalStateException the object has already been initialized.
    @throws ProviderInitializationException failure to initialize.
    
    @see #getSecurityPolicy
  */

  public void initialize( Properties properties )
  throws IllegalStateException, ProviderInitializationException
  {
    // The monitor makes the check, the setup and the marking one step, so a second call throws
    // IllegalStateException. If doInitialize throws, markInitialized is skipped.
    synchronized( monitor )
    {
      assertNotInitialized();
      
      doInitialize( properties );
      
      markInitialized();
    }
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    @see #initialize
  */
  
  protected void doInitialize( Properties properties )
  throws ProviderInitializationException
  {
    if( properties == null )
    {
      throw new ProviderInitializationException
      (
        "The specified initialization properties cannot be null."
      );
    }
    
    try
    {
      // Name support is the only state this provider configures. Policies themselves are read at
      // lookup time.
      initializeNameSupport( properties );
    }
    catch( ProviderInitializationException exception )
    {
      // The exception is rethrown as is, so it is not wrapped twice.
      throw exception;
    }
    catch( Exception exception )
    {
      throw new ProviderInitializationException
      (
        "Failed to initialize."
      , exception
      );
    }
  }

  //==================================================================
  // Protected Methods
  //------------------------------------------------------------------
  
  /*===================================================================
    This assumes that the {@link com.norvono.core.security.UserContext}'s
    attribute space contains an object that is an instance of
    {@link SecurityPolicy} associated with the user context name.
    
    <P>
    If some sort of failure occurs, then an {@link ProviderImplementationException}
    is thrown. If no {@link com.norvono.core.security.UserContext} is
    current, or no user context attribute with the specified name exists,
    or the object is not an instance of {@link SecurityPolicy}, then {@code null}
    is returned.
    </P>
    
    @param processedName will never be {@code null}.
    
    @return an instance of {@link SecurityPolicy}, or {@code null}.
    
    @throws ProviderImplementationException failure to lookup the named object.
  */
  
  protected Object doGetObject( ProcessedName processedName )
  throws ProviderImplementationException
  {
    Object         object = null;
    
    try
    {
      // The context is read on every lookup, so the result follows whichever user context is
      // current on the calling thread.
      UserContext userContext = SecurityUtilities.getCurrentUserContext();
      
      if( userContext == null )
      {
        // Returning null, rather than throwing, lets the factory go on to the next provider.
        return( null );
      }
      
      // The processed name is mapped through the configured name support before the attribute
      // lookup. For example, active may map to security.active.policy.
      String mappedName = getDefaultSubstitute( processedName );
      Object attribute  = userContext.getAttribute( mappedName );
      
      // instanceof is also false for null, so a missing attribute and a wrong type both give null.
      if( ! ( attribute instanceof SecurityPolicy ) )
      {
        return( null );
      }
      
      return( (SecurityPolicy)attribute );
    }
    catch( Exception exception )
    {
      // Failures from the user context lookup itself are also wrapped here, with the processed
      // name in the message.
      throw new ProviderImplementationException
      (
        "Failed to obtain SecurityPolicy from the current user context."
        + "  policyName=[ " + processedName + " ]"
      , exception
      );
    }
  }
}
