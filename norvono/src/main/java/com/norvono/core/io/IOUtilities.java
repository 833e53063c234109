package com.norvono.core.io;

import com.norvono.core.exception.ExceptionUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.SoftReference;
import java.nio.channels.Channel;
import java.nio.channels.FileLock;

/** <p>Provides IO functionality extensions to the java.io package.</p> */
public final class IOUtilities {

   /** <p>The size of the buffer used within this class in bytes.</p> */
   private static final int BUFFER_SIZE = 8 * 1024;

   /**
    * <p>Retains reusable character buffers for quick access.</p>
    */
   private static final ThreadLocal CHAR_BUFFER = new ThreadLocal() {
      // Each thread gets its own buffer, so concurrent calls never share one. The SoftReference
      // lets the collector reclaim idle buffers under memory pressure.
      @Override protected Object initialValue() {
         char[] buffer = new char[BUFFER_SIZE];
         return new SoftReference(buffer);
      }
   };

   /**
    * <p>Retains reusable byte buffers for quick access.</p>
    */
   private static final ThreadLocal BYTE_BUFFER = new ThreadLocal() {
      // Same per-thread, softly held scheme as the character buffer.
      @Override protected Object initialValue() {
         byte[] buffer = new byte[BUFFER_SIZE];
         return new SoftReference(buffer);
      }
   };

   /** <p>Used as a shared return value when no bytes are read.</p> */
   private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

   /**
    * <p>{@code IOUtilities} is a collection of static utilities and therefore
    * cannot be instantiated.  Used to suppress this class' default
    * constructor.</p>
    */
   private IOUtilities() { }

   /**
    * <p>Used to safely close the specified {@code InputStream}.</p>
    *
    * <p>If an attempt to close an {@code InputStream} results in an
    * {@code IOException} this {@code Exception} is forwarded to
    * {@code ExceptionUtilities.printStackTrace}.  This method will
    * <b>not</b> throw an {@code IOException}.</p>
    *
    * @param inputStream The {@code InputStream} to close.
    */
   public static void close(InputStream inputStream) {
      try {
         if ( inputStream != null ) inputStream.close();
      }
      catch (IOException exception) {
         ExceptionUtilities.printStackTrace(exception);
      }
   }
   /**
    * <p>Used to safely close the specified {@code OutputStream}.</p>
    *
    * <p>If an attempt to close an {@code OutputStream} results in an
    * {@code IOException} this {@code Exception} is forwarded to
    * {@code ExceptionUtilities.printStackTrace}.  This method will
    * <b>not</b> throw an {@code IOException}.</p>
    *
    * @param outputStream The {@code OutputStream} to close.
    */
   public static void close(OutputStream outputStream) {
      try {
         if ( outputStream != null ) outputStream.close();
      }
      catch (IOException exception) {
         ExceptionUtilities.printStackTrace(exception);
      }
   }
   /**
    * <p>Used to safely close the specified {@code Reader}.</p>
    *
    * <p>If an attempt to close a {@code Reader} results in an
    * {@code IOException} this {@code Exception} is forwarded to
    * {@code ExceptionUtilities.printStackTrace}.  This method will
    * <b>not</b> throw an {@code IOException}.</p>
    *
    * @param reader The {@code Reader} to close.
    */
   public static void close(Reader reader) {
      try {
         if ( reader != null ) reader.close();
      }
      catch (IOException exception) {
         ExceptionUtilities.printStackTrace(exception);
      }
   }
   /**
    * <p>Used to safely close the specified {@code Writer}.</p>
    *
    * <p>If an attempt to close a {@code Writer} results in an
    * {@code IOException} this {@code Exception} is forwarded to
    * {@code ExceptionUtilities.printStackTrace}.  This method will
    * <b>not</b> throw an {@code IOException}.</p>
    *
    * @param writer The {@code Writer} to close.
    */
   public static void close(Writer writer) {
      try {
         if ( writer != null ) writer.close();
      }
      catch (IOException exception) {
         ExceptionUtilities.printStackTrace(exception);
      }
   }
   /**
    * <p>Used to safely close the specified random access file, represented by
    * a {@code RandomAccessFile}.</p>
    *
    * <p>If an attempt to close a {@code RandomAccessFile} results in an
    * {@code IOException} this {@code Exception} is forwarded to
    * {@code ExceptionUtilities.printStackTrace}.  This method will
    * <b>not</b> throw an {@code IOException}.</p>
    *
    * @param randomAccessFile The {@code RandomAccessFile} to close.
    */
   public static void close(RandomAccessFile randomAccessFile) {
      try {
         if ( randomAccessFile != null ) randomAccessFile.close();
      }
      catch (IOException exception) {
         ExceptionUtilities.printStackTrace(exception);
      }
   }
   /**
    * <p>Used to safely close the specified {@code Channel}.</p>
    *
    * <p>If an attempt to close a {@code Channel} results in an
    * {@code IOException} this {@code Exception} is forwarded to
    * {@code ExceptionUtilities.printStackTrace}.  This method will
    * <b>not</b> throw an {@code IOException}.</p>
    *
    * @param channel The {@code Channel} to close.
    */
   public static void close(Channel channel) {
      try {
         if ( channel != null ) channel.close();
      }
      catch (IOException exception) {
         ExceptionUtilities.printStackTrace(exception);
      }
   }
   /**
    * <p>Used to safely release the specified {@code FileLock}.</p>
    *
    * <p>If an attempt to release a {@code FileLock} results in an
    * {@code IOException} this {@code Exception} is forwarded to
    * {@code ExceptionUtilities.printStackTrace}.  This method will
    * <b>not</b> throw an {@code IOException}.</p>
    *
    * @param fileLock The {@code FileLock} to release.
    */
   public static void release(FileLock fileLock) {
      try {
         if ( fileLock != null ) fileLock.release();
      }
      catch (IOException exception) {
         ExceptionUtilities.printStackTrace(exception);
      }
   }

