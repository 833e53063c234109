/*
 * Reads one line from standard input as a password while a background thread keeps reprinting the
 * prompt followed by spaces over the current line, hiding typed characters. Each character read
 * calls stopMasking, so the reprinting ends once the first character arrives, and the finally
 * block also ends it on errors. The line ends at a newline, a carriage return and newline, or end
 * of input, and the terminator is left out of the result.
 */
package com.norvono.core.io;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public final class PasswordReader {

   private PasswordReader() { }

   public static String readPassword(String prompt) throws IOException {
      final StringBuffer password = new StringBuffer(20);
      final MaskingThread thread = new MaskingThread(prompt);
      final Reader reader = new InputStreamReader(System.in);

      try {
         int character;
         char ch;
         thread.start();

         while ( (character = reader.read()) >= 0 ) {
            ch = (char)character;
            thread.stopMasking();

            if ( ch == '\r' ) {
               character = reader.read();
               // Each carriage return after the first is kept, so the input a, b, CR, CR, LF
               // returns a, b, CR.
               while ( character == '\r' ) { password.append('\r'); character = reader.read(); }
               if ( character < 0 ) return password.toString();
               ch = (char)character;
               if ( ch == '\n' ) return password.toString();
               else password.append('\r').append(ch);
            } else if ( ch == '\n' ) {
               return password.toString();
            } else {
               password.append(ch);
            }
         }
      } finally {
         // Without this, an IOException from read would leave the thread reprinting the prompt
         // indefinitely.
         thread.stopMasking();
      }

      return password.toString();
   }

   public static void main(String[] arguments) {
      try {
         if ( arguments.length != 1 ) {
            System.err.println("USAGE: java " + PasswordReader.class.getName() + " prompt");
            System.exit(1);
         }
         final String password = PasswordReader.readPassword(arguments[0]);
         System.out.println("PASSWORD: " + password);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   private static class MaskingThread extends Thread {
      /**
       * Read and written only through the synchronized methods, so run sees a stop set by the
       * reading thread.
       */
      private boolean stopped;
      private String prompt;

      public MaskingThread(String prompt) { 
         this.prompt = prompt;
         this.stopped = false;
      }

      @Override
      public void run() {
         while ( !isMaskingStopped() ) { 
            // An interrupt also ends the loop by setting the flag.
            try { sleep(1); } catch (InterruptedException interruptedExcp) { stopMasking(); continue; }
            // Checked again after the sleep so that no reprint happens once stopMasking has been
            // called.
            if ( !isMaskingStopped() ) System.out.print("\r" + prompt + "                        \r" + prompt);
            System.out.flush();
         }
      }

      public synchronized void stopMasking() { stopped = true; }
      public synchronized boolean isMaskingStopped() { return stopped; }
   }
}
