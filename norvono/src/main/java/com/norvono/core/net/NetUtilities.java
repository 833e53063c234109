package com.norvono.core.net;

import com.norvono.core.exception.ExceptionUtilities;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Provides a collection of utility methods for dealing with Java's networking classes.
 */
public class NetUtilities
{
   /**
    * No instances; only static helpers.
    */
   private NetUtilities()
   {
   }


   /**
    * Close the specified socket.  If the socket is not already closed, the close will be attempted.  If an exception
    * occurs while closing the socket, it will be displayed
    * via {@link com.norvono.core.exception.ExceptionUtilities#printStackTrace(Throwable)}.
    *
    * @param s The socket to close.
    */
   public static void close( Socket s )
   {
      if( s == null )
      { // Nothing to do here.
         return;
      }

      // Already-closed sockets are skipped, so calling this twice does nothing more.
      if( s.isClosed() )
      { // Can only close an open socket.
         return;
      }

      try
      { // Make the close attempt.
         s.close();
      }
      catch( IOException e )
      { // Print but otherwise ignore any errors.
         // The exception is printed, not rethrown, so this call can sit in a finally block without
         // replacing an earlier exception.
         ExceptionUtilities.printStackTrace( e );
      }
   }


   /**
    * Same as {@link #close(Socket)} but takes a server socket instead of a generic socket.
    *
    * @param s The server socket to close.
    */
   public static void close( ServerSocket s )
   {
      if( s == null )
      { // Nothing to do here.
         return;
      }

      // Same rules as close(Socket): null or already closed is a no-op.
      if( s.isClosed() )
      { // Can only close an open socket.
         return;
      }

      try
      { // Make the close attempt.
         s.close();
      }
      catch( IOException e )
      { // Print but otherwise ignore any errors.
         ExceptionUtilities.printStackTrace( e );
      }
   }
}
