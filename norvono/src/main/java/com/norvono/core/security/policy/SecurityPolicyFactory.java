package com.norvono.core.security.policy;

import com.norvono.core.CoreConstants;
import com.norvono.core.security.policy.spi.SecurityPolicyProvider;
import com.norvono.core.spi.NamedServiceProviderSupport;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.spi.ServiceProviderPermission;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
This class is a factory used for obtaining {@link SecurityPolicy}
instances. The mechanism for locating {@link SecurityPolicy}
instances is managed with {@link SecurityPolicyProvider}s.

<P>
The providers are configured through the
{@link #SECURITY_POLICY_PROVIDER_PROPERTY_BASE} properties and the
<EM>security-policy.properties</EM> file. If no providers are configured,
then a default {@link ReflectionSecurityPolicyProvider} returning
{@link AccessControllerPolicy#INSTANCE} is installed.
</P>

<P>
When a request for a {@link SecurityPolicy} is made,
the list of {@link SecurityPolicyProvider}s is searched
to see if a get policy can be made.
</P>

<P>
The installation of a {@link SecurityPolicyProvider} instance
requires the caller to have a {@link ServiceProviderPermission}
for the action.
</P>
*/

public final class SecurityPolicyFactory
  implements ServiceProviderPermission.Constants,
    NamedServiceProviderSupport.Constants, CoreConstants
{
  public static final String SECURITY_POLICY_PROVIDER_PROPERTY_BASE = "com.norvono.security.policy.provider";
  
  public static final String SECURITY_POLICY_PROPERTIES_FILE = "security-policy.properties";
  public static final String SERVICE_NAME                    = "com.norvono.security.policy";

  /**
   * One list serves the whole class, and its order decides which provider answers a policy name
   * first.
   */
  private static final ServiceProviderList PROVIDER_LIST;
  
  static
  {
    PROVIDER_LIST = new ServiceProviderList
    (
      SERVICE_NAME
      , SecurityPolicyProvider.class
      , SECURITY_POLICY_PROVIDER_PROPERTY_BASE
      , SECURITY_POLICY_PROPERTIES_FILE
    );
    
    // The flag starts true, so an exception from the configured reset still leads to the default
    // being installed.
    boolean needDefaultResetObj = true;
    
    try
    {
      // The result is true when the configured providers leave the list empty and the default set
      // is needed.
      needDefaultResetObj = PROVIDER_LIST.resetServiceProviders( null );
    }
    catch( RuntimeException e )
    {
      // The flag stays true, so the default set is installed below.
    }
    finally
    {
      if( needDefaultResetObj )
      {
        // Need to do this in a finally. if the resetServiceProviders
        // throws an exception, then the default provider list needs
        // to be set.
        
        SecurityPolicyProvider[] providerSet = getDefaultProviderConfiguration();
        PROVIDER_LIST.resetServiceProviders( null, providerSet );
      }
    }
  }
  
  //==================================================================
  // Private Constructor
  //------------------------------------------------------------------
  
  private SecurityPolicyFactory()
  {
  }
  
  //==================================================================
  // Public Static Methods
  //------------------------------------------------------------------
  
  /*===================================================================
    This will obtain a {@link SecurityPolicy} using a policy name.
    If a {@link SecurityPolicy} with that name cannot be found,
    then an {@link IllegalArgumentException} is thrown.
    
    @param policyName cannot be {@code null}.
    
    @return instance of {@link SecurityPolicy}.
    
    @throws NullPointerException {@code policyName} is {@code null}.
    @throws IllegalArgumentException unable to find the specified
      policy name by the security policy providers.
  */
  
  public static SecurityPolicy getSecurityPolicy( String policyName )
  throws NullPointerException
  {
    // Passing a null default lets a failed lookup show up as null, which is turned into an
    // exception below.
    SecurityPolicy securityPolicy = getSecurityPolicy( policyName, null );
    
    if( securityPolicy == null )
    {
      throw new IllegalArgumentException
      (
        "The specified policy name could not be handled by any of the"
        + " installed providers."
        + "  policyName=[ " + policyName + " ]"
      );
    }
    
    return( securityPolicy );
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    This will obtain a {@link SecurityPolicy} using a policy name.
    If a {@link SecurityPolicy} with that name
    cannot be found, then {@code defaultPolicy} will be returned.
    
    @param policyName cannot be {@code null}.
    @param defaultPolicy may be {@code null}.
    
    @return instance of {@link SecurityPolicy}, or {@code defaultPolicy}.
    
    @throws NullPointerException {@code policyName} is {@code null}.
  */
  
  public static SecurityPolicy getSecurityPolicy
  ( 
    String         policyName,
    SecurityPolicy defaultPolicy
  )
  throws NullPointerException
  {
    if( policyName == null )
    {
      throw new NullPointerException( "The specified poilicy name cannot be null." );
    }
    
    SecurityPolicy securityPolicy = null;
    
    // Lookups pass a null context, unlike the listing and reset methods, which pass the caller's
    // context when a security manager is installed.
    List providers = PROVIDER_LIST.getServiceProviders( null );
    
    // The loop stops at the first provider that returns a non-null policy, so earlier providers
    // shadow later ones.
    for( Iterator list = providers.iterator(); list.hasNext() && securityPolicy == null; )
    {
      SecurityPolicyProvider provider = (SecurityPolicyProvider)list.next();
      
      securityPolicy = provider.getSecurityPolicy( policyName );
    }
    
    if( securityPolicy == null )
    {
      // defaultPolicy may itself be null, in which case null is returned.
      securityPolicy = defaultPolicy;
    }
    
    return( securityPolicy );
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    This lists the currently configured installed {@link SecurityPolicyProvider}
    classes.
    
    <P>
    The ordering of the {@link List} determines the order in which
    {@link SecurityPolicyProvider} instances are consulted in
    {@link SecurityPolicy} resolution.
    </P>
    
    @return List of {@link SecurityPolicyProvider} instances.
    
    @throws ProviderConfigurationException
    @throws SecurityException
  */
  
  public static List getSecurityPolicyProviders()
  {
    // The caller's context is passed so that the list can apply its permission checks against the
    // real caller.
    AccessControlContext context = getAccessControlContext();
    
    return( PROVIDER_LIST.getServiceProviders( context ));
  }
  
  //------------------------------------------------------------------
  
  private static SecurityPolicyProvider[] getDefaultProviderConfiguration()
  {
    SecurityPolicyProvider[] providerSet     = new SecurityPolicyProvider[1];
    ReflectionSecurityPolicyProvider provider    = new ReflectionSecurityPolicyProvider();
    Properties               properties      = new Properties();
    
    // The wildcard * is registered as the first supported name, so the default provider is meant
    // to answer any policy name.
    properties.setProperty( "support.1", "*" );
    properties.setProperty( ReflectionSecurityPolicyProvider.TARGET_CLASS_NAME_KEY
      , AccessControllerPolicy.class.getName() );
    properties.setProperty( ReflectionSecurityPolicyProvider.FIELD_NAME_KEY
      , "INSTANCE" );
    // With caching on, AccessControllerPolicy.INSTANCE is read once during initialize, and the
    // same object is returned for every name.
    properties.setProperty( ReflectionSecurityPolicyProvider.CACHE_KEY
      , "true" );
    
    // Any initialization failure propagates to the caller, which includes the static initializer
    // above.
    provider.initialize( properties );
    
    providerSet[0] = provider;
    
    return( providerSet );
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    This will reset the list of {@code SecurityPolicyProvider}s.
    If the resulting set of providers is empty,
    then a default set is added to the set.
    
    <P>
    This operation requires ServiceProviderPermission permission.
    </p>
    
    @throws ProviderConfigurationException a non-security related error.
    @throws SecurityException a security-related error.
    
    @see #resetSecurityPolicyProviders(SecurityPolicyProvider[])
    
    @see ServiceProviderPermission
    @see ServiceProviderPermission#RESET
  */
  
  public static void resetSecurityPolicyProviders()
  throws ProviderConfigurationException, SecurityException
  {
    AccessControlContext context = getAccessControlContext();
    
    // The caller's context is used for both resets, so the default set is installed under the same
    // permission checks.
    boolean needDefaultResetObj = PROVIDER_LIST.resetServiceProviders( context );
    
    if( needDefaultResetObj )
    {
      SecurityPolicyProvider[] providerSet = getDefaultProviderConfiguration();
      PROVIDER_LIST.resetServiceProviders( context, providerSet );
    }
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    This provides a bulk-oriented method for adding a set of
    {@link SecurityPolicyProvider}s to the system. In general,
    this should be used when the sequence of the security-policy providers
    might differ from the default set installed.
    
    <P>
    This operation requires ServiceProviderPermission permission.
    </p>
    
    @param providerSet cannot be {@code null}.
    
    @throws NullPointerException {@code providerSet} is {@code null}.
    @throws IllegalArgumentException {@code providerSet} is an empty array.
    @throws IllegalStateException there are already {@link SecurityPolicyProvider}s configured.
    
    @throws SecurityException
    
    @see #resetSecurityPolicyProviders()
    
    @see ServiceProviderPermission
    @see ServiceProviderPermission#RESET
  */
  
  public static void resetSecurityPolicyProviders
  ( 
    SecurityPolicyProvider[] providerSet 
  )
  throws NullPointerException, IllegalArgumentException, 
    IllegalStateException, SecurityException
  {
    AccessControlContext context = getAccessControlContext();
    
    // No default is added here, so the given array fully replaces the current providers.
    PROVIDER_LIST.resetServiceProviders( context, providerSet );
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    This adds a set of {@link SecurityPolicyProvider}s to the
    head of the list of {@link SecurityPolicyProvider}s.
    
    <P>
    This operation requires ServiceProviderPermission permission.
    </p>

    @param providerSet cannot be {@code null}.
    
    @throws NullPointerException {@code providerSet} is {@code null}.
    @throws IllegalArgumentException {@code providerSet} is an empty array.
    
    @throws ProviderConfigurationException a non-security related error.
    @throws SecurityException a security-related error.
    
    @see #appendSecurityPolicyProviders
    
    @see ServiceProviderPermission
    @see ServiceProviderPermission#ADD
    @see ServiceProviderPermission#RESET
  */
  
  public static void prependSecurityPolicyProviders
  ( 
    SecurityPolicyProvider[] providerSet 
  )
  throws NullPointerException, IllegalArgumentException, 
    IllegalStateException, SecurityException
  {
    AccessControlContext context = getAccessControlContext();
    
    // Prepended providers are consulted before the existing ones in getSecurityPolicy.
    PROVIDER_LIST.prependServiceProviders( context, providerSet );
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    This adds a set of {@link SecurityPolicyProvider}s to the end
    of the list of {@link SecurityPolicyProvider}s.
    
    <P>
    This operation requires ServiceProviderPermission permission.
    </p>

    @param providerSet cannot be {@code null}.
    
    @throws NullPointerException {@code providerSet} is {@code null}.
    @throws IllegalArgumentException {@code providerSet} is an empty array.
    
    @throws ProviderConfigurationException a non-security related error.
    @throws SecurityException a security-related error.
    
    @see #prependSecurityPolicyProviders
    
    @see ServiceProviderPermission
    @see ServiceProviderPermission#ADD
    @see ServiceProviderPermission#RESET
  */
  
  public static void appendSecurityPolicyProviders
  ( 
    SecurityPolicyProvider[] providerSet 
  )
  throws NullPointerException, IllegalArgumentException,
    IllegalStateException, SecurityException
  {
    AccessControlContext context = getAccessControlContext();
    
    // Appended providers are consulted only after every existing provider has returned null.
    PROVIDER_LIST.appendServiceProviders( context, providerSet );
  }
    
  //==================================================================
  // Private Static Methods
  //------------------------------------------------------------------
  
  private static AccessControlContext getAccessControlContext()
  {
    if( System.getSecurityManager() == null )
    {
      // In the case there is no security manager "on",
      // then there is no need to actually provide an
      // "access control context". In which case, a
      // security exception will not be thrown in the call
      // stream.
      
      return( null );
    }
    
    // This captures the current call stack's context, so checks made later inside the provider
    // list are evaluated against the caller of the public method.
    return( AccessController.getContext() );
  }
  
}
