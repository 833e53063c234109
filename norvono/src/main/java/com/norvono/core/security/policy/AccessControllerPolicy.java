package com.norvono.core.security.policy;

import java.io.Serializable;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.Permission;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

/**
This is the {@link SecurityPolicy} implementation that is
consistent with the {@link AccessController} semantics.
Every permission is checked by the normal
{@link AccessController} mechanisms.
*/

public final class AccessControllerPolicy
  implements SecurityPolicy, Serializable
{
  /**
   * This is a shared instance. equals treats every instance of this class as equal, so callers may
   * compare against it or use it directly.
   */
  public static final AccessControllerPolicy INSTANCE
    = new AccessControllerPolicy();
  
  //==================================================================
  // SecurityPolicy Methods
  //------------------------------------------------------------------
  
  /*===================================================================
    @param subject cannot be {@code null}.
    @param perission cannot be {@code null}.
    
    @return {@code false} if {@link AccessControlException} is thrown.
    @throws NullPointerException if either of the parameters are {@code null}.
  */
  
  public boolean checkPermission
  ( 
    final Subject subject,
    final Permission permission
  )
  throws NullPointerException
  {
    boolean        success = false;
    if ( ( subject == null ) || ( permission == null ) )
    {
      throw new NullPointerException
      (
        "Neither of the specified parameters may be null."
        + "  subject=[ " + subject + " ]"
        + ", permission=[ " + permission + " ]"
      );
    }
    
    // The check runs inside the action so that the subject's principals are combined into the
    // evaluated protection domains.
    PrivilegedExceptionAction action = new PrivilegedExceptionAction()
    {
      public Object run() throws AccessControlException
      {
        java.security.AccessController.checkPermission( permission );
        return( null );
      }
    };
    
    try
    {
      try
      {
        // A null AccessControlContext means the caller's own stack does not restrict the result.
        // Only the action and the subject are considered.
        Subject.doAsPrivileged( subject, action, null );
        success = true;
      }
      catch( PrivilegedActionException exception )
      {
        // AccessControlException is unchecked, so it leaves doAsPrivileged directly and reaches
        // the outer catch. This unwrap applies only to checked exceptions.
        throw exception.getException();
      }
    }
    catch( AccessControlException exception )
    {
      // A permission denial is the only outcome reported as false.
      success = false;
    }
    catch( Exception exception )
    {
      // Any other failure is rethrown unchecked rather than reported as a denial.
      throw new RuntimeException( exception );
    }
    
    return( success );
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    @param principal cannot be {@code null}.
    @param perission cannot be {@code null}.
    
    @return {@code false} if {@link AccessControlException} is thrown.
    @throws NullPointerException if either of the parameters are {@code null}.
  */
  
  public boolean checkPermission
  ( 
    Principal  principal,
    Permission permission
  )
  throws NullPointerException
  {
    if ( ( principal == null ) || ( permission == null ) )
    {
      throw new NullPointerException
      (
        "Neither of the specified parameters may be null."
        + "  principal=[ " + principal + " ]"
        + ", permission=[ " + permission + " ]"
      );
    }
    
    Set principals = new HashSet( 3 );
    principals.add( principal );
    
    // The subject is read-only and has the single principal and no credentials, so the check
    // cannot alter it.
    Subject subject = new Subject
    (
      true, 
      principals, 
      Collections.EMPTY_SET, 
      Collections.EMPTY_SET 
    );
    
    return( checkPermission( subject, permission ) );
  }
  
  //==================================================================
  // Object Methods
  //------------------------------------------------------------------
  
  public boolean equals( Object other )
  {
    if ( other == null )
    {
      return( false );
    }
    
    if ( this == other )
    {
      return( true );
    }
    
    // The class is final, so this makes all instances equal.
    return( this.getClass() == other.getClass() );
  }
  
  //------------------------------------------------------------------
  
  public int hashCode()
  {
    // The hash depends only on the class name, which keeps it consistent with equals across
    // instances.
    return( this.getClass().getName().hashCode() );
  }
}
