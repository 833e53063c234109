package com.norvono.core.security.auth.spi;

import java.security.Principal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
<P>
The {@link LoginModule} class for plugging in login functionality.
This abstract implementation manages the <C>LoginModule</C>
state and simplifies the <C>LoginModule</C> implementation process.
</P><P>
  Thread-safety considerations are <I>not</I> addressed here.
  Subclasses of this class must consider the thread-safety
  aspects of their own classes.
</P>
*/
 
public abstract class AbstractLoginModule
  implements LoginModule
{
  //==================================================================
  // Member data
  //------------------------------------------------------------------
  
  private Subject         subject         = null;
  private CallbackHandler callbackHandler = null;
  private Map             sharedState     = null;
  private Map             options         = null;
  
  /**
  Authentication succeeded if {@code true}.
  */
  private boolean authSuccessful;
  
  /**
  Commit succeeded if {@code true}.
  */
  private boolean commitSuccessful;
  
  /**
  This is a {@link Set} of the {@link Principal}s which must be
  removed from the {@link Subject} during {@link #logout()}.
  
  @see #addLogoutPrincipal
  @see #clearLogoutPrincipals
  */
  private Set logoutPrincipals;

  //==================================================================
  // Constructor
  
  protected AbstractLoginModule()
  {
    // Every field starts cleared. The getters return null until initialize has run, and both flags
    // stay false until login and commit succeed.
    this.subject         = null;
    this.callbackHandler = null;
    this.sharedState     = null;
    this.options         = null;
    
    this.authSuccessful   = false;
    this.commitSuccessful = false;
    
    this.logoutPrincipals = null;
  }
  
  //==================================================================
  // Accessors and Mutators
  //------------------------------------------------------------------
  
  protected Subject getSubject()
  {
    return( this.subject );
  }
  
  /*===================================================================
    @return null if #initialize has not yet been called.
  */
  
  protected CallbackHandler getCallbackHandler()
  {
    return( this.callbackHandler );
  }
  
  /*===================================================================
    @return null if {@link #initialize} has not yet been called.
  */
  
  protected Map getSharedState()
  {
    return( this.sharedState );
  }
  
  /*===================================================================
    @return null if {@link #initialize} has not yet been called.
  */
  
  protected Map getOptions()
  {
    return( this.options );
  }
  
  //------------------------------------------------------------------
  
  protected boolean isAuthenticationSuccessful()
  {
    return( authSuccessful );
  }
  
  /*===================================================================
    @param isSuccessful new value of the {@link #authSuccessful}.
    
    @see #commit
  */
  
  protected void setAuthenticationSuccessful( boolean isSuccessful )
  {
    this.authSuccessful = isSuccessful;
  }
  
  protected boolean isCommitSuccessful()
  {
    return( commitSuccessful );
  }
  
  /*===================================================================
    In most cases, the only time that this method is necessary is
    when the {@link #commit} method is ready to return.
    
    @param isSuccessful new value of the {@link #commitSuccessful}.
    
    @see #commit
  */
  
  protected void setCommitSuccessful( boolean isSuccessful )
  { 
    this.commitSuccessful = isSuccessful;
  }
  
  //==================================================================
  // Class-Specific Methods
  //------------------------------------------------------------------
  
  /*===================================================================
    This will add a {@link Principal} to the {@link Set} of
    those that need to be removed during the call to {@link #logout()}.
    
    @param principal cannot be {@code null}.
    
    @see #removeLogoutPrincipal
    @see #clearLogoutPrincipals
    @see #logout
  */
  
  protected void addLogoutPrincipal( Principal principal )
  {
    // The set is created lazily, so it stays null until the first principal is registered or
    // getLogoutPrincipals is called.
    if( logoutPrincipals == null )
    {
      logoutPrincipals = new HashSet();
    }
    
    logoutPrincipals.add( principal );
  }
  
  /*===================================================================
    This will remove a {@link Principal} from the {@link Set} of
    those that need to be removed during the call to {@link #logout()}.
    
    @param principal cannot be {@code null}.
    
    @see #addLogoutPrincipal
    @see #clearLogoutPrincipals
    @see #logout
  */
  
  protected void removeLogoutPrincipal( Principal principal )
  {
    // A null set means nothing was ever registered, so there is nothing to remove.
    if( logoutPrincipals != null )
    {
      logoutPrincipals.remove( principal );
    }        
  }
  
  /*===================================================================
    This will remove all {@link Principal} from the {@link Set} of
    those that need to be removed during the call to {@link #logout()}.
    
    @see #addLogoutPrincipal
    @see #removeLogoutPrincipal
    @see #logout
  */
  
  protected void clearLogoutPrincipals()
  {
    // A null set means nothing was ever registered, so there is nothing to clear.
    if( logoutPrincipals != null )
    {
      logoutPrincipals.clear();
    }
  }
  
  /*===================================================================
    This returns the {@link Principal}s which should be
    removed from the subject during the call to {@link #logout} after
    the successful completion of {@link #login()} and {@link #commit()}
    calls.
    
    @returns the immutable set of {@link Principal}s. This will never return {@code null}.
    
    @see #addLogoutPrincipal
    @see #removeLogoutPrincipal
    @see #clearLogoutPrincipals
    @see #logout
  */
  
  protected Set getLogoutPrincipals()
  {
    if( logoutPrincipals == null )
    {
      logoutPrincipals = new HashSet();
    }
    // The result is a read-only view over the live set, not a copy. Later adds and removes show
    // through it, but callers cannot modify it.
    return(Collections.unmodifiableSet( logoutPrincipals ));
  }
  
  //==================================================================
  // LoginModule Methods
  //------------------------------------------------------------------
  
  public void initialize
  ( 
    Subject         subject,
    CallbackHandler callbackHandler,
    Map             sharedState,
    Map             options  
  )
  {
    // All four values are stored before doInitialize runs, so subclasses can read them through the
    // getters during their own initialization.
    this.subject         = subject;
    this.callbackHandler = callbackHandler;
    this.sharedState     = sharedState;
    this.options         = options;
    
    doInitialize();
  }
  
  /*===================================================================
    This is where subclasses can override the initialization of
    this module.
    
    The {@link #subject}, {@link #callbackHandler}, {@link #sharedState},
    and {@link #options} are set prior to this call now.
    
    @see #initialize
  */
  
  protected abstract void doInitialize();
  
  /*===================================================================
    The management of the {@link #authSuccessful} flag is handled here.
  
    @see #doLogin
  */
  
  public boolean login() throws LoginException
  {
    // The flag is cleared before doLogin so that a LoginException from doLogin leaves the module
    // unauthenticated, and a later commit then returns false.
    setAuthenticationSuccessful( false );
    
    boolean isSuccess = doLogin();
    
    setAuthenticationSuccessful( isSuccess );
    return( isSuccess );
  }

  /*===================================================================
    This is where subclasses can override the login behavior of
    this module.
    
    This method should perform the actual authentication.
    The implementation should return {@code true} if the
    authentication was successful.
    If the authentication failed, but has been properly ignored,
    then return {@code false}. However, if the authentication
    failure should be reported, then an appropriate {@link LoginException}
    should be thrown.
    
    @see #login
  */
  
  protected abstract boolean doLogin() throws LoginException;
  
  //------------------------------------------------------------------
  
  /*===================================================================
    @see #doAbort
  */
  
  public boolean abort() throws LoginException
  {
    // The result says whether this module took part. Per the LoginModule contract, false tells the
    // LoginContext that this module should be ignored.
    boolean isAborted = true;
    
    // If the authentication failed, the commit is also fails.
    
    if ( ! isAuthenticationSuccessful() )
    {
      isAborted = false;
    }    
    // Now there are a few possibilities here that we need to check for
    // to see what operations should actually be executed.
    
    // 1) The authentication was successful but the commit was not.
    //    Since the authentication was performed, we need to abort it.
    
    else if ( ! isCommitSuccessful() )
    {
      // The flag is cleared before doAbort, so a doAbort that throws still leaves the module
      // unauthenticated.
      setAuthenticationSuccessful( false );
      
      doAbort();
    }
    
    // 2) Both the authentication and commit were successful.
    //    Since the commit was done, we really need to perform a logout.
    
    else
    {
      // This removes the registered principals and resets both flags. The result of logout is not
      // used, and abort still returns true.
      logout();
    }
    
    return( isAborted );
  }
  
  /*===================================================================
    This is where subclasses can override the abort behavior of
    this module.
    
    The implementation should release any resources from
    previous/unfinished {@link #login()} and {@link #commit()} calls.
    
    If anything fails during the abort, then a
    {@link LoginException} should be thrown.
    
    @see #login
    @see #commit
    @see #abort
    @see #logout
  */
  
  protected abstract void doAbort() throws LoginException;
  
  //------------------------------------------------------------------
  
  /*===================================================================
    The management of the {@link #commitSuccessful} flag is handled here.
  
    @see #doCommit
  */
  
  public boolean commit() throws LoginException
  {
    // The flag is cleared first. If doCommit throws, the flag stays false, and abort then takes
    // the doAbort path instead of the logout path.
    setCommitSuccessful( false );
    
    if ( ! isAuthenticationSuccessful() )
    {
      return( false );
    }
    
    doCommit();
    
    // This is reached only when doCommit returns normally.
    setCommitSuccessful( true );
    
    return( true );
  }
  
  /*===================================================================
    This is where subclasses can override the final commit behavior of
    this module.
    
    The lifecycle of a principal is managed by the {@link javax.security.auth.login.LoginContext}.
    The {@link #doLogin} or initialization methods typically generate the
    relevant {@link Principal}s, but it is not yet added to the {@link #subject}.
    So, the {@link #doLogin} method can affect the behavior of the
    {@link #logout} method.
    
    In typical cases this method will add {@link Principal}s to the
    {@link #subject} internally through the use of the
    {@link #getSubject} method.
    
    If anything fails during the commit, then a
    {@link LoginException} should be thrown.
    
    @see #login
    @see #logout
    @see #getSubject
  */
  
  protected abstract void doCommit() throws LoginException;
  
  //------------------------------------------------------------------
  
  /*===================================================================
    @return {@code false} if {@link #authSuccessful} or {@link #commitSuccessful}
      are {@code false}.
    
    @see #doLogout
  */
  
  public boolean logout() throws LoginException
  {
    // Without a successful login, nothing was added to the subject. The method returns false
    // without calling doLogout.
    if ( ! isAuthenticationSuccessful() )
    {
      return( false );
    }
    
    // Without a successful commit, the principals were never added to the subject. The method
    // returns false and the login flag is left set.
    if ( ! isCommitSuccessful() )
    {
      return( false );
    }
    
    Subject subject = getSubject();
    
    // A read-only subject cannot be touched here, so throw an exception.
    
    if ( subject.isReadOnly() )
    {
      // The exception is thrown before any principal is removed or any flag is reset, so the
      // module stays in its committed state.
      throw new LoginException( "Subject is read-only!" );
    }

    // Subclasses are allowed to add principals to the logoutPrincipal
    // set during any login* method.

    Set principalSet = getLogoutPrincipals();

    // Only the principals registered for logout are removed
    // from the subject.
    
    Set subjectPrincipalSet = subject.getPrincipals();
    
    // Removal goes through the subject's own principal set, not through the read-only view. A
    // registered principal that is not in the subject is skipped, because Set.remove just returns
    // false.
    for ( Iterator itr = principalSet.iterator(); itr.hasNext(); )
    {
      subjectPrincipalSet.remove((Principal)itr.next() );
    }
    
    // Need to reset these flags at this point so that any
    // interaction with an exception in the logout process
    // leaves the system in a stable state.
     
    setAuthenticationSuccessful( false );
    setCommitSuccessful( false );
    
    // Registrations do not carry over, so subclasses must register principals again in each
    // login/commit cycle.
    clearLogoutPrincipals();
    
    // Allow the subclass to do any more cleanup.
    
    doLogout();
    
    return( true );
  }
  
  /*===================================================================
    This is where subclasses can override the final logout behavior of
    this module.
    
    The implementation should restore the {@link #subject} to
    a pre-login state. Any resources outside of the {@link #subject}
    should be fully released and cleared.
    
    If anything fails during the logout, then a
    {@link LoginException} should be thrown.
    
    @see #login
    @see #logout
    @see #getSubject
  */
  
  protected abstract void doLogout() throws LoginException;
}
