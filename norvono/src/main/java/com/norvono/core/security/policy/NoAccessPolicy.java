package com.norvono.core.security.policy;

import com.norvono.core.io.IOUtilities;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.security.Permission;
import java.security.Principal;

import javax.security.auth.Subject;

/**
This is the {@link SecurityPolicy} implementation which always fails.
*/

public final class NoAccessPolicy
  implements SecurityPolicy, Serializable
{
  /**
   * This is a shared instance. equals treats every instance of this class as equal.
   */
  public static final NoAccessPolicy INSTANCE
    = new NoAccessPolicy();
  
  //==================================================================
  // SecurityPolicy Methods
  //------------------------------------------------------------------
  
  /*===================================================================
    This call will always return {@code false}.
    
    @param subject cannot be {@code null}.
    @param perission cannot be {@code null}.
    
    @okThrows NullPointerException
  */
  
  public boolean checkPermission
  ( 
    final Subject  subject,
    final Permission permission
  )
  throws NullPointerException
  {
    // Null arguments are rejected even though the result is always false, so callers see the same
    // contract as the other policies.
    if ( ( subject == null ) || ( permission == null ) )
    {
      throw new NullPointerException
      (
        "Neither of the parameters may be null."
        + "  subject=[ " + subject + " ]"
        + ", permission=[ " + permission + " ]"
      );
    }
    
    return( false );
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    This call will always return {@code false}.
    
    @param principal cannot be {@code null}.
    @param perission cannot be {@code null}.
    
    @okThrows NullPointerException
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
        "Neither of the parameters may be null."
        + "  principal=[ " + principal + " ]"
        + ", permission=[ " + permission + " ]"
      );
    }
    
    return( false );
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
    
    // The class is final, so any two instances are equal.
    return( this.getClass() == other.getClass() );
  }
  
  //------------------------------------------------------------------
  
  public int hashCode()
  {
    // Every instance has the same hash, which matches equals.
    return( this.getClass().getName().hashCode() );
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    The output of this operation will be a Java Security Policy file
    with the following contents:
    <PRE>
      grant {
      
      };
    </PRE>
  */
  
  public String toString()
  {
    // The initial capacity of 300 is well above the few characters written.
    StringWriter stringWriter = new StringWriter( 300 );
    PrintWriter  printWriter  = new PrintWriter( stringWriter );
    
    printWriter.println( "grant {" );
    // This writes an empty line inside the grant block, which leaves the block with no
    // permissions. println uses the platform line separator.
    printWriter.println();
    printWriter.println( "};" );
    // Both writers are flushed before the buffer is read.
    printWriter.flush();
    stringWriter.flush();
    
    String policyText = stringWriter.toString();
    
    // The text is captured before closing, so closing does not affect the returned string.
    IOUtilities.close( stringWriter );
    IOUtilities.close( printWriter );
    
    return( policyText );
  }
}
