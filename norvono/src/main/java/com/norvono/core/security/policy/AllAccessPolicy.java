package com.norvono.core.security.policy;

import com.norvono.core.io.IOUtilities;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.security.Permission;
import java.security.Principal;

import javax.security.auth.Subject;

/**
This is the {@link SecurityPolicy} implementation for which every security check succeeds.
*/

public final class AllAccessPolicy
  implements SecurityPolicy, Serializable
{
  /**
   * This is a shared instance. equals treats every instance of this class as equal.
   */
  public static final AllAccessPolicy INSTANCE
    = new AllAccessPolicy();
  
  //==================================================================
  // SecurityPolicy Methods
  //------------------------------------------------------------------
  
  /*===================================================================
    This call will always return {@code true}
    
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
    // Null arguments are rejected even though the result is fixed, so callers see the same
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
    
    return( true );
  }
  
  //------------------------------------------------------------------
  
  /*===================================================================
    This call will always return {@code true}
    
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
    
    return( true );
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
          permission java.security.AllPermission;
      };
    </PRE>
  */
  
  public String toString()
  {
    // The initial capacity of 300 is well above the roughly 60 characters written.
    StringWriter stringWriter = new StringWriter( 300 );
    PrintWriter  printWriter  = new PrintWriter( stringWriter );
    
    // println uses the platform line separator, so the exact text differs between platforms.
    printWriter.println( "grant {" );
    printWriter.println( "    permission java.security.AllPermission;" );
    printWriter.println( "};" );
    // Both writers are flushed before the buffer is read, so all three lines are in the captured
    // text.
    printWriter.flush();
    stringWriter.flush();
    
    String policyText = stringWriter.toString();
    
    // The text is captured before closing, so closing does not affect the returned string.
    IOUtilities.close( stringWriter );
    IOUtilities.close( printWriter );
    
    return( policyText );
  }
}
