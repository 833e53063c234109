package com.norvono.core.net;

/**
 * Provides utility functions for validating and canonicalizing e-mail addresses.
 */
public final class EmailUtilities
{
// CONSTRUCTORS ////////////////////////////////////////////////////

   // It is never appropriate to create instances of this class.
   private EmailUtilities()
   {
   }


   /**
    * Validate the specified e-mail address. We are not very strict here because it is extremely complicated to 
    * be *correct* while trying to eliminate all but the smallest subset of possible user input.
    * <p/>
    * In this method, this criteria must be met:
    * <ul>
    * <li> Must contain an @ sign. </li>
    * <li> The first character must not be an @ sign. </li>
    * <li> There must not be a second @ sign. </li>
    * <li> The last character must not be an @ sign. </li>
    * <li> The first character in the domain must not be a . </li>
    * <li> The last character in the string must not be a . </li>
    * <li> There must be at least one . in the domain. </li>
    * <li> Each . must be followed by at least one character that is not a . </li>
    * </ul>
    * @param address The e-mail address to check.
    * @return True if the e-mail address follows the above criteria, false
    *    otherwise.
    * @see #hashEmail
    */
   public static boolean checkEmail( String address )
   {
      if( address == null )
      { // Bad input.
         throw new NullPointerException( "The specified e-mail address cannot be null." );
      }

      // Find the first and last at signs.
      int firstAt = address.indexOf( '@' );
      // firstAt is -1 when there is no at sign and 0 when the at sign comes first; both fail the
      // test below. A lastAt that differs from firstAt means there is a second at sign.
      int lastAt  = address.lastIndexOf( '@' );

      // Must contain an @ sign; can't be first character or one-past LFC; there can be only one at sign.
      if( ( firstAt <= 0 ) || ( firstAt == address.length() - 1 ) || ( firstAt != lastAt ) )
      {
         return false;
      }

      // There must be a dot following the at sign, and it can't be the LFC.
      int firstDot = address.indexOf( '.', firstAt );
      // The first dot is searched from the at sign on, so dots in the local part are ignored and
      // lastDot is never before firstDot. firstDot <= 0 can only mean no dot was found, since
      // firstAt is at least 1. firstDot == lastDot - 1 rejects adjacent first and last domain
      // dots, e.g. "u@a..b".
      int lastDot  = address.lastIndexOf( '.' );
      if( ( firstDot <= 0 ) || ( lastDot == address.length() - 1 ) ||
          ( firstDot == firstAt + 1 ) || ( firstDot == lastDot - 1 ) )
      { // Dot can't be the first character after the at sign.
         return false;
      }

      // So far, so good; make sure each further dot has at least one character after it.
      if( firstDot == lastDot )
      { // Only one dot in the domain; nothing more to check.
         return true;
      }
      int startIndex = firstDot + 1;
      int check = address.indexOf( '.', startIndex );
      while( check > 0 )
      { // Make sure that each dot has at least one character after it.
         if( check == startIndex )
         { // Must be at least one character after each dot.
            return false;
         }

         // Keep looking.
         startIndex = check + 1;
         check = address.indexOf( '.', startIndex );
      }

      // We've done so much, how can we not be valid?
      return true;
   }


   /**
    * Return a consistent, canonical representation for the e-mail address for indexing or inclusion in a set (or as the
    * key in a map). The e-mail address is &quot;encoded&quot; as follows:
    * <ul>
    *    <li> If the e-mail address does not appear to be valid, we upper case it. </li>
    *    <li> Otherwise, we separate the part before the at sign and replace it with an
    *         uppercase version. </li>
    *    <li> We then upper case the last part of the domain. </li>
    * </ul>
    * @param address The address to encode for consistent use in maps or as database keys.
    * @return An encoded version of the address, suitable for keying a map or a database lookup.
    * @see #checkEmail
    */
   public static String hashEmail( String address )
   {
      if( address == null )
      { // Bad input.
         throw new NullPointerException( "The specified e-mail address cannot be null." );
      }

      // Find the first and last at signs.
      int firstAt = address.indexOf( '@' );
      // These are the same first checks checkEmail makes. Any failure, or a single domain dot,
      // upper-cases the whole address instead of throwing.
      int lastAt  = address.lastIndexOf( '@' );

      // Must contain an @ sign; can't be first character or one-past LFC; there can be only one at sign.
      if( ( firstAt <= 0 ) || ( firstAt == address.length() - 1 ) || ( firstAt != lastAt ) )
      {
         return address.toUpperCase();
      }

      // There must be a dot following the at sign, and it can't be the LFC.
      int firstDot = address.indexOf( '.', firstAt );
      int lastDot  = address.lastIndexOf( '.' );
      if( ( firstDot <= 0 ) || ( lastDot == address.length() - 1 ) ||
          ( firstDot == firstAt + 1 ) || ( firstDot == lastDot - 1 ) )
      { // Dot can't be the first character after the at sign.
         return address.toUpperCase();
      }
      if( firstDot == lastDot )
      { // Only one dot in the domain; the whole address is upper-cased.
         return address.toUpperCase();
      }

      // The input appeared to be at least a half-way valid e-mail address.
      String domain = address.substring( address.lastIndexOf( '.', lastDot - 1 ) + 1 ).toUpperCase();
      String user = address.substring( 0, firstAt ).toUpperCase();

      // Start with the upper-cased user information, followed by the normal at sign, then the upper-cased domain
      // information, truncated to everything after the second to last dot.
      return user + '@' + domain;
   }


   /**
    * Command line test point. The command takes an arbitrary number of arguments, each of which is treated as an
    * e-mail address for checking and hashing. Each is tested and results output to the console.
    *
    * @param args The array of e-mail addresses to test.
    */
   public static void main( String[] args )
   {
      try
      {
         // Addresses failing checkEmail are reported but not hashed. Any exception ends the whole
         // run after it is printed.
         for( int i = 0; i < args.length; i++ )
         {
            String addr = args[ i ];
            boolean success = checkEmail( addr );
            System.out.println( "checkEmail(\"" + addr + "\") = " + success );
            if( success )
            {
               String hashed = EmailUtilities.hashEmail( addr );
               System.out.println( "hashEmail(\"" + addr + "\") = " + hashed );
            }
         }
      }
      catch( Exception e )
      { // Print the exception and stack trace.
         e.printStackTrace();
      }
   }
}