   /**
    * Reallocates and re-stores the buffer if the collector cleared the soft reference. Later calls
    * on the same thread reuse the array, so callers must copy out of it before returning.
    */
   private static char[] getCharacterBuffer() {
      SoftReference reference = (SoftReference)CHAR_BUFFER.get();
      char[] buffer = (char[])reference.get();
      if ( buffer == null ) {
         buffer = new char[BUFFER_SIZE];
         CHAR_BUFFER.set(new SoftReference(buffer));
      }
      return buffer;
   }

   private static byte[] getByteBuffer() {
      SoftReference reference = (SoftReference)BYTE_BUFFER.get();
      byte[] buffer = (byte[])reference.get();
      if ( buffer == null ) {
         buffer = new byte[BUFFER_SIZE];
         BYTE_BUFFER.set(new SoftReference(buffer));
      }
      return buffer;
   }

   /**
    * Reads until end of stream, and an empty stream yields an empty String. The reader is left
    * open.
    */
   public static String readAll(Reader reader)
      throws NullPointerException, IOException {

      if ( reader == null )
         throw new NullPointerException("The specified reader cannot " +
            "be null."
         );

      final char[] buffer = getCharacterBuffer();

      final int bufferCount = reader.read(buffer);
      if ( bufferCount < 0 ) return "";

      // Probes one more char to learn whether the first read reached the end. If it did, the
      // result is built straight from the buffer and no builder is made. For 5000 chars read at
      // once, the probe returns -1 and a 5000-char String is returned.
      final int bufferBytes = reader.read();
      if ( bufferBytes < 0 ) return new String(buffer, 0, bufferCount);

      // Sized to four buffers, 32768 chars, to cut early growth once input exceeds one buffer.
      final StringBuilder stringBuilder = new StringBuilder(
         BUFFER_SIZE * 4
      );
      stringBuilder.append(buffer, 0, bufferCount);
      // The probed char goes right after the first block to keep the input in order.
      stringBuilder.append( (char)bufferBytes );

      int actualBytes = reader.read(buffer);
      while ( actualBytes >= 0 ) {
         stringBuilder.append(buffer, 0, actualBytes);
         actualBytes = reader.read(buffer);
      }

      return stringBuilder.toString();
   }

   /**
    * Appends to whatever stringBuffer already holds and returns that same instance. On empty input
    * it is returned unchanged.
    */
   public static StringBuffer readAll(Reader reader, StringBuffer stringBuffer)
      throws NullPointerException, IOException {

      if ( reader == null || stringBuffer == null )
         throw new NullPointerException("Neither parameter may be null.  " +
            "reader=[" + reader + "], stringBuffer=[" + stringBuffer + "]"
         );

      final char[] buffer = getCharacterBuffer();

      final int bufferCount = reader.read(buffer);
      if ( bufferCount < 0 ) return stringBuffer;

      final int bufferBytes = reader.read();
      if ( bufferBytes < 0 )
         return stringBuffer.append(buffer, 0, bufferCount);

      stringBuffer.append(buffer, 0, bufferCount);
      stringBuffer.append( (char)bufferBytes );

      int actualBytes = reader.read(buffer);
      while ( actualBytes >= 0 ) {
         stringBuffer.append(buffer, 0, actualBytes);
         actualBytes = reader.read(buffer);
      }

      return stringBuffer;
   }

