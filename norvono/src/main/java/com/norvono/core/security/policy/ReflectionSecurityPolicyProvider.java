package com.norvono.core.security.policy;

import com.norvono.core.security.policy.spi.AbstractSecurityPolicyProvider;
import com.norvono.core.security.policy.spi.SecurityPolicyProvider;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.spi.ServiceProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.Set;

/**
A {@link SecurityPolicyProvider} that obtains a {@link SecurityPolicy}
value through reflection against a target (class name and field name).
There are other elements that affect the semantics of the deferencing
of the target. An instance of the target is created
using a <B>public</B> no-arg constructor if the class implements the
{@link SecurityPolicy} and the field name is not specified.
Otherwise, the target is named by both a class and a field name.
The field must be static (and its type must implement {@link SecurityPolicy}).
The value of the field is used as the {@link SecurityPolicy} instance.
When the value is cached, it must not be {@code null} during initialization.
</P>
*/
 
public class ReflectionSecurityPolicyProvider
  extends AbstractSecurityPolicyProvider
  implements ServiceProvider, SecurityPolicyProvider
{
  /**
   * This key is required. Initialization fails without it.
   */
  public static final String TARGET_CLASS_NAME_KEY = "target-class";
  /**
   * This key is optional. When it is absent, the target class itself must implement SecurityPolicy
   * and have a public no-arg constructor.
   */
  public static final String FIELD_NAME_KEY        = "field-name";
  /**
   * The only accepted values are "true" and "false", compared case-sensitively. A missing key
   * means "true".
   */
  public static final String CACHE_KEY             = "cache";
  
  //==================================================================
  // Member data
  //------------------------------------------------------------------
  
  private Class          targetClass   = null;
  /**
   * A null field means policies come from the no-arg constructor of targetClass.
   */
  private Field          field         = null;
  /**
   * A null cachedPolicy marks on-demand mode, and doGetObject relies on this. A cached value must
   * therefore never be null.
   */
  private SecurityPolicy cachedPolicy  = null;
  
  //==================================================================
  // Constructor
  //------------------------------------------------------------------
  
  public ReflectionSecurityPolicyProvider()
  {
    super( false );
  }
  
  //==================================================================
  // AbstractNamedServiceProviderSupport Methods
  //------------------------------------------------------------------
  
  /*===================================================================
    @return {@code null}
  */
  
  protected Set getNamedSupportSubstituteSet()
  {
    return( null );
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
    // Null is rejected before parsing, so the wrapping catch never sees a null parameter.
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
      // The exception is rethrown unchanged so that it is not wrapped twice.
      throw exception;
    }
    catch( Exception exception )
    {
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
    This will configure this security policy provider.
    
    <P>
    This is initialized from the specified properties.
    If the {@code properties} is {@code null}, then
    a {@link ProviderInitializationException} is thrown.
    The {@link AbstractSecurityPolicyProvider#initializeNameSupport(Properties)}
    is used to establish the internal 
    {@link com.norvono.core.spi.GlobalNameSupport} or the
    {@link com.norvono.core.spi.BaseNameSupport}.
    </P>
    
    <P>
    The following are the keys accepted in the properties:
    <UL>
    <LI>{@code target-class} is required</LI>
    <LI>{@code field-name} is required if more than a no-arg constructor
      must be called to obtain the {@link SecurityPolicy} instance</LI>
    <LI>{@code cache} is optional, and can be set to {@code true} or 
      {@code false}. if not specified, then {@code true} is assumed.</LI>
    </UL>
    </P>

    <H3>Case 1 - No-arg Constructor, Obtain {@link SecurityPolicy} On-Demand</H3>
    <P>
    In this case, the {@code target-class} provides the
    name of a class that implements the {@link SecurityPolicy} interface.
    The no-arg constructor of the specified target class is to be used.
    The {@link #getSecurityPolicy} method will run the no-arg constructor and
    return the resulting instance.
    </P>
    <H3>Case 2 - Field-Name Specified, Obtain {@link SecurityPolicy} On-Demand</H3>
    <P>
    In this case, the {@code target-class} provides the
    name of a class and a field inside that class.
    That field is expected to be a static field for a class that
    implements interface. The {@link #getSecurityPolicy} value
    will dereference that field for each request.
    </P>
    <H3>Case 3 - Field-Name Specified, Obtain {@link SecurityPolicy} Caching Value on Initialization</H3>
    <P>
    In this case, the {@code target-class} provides the
    name of a class and a field inside that class.
    The field in the specified class is assumed to be
    static and the value assigned to it cannot be {@code null}.
    This value will be cached. The field will only be dereferenced
    once during initialization, and that value will be
    cached as the result of {@link #getSecurityPolicy} calls.
    For example, in the default use of this provider, the
    {@link AccessControllerPolicy#INSTANCE} field is cached.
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
    // IllegalStateException. A failed doInitialize leaves the provider unmarked.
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
      // Name support is set up first, so a bad name configuration fails before any class loading.
      initializeNameSupport( properties );
      
      // Now, allow the target class to be loaded or throw an exception.
      
      String className = properties.getProperty( TARGET_CLASS_NAME_KEY );
      
      if( className == null )
      {
        throw new ProviderInitializationException
        (
          "The '" + TARGET_CLASS_NAME_KEY + "' initialization parameter must be specified."
        );
      }
      
      // Thread context classloader has priority over the
      // classloader which loaded this class.
      
      ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
      
      if( contextLoader != null )
      {
        try
        {
          // Passing true runs the static initializers now, so a static field such as INSTANCE is
          // already assigned when it is read below.
          targetClass = Class.forName( className, true, contextLoader );
        }
        catch( ClassNotFoundException exception )
        {
          // Just ignore this exception at this point.
          // A later try will be done using the current classloader.
          
          targetClass = null;
        }
      }
      
      // targetClass is still null here when there is no context loader or it could not find the
      // class.
      if( targetClass == null )
      {
        try
        {
          // This one-argument form uses the loader that loaded this provider class.
          targetClass = Class.forName( className );
        }
        catch( ClassNotFoundException exception )
        {
          throw new ProviderInitializationException
          (
            "Failed to load target class."
            + "  targetClassName=[ " + className + " ]"
          , exception
          );
        }
      }
      
      // Look up the field name.
      
      String fieldName = properties.getProperty( FIELD_NAME_KEY );
      
      Class  policyClass = SecurityPolicy.class;
      
      if( fieldName != null )
      {
        try
        {
          // getField finds only public fields, including inherited ones. A non-public field
          // therefore fails here.
          field = targetClass.getField( fieldName );
        }
        catch( Exception exception )
        {
          throw new ProviderInitializationException
          (
            "Unable to obtain the specified field from the specified target class."
            + "  fieldName=[ " + fieldName + " ]"
            + ", targetClass=[ " + targetClass.getName() + " ]"
          );
        }
        
        // The value is read with field.get(null), which works only for a static field.
        if( ! Modifier.isStatic( field.getModifiers() ) )
        {
          throw new ProviderInitializationException
          (
            "The specified field name must be a static field of the specified class."
            + "  The field was found, but is not static."
            + "  fieldName=[ " + fieldName + " ]"
            + ", targetClass=[ " + targetClass.getName() + " ]"
          );
        }
        
        Class fieldType = field.getType();
        
        // The check is on the declared type. For example, a field declared as Object is rejected
        // even if it holds a policy, and this is what makes the later casts succeed.
        if( ! policyClass.isAssignableFrom( fieldType ) )
        {
          throw new ProviderInitializationException
          (
            "The specified type of the field with the specified field name must implement the"
            + " " + SecurityPolicy.class.getName() + " interface."
            + "  fieldType=[ " + fieldType.getName() + " ]"
            + ", fieldName=[ " + fieldName + " ]"
            + ", targetClass=[ " + targetClass.getName() + " ]"
          );
        }
      }
      else
      {
        // The 'field-name' was not specified, the class MUST have a
        // public no-arg constructor implementing the SecurityPolicy interface.
            
        if( policyClass.isAssignableFrom( targetClass ) )
        {
          // It's the right interface, check for the constructor.
          
          try
          {
            // This confirms that a public no-arg constructor exists, because later lookups call
            // newInstance.
            targetClass.getConstructor();
          }
          catch( Exception exception )
          {
            throw new ProviderInitializationException
            (
              "If the '" + FIELD_NAME_KEY + "'"
              + " parameter is not specified, then the specified target class"
              + " name MUST be a class that has a public no-arg constructor."
            );
          }
        }
        else
        {
          // The target class needs to implement the SecurityPolicy interface.
          
          throw new ProviderInitializationException
          (
            "If the '" + FIELD_NAME_KEY + "' parameter is not specified, then the specified"
            + " target class name MUST be a class that implements"
            + " " + SecurityPolicy.class.getName() + "."
            + "  targetClass=[ " + targetClass.getName() + " ]"
          );
        }
      }
      
      String value = properties.getProperty( CACHE_KEY );
      
      // A missing key enables caching. Only the exact string "true" also enables it.
      if(  ( value == null ) || ( "true".equals( value ) ) )
      {
        // Caching is the default when the cache key is not specified.
        
        try
        {
          if( field != null )
          {
            // The static field is read once here, and later changes to it are not seen.
            cachedPolicy = (SecurityPolicy)field.get( null );
            
            // A null value cannot be cached, because null in cachedPolicy means on-demand mode.
            if( cachedPolicy == null )
            {
              throw new ProviderInitializationException
              (
                "When obtaining the security policy through a field and cacheing"
                + " the value, then the value of that field cannot be null."
              );
            }
          }
          else
          {
            // One instance is created here and shared by every later lookup.
            cachedPolicy = (SecurityPolicy)targetClass.newInstance();
          }
        }
        catch( ProviderInitializationException exception )
        {
          throw exception;
        }
        catch( Exception exception )
        {
          throw new ProviderInitializationException
          (
            "Failed to obtain the SecurityPolicy value to cache."
          , exception
          );
        }
      }
      else if( "false".equals( value ) )
      {
        // No value is cached, so each lookup reads the field again or constructs a new instance.
        cachedPolicy = null;
      }
      else
      {
        // Any other value for the cache key is illegal.
        
        throw new ProviderInitializationException
        (
          "The '" + CACHE_KEY + "' parameter must either be set to \"true\" or \"false\"."
          + "  value=[ " + value + " ]"
        );
      }
    }
    catch( ProviderInitializationException exception )
    {
      // The exception is rethrown unchanged so that it is not wrapped twice.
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
    This returns the cached {@link SecurityPolicy} if there is one.
    Otherwise the policy is obtained from the static field or
    created with the no-arg constructor of the target class.
    If there is any error actually obtaining the object, a
    {@link ProviderImplementationException} is thrown.
    
    @param processedName will never be {@code null}.
    
    @return instance of {@link SecurityPolicy}, or {@code null} if none.
    
    @throws ProviderImplementationException failure to lookup the named object.
    
    @see getSecurityPolicy
  */
  
  protected Object doGetObject( ProcessedName processedName )
  throws ProviderImplementationException
  {
    // A cached policy is returned for every processed name. The name is not consulted.
    if( cachedPolicy != null )
    {
      return( cachedPolicy );
    }
    
    Object         object = null;
    SecurityPolicy policy;
    
    try
    {
      if( field != null )
      {
        // The field is read on each call, so later reassignments are seen. If the field is null at
        // that moment, null is returned.
        policy = (SecurityPolicy)field.get( null );
      }
      else
      {
        // Each call creates a fresh instance, so instances are not shared between lookups.
        policy = (SecurityPolicy)targetClass.newInstance();
      }
    }
    catch( Exception exception )
    {
      // Any reflection or constructor failure is wrapped, with the processed name in the message.
      throw new ProviderImplementationException
      (
        "Failed to obtain SecurityPolicy through refleection."
        + "  policyName=[ " + processedName + " ]"
      , exception
      );
    }
    
    return( policy );
  }
}
