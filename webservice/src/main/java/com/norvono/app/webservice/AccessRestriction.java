/*
 * Defines a closed set of three access restrictions (NONE, SECURE, LOCAL) as enumerated constants,
 * each with a key and a numeric id. The constants are registered with an enumeration provider that
 * the static lookup and find methods search by key or by id. checkAuthorization tests an incoming
 * servlet request against the restriction it is called on. It chooses its test by the constant's
 * numeric id.
 */
package com.norvono.app.webservice;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/** An access restriction based on rules.
  *
  */
public final class AccessRestriction extends EnumeratedConstant
{

  /**
   * These ids must stay compile-time constant literals, because checkAuthorization uses them
   * directly as switch case labels.
   */
  public static final String NONE_KEY   = "NONE";
  public static final int    NONE_ID    = 0;
  public static final String SECURE_KEY = "SECURE";
  public static final int    SECURE_ID  = 1;
  public static final String LOCAL_KEY  = "LOCAL";
  public static final int    LOCAL_ID   = 2;

  public static final AccessRestriction NONE   = new AccessRestriction(NONE_KEY,   NONE_ID);
  public static final AccessRestriction SECURE = new AccessRestriction(SECURE_KEY, SECURE_ID);
  public static final AccessRestriction LOCAL  = new AccessRestriction(LOCAL_KEY,  LOCAL_ID);

  private AccessRestriction(final String key, final int numericID)
  {
    super(key, numericID);
  }

  /**
   * Static initializers run in textual order, so all three constants are already constructed when
   * the enumeration is sealed here.
   */
  private static final EnumerationProvider PROVIDER = EnumeratedConstant.sealEnumeration(AccessRestriction.class);

  public static EnumerationProvider getProvider()
  {
    return (PROVIDER);
  }

  public static AccessRestriction lookup(final String key)
  {
    return ((AccessRestriction)getProvider().lookup(key));
  }

  public static AccessRestriction lookup(final int numericID)
  {
    return ((AccessRestriction)getProvider().lookup(numericID));
  }

  /**
   * Unlike lookup, find declares that it may throw NullPointerException or
   * IllegalArgumentException for a key it cannot resolve.
   */
  public static AccessRestriction find(final String key)
    throws NullPointerException, IllegalArgumentException
  {
    return ((AccessRestriction)getProvider().find(key));
  }

  public static AccessRestriction find(final int numericID)
    throws IllegalArgumentException
  {
    return ((AccessRestriction)getProvider().find(numericID));
  }


  /**
   * Re-exports the constants, keys and ids so that other code can use them without qualifying them
   * with the class name.
   */
  public interface Constants
  {

    public static final AccessRestriction NONE   = AccessRestriction.NONE;

    public static final String NONE_KEY  = AccessRestriction.NONE_KEY;
    public static final int    NONE_ID    = AccessRestriction.NONE_ID;

    public static final AccessRestriction SECURE = AccessRestriction.SECURE;

    public static final String SECURE_KEY  = AccessRestriction.SECURE_KEY;
    public static final int    SECURE_ID    = AccessRestriction.SECURE_ID;

    public static final AccessRestriction LOCAL  = AccessRestriction.LOCAL;

    public static final String LOCAL_KEY  = AccessRestriction.LOCAL_KEY;
    public static final int    LOCAL_ID    = AccessRestriction.LOCAL_ID;

  }


// Internal
// ----------------------------------------------

  private static final Logger LOGGER = Logger.getLogger(AccessRestriction.class.getName());


  /**
   * Returns true when the request satisfies this restriction and false otherwise. Denials are
   * logged at FINE level before returning.
   */
  public boolean checkAuthorization(final HttpServletRequest request)
    throws IOException, ServletException
  {
    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.fine("Checking authorization.... restriction=[ " + this + " ]");
    }

    switch (getNumericID())
    {
    case NONE_ID:
      LOGGER.fine("Authorized request due to lack of restriction.");
      return true;

    case SECURE_ID:
      if (request.getScheme().equalsIgnoreCase("https"))
      {
        if (LOGGER.isLoggable(Level.FINE))
        {
          LOGGER.fine("Authorized client due to secure request scheme.  scheme=[ " + request.getScheme() + " ]");
        }
        return true;
      }
      // Insecure requests are still allowed from the loopback address.

    case LOCAL_ID:
      // Declared outside the try block so the catch block can include the address in its warning.
      String remoteAddr = null;
      try
      {
        remoteAddr = request.getRemoteAddr();
        // A remote address that cannot be resolved does not propagate an exception. It is logged,
        // and the request is then denied.
        final InetAddress ipAddr = InetAddress.getByName(remoteAddr);
        if (ipAddr.isLoopbackAddress())
        {
          if (LOGGER.isLoggable(Level.FINE))
          {
            LOGGER.fine("Authorized client due to local loopback address.  address=[ " + ipAddr + " ]");
          }
          return true;
        }
      }
      catch (UnknownHostException exception)
      {
        LOGGER.log(Level.WARNING, "Failed to identify remote host: " + remoteAddr, exception);
      }
      break;

    // Reached only for a numeric id other than the three defined above.
    default:
      throw new IllegalStateException("Unrecognized access restriction.  numericID=[ " + getNumericID() + " ], key=[ " + getKey() + " ]");

    } // end switch

    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.fine("Client authorization denied.  restriction=[ " + this + " ]");
    }

    return false;
  }


}


/* end of class AccessRestriction */