   /**
    * Same as the StringBuffer variant, appending to and returning the given StringBuilder.
    */
   public static StringBuilder readAll(Reader reader, StringBuilder stringBuilder)
      throws NullPointerException, IOException {

      if ( reader == null || stringBuilder == null )
         throw new NullPointerException("Neither parameter may be null.  " +
            "reader=[" + reader + "], stringBuffer=[" + stringBuilder + "]"
         );

      final char[] buffer = getCharacterBuffer();

      final int bufferCount = reader.read(buffer);
      if ( bufferCount < 0 ) return stringBuilder;

      final int bufferBytes = reader.read();
      if ( bufferBytes < 0 )
         return stringBuilder.append(buffer, 0, bufferCount);

      stringBuilder.append(buffer, 0, bufferCount);
      stringBuilder.append( (char)bufferBytes );

      int actualBytes = reader.read(buffer);
      while ( actualBytes >= 0 ) {
         stringBuilder.append(buffer, 0, actualBytes);
         actualBytes = reader.read(buffer);
      }

      return stringBuilder;
   }

   /**
    * Empty input returns the shared zero-length array, so callers must not rely on a distinct
    * instance per call.
    */
   public static byte[] readAll(InputStream inputStream)
      throws NullPointerException, IOException {

      if ( inputStream == null )
         throw new NullPointerException("The specified input stream cannot " +
            "be null."
         );

      final byte[] buffer = getByteBuffer();

      final int bufferCount = inputStream.read(buffer);
      if ( bufferCount < 0 ) return EMPTY_BYTE_ARRAY;

      final int bufferBytes = inputStream.read();
      // The bytes are copied out because buffer is the thread's reusable array and is overwritten
      // by the next call.
      if ( bufferBytes < 0 ) {
         final byte[] result = new byte[bufferCount];
         for ( int b = 0; b < bufferCount; b++ ) result[b] = buffer[b];
         return result;
      }

      final ByteArrayOutputStream stream = new ByteArrayOutputStream(
         BUFFER_SIZE * 4
      );
      stream.write(buffer, 0, bufferCount);
      // read() returns 0 to 255 and write(int) keeps the low eight bits, so the probed byte is
      // written unchanged.
      stream.write(bufferBytes);

      int actualBytes = inputStream.read(buffer);
      while ( actualBytes >= 0 ) {
         stream.write(buffer, 0, actualBytes);
         actualBytes = inputStream.read(buffer);
      }

      return stream.toByteArray();
   }

   /**
    * A negative maximum means copying continues until end of stream.
    */
   public static int siphon(InputStream fromInput, OutputStream toOutput)
         throws IOException {

      return siphon(fromInput, toOutput, -1);
   }

   /**
    * Copies at most maximumByteCount bytes and returns how many were written. Neither stream is
    * closed or flushed here; the caller owns both.
    */
   public static int siphon(InputStream fromInput, OutputStream toOutput,
                            int maximumByteCount)
         throws IOException {

      if ( fromInput == null )
         throw new NullPointerException("The specified input stream cannot " +
            "be null."
         );

      if ( toOutput == null )
         throw new NullPointerException("The specified output stream cannot " +
            "be null."
         );

      int totalBytesWritten = 0;
      int bytesRead = 0;
      int actualBytesWritten = 0;

      final byte[] buffer = getByteBuffer();

      // Each read is bounded by what remains of the maximum, so the total never goes past it. With
      // a maximum of 10000 and an 8192-byte buffer, a full first read leaves 1808, which bounds
      // the second read.
      int bytesToRead = maximumByteCount >= 0 &&
         (maximumByteCount - totalBytesWritten) <= buffer.length ?
         maximumByteCount - totalBytesWritten : buffer.length;

      bytesRead = fromInput.read(
         buffer, 0, bytesToRead
      );

      // Stops at end of stream or once the maximum is reached. With a maximum of 0 the read asks
      // for zero bytes, nothing is written and 0 is returned.
      while ( bytesRead >= 0 &&
              (maximumByteCount < 0 ||
               totalBytesWritten < maximumByteCount) ) {

         totalBytesWritten += bytesRead;
         toOutput.write(buffer, 0, bytesRead);

         bytesToRead = maximumByteCount >= 0 &&
            (maximumByteCount - totalBytesWritten) <= buffer.length ?
            maximumByteCount - totalBytesWritten : buffer.length;

         bytesRead = fromInput.read(
            buffer, 0, bytesToRead
         );
      }

      return totalBytesWritten;
   }
}
