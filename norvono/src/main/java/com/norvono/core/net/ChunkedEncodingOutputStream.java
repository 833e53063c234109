package com.norvono.core.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes to another output stream using HTTP chunked encoding.
 */
public class ChunkedEncodingOutputStream extends OutputStream
{
   /**
    * Holds the chunk being built. Its length is the chunk size, and count, from 0 to
    * buffer.length, is how many of its bytes are pending.
    */
   private byte[] buffer;
   private OutputStream out;
   private int count;
   private boolean closed;


   /**
    * Create a new instance using the specified output stream, using the default chunk size of 8K.
    *
    * @param out The stream to which we will write our chunked output.
    * @throws IOException There was an error initializing the chunk buffer.
    * @throws NullPointerException The output stream is null.
    */
   public ChunkedEncodingOutputStream( OutputStream out ) throws IOException, IllegalArgumentException, NullPointerException
   {
      // 8 * 1024 gives 8192-byte chunks, each written with the hex length header "2000".
      this( out, 8 * 1024 );
   }


   /**
    * Constructor. Create a new instance using the specified output stream.
    *
    * @param out The stream to which we will write our chunked output.
    * @param chunkSize The size of chunks we will write to the output stream.
    * @throws IOException There was an error initializing the chunk buffer.
    * @throws IllegalArgumentException The specified chunk size is not positive.
    * @throws NullPointerException The specified output stream is null.
    */
   public ChunkedEncodingOutputStream( OutputStream out, int chunkSize )
         throws IOException, IllegalArgumentException, NullPointerException
   {
      if( chunkSize <= 0 )
      { // Chunk size must be positive.
         throw new IllegalArgumentException( "The specified chunk size must be positive." + "  chunkSize=[ " +
               chunkSize + " ]" );
      }
      if( out == null )
      { // Must have somewhere to write to.
         throw new NullPointerException( "The specified output stream cannot be null." );
      }

      // Initialize the local state with our input.
      this.buffer = new byte[ chunkSize ];
      this.out = out;
      this.count = 0;
      this.closed = false;
   }


   /**
    * Closes this output stream and releases any system resources associated with this stream. The chunked encoding
    * output stream is flushed then the underlying stream is closed too.
    *
    * @throws java.io.IOException if an I/O error occurs.
    */
   @Override
   public void close() throws IOException
   {
      // A second close returns quietly instead of writing the last chunk again.
      if( closed )
      { // Can only do this once.
         return;
      }

      try
      {
         // Pending bytes must go out as a data chunk before the zero-length chunk that ends the body.
         flush();

         // Write out the last chunk; length zero, no data, then the CRLF that ends the chunked body.
         byte[ ] lastLine = "0\r\n\r\n".getBytes( "ASCII" );
         out.write( lastLine, 0, lastLine.length );
      }
      finally
      {
         this.closed = true;
         this.out.close();
      }
   }


   /**
    * Flushes this data output stream. As the buffer is filled, it is flushed automatically.
    *
    * @throws IOException if an I/O error occurs.
    */
   @Override
   public void flush() throws IOException
   {
      if( closed )
      { // Can't do any work once the stream is closed.
         throw new IOException( "OutputStream already closed." );
      }
      // No empty chunk is ever written here, since a zero length chunk marks the end of the body
      // in chunked encoding.
      if( count == 0 )
      { // There is nothing to do here.
         return;
      }

      // Write the chunk header of the form LENGTH CRLF.
      byte[ ] headerBytes = ( Integer.toString( count, 16 ) + "\r\n" ).getBytes( "ASCII" );
      this.out.write( headerBytes, 0, headerBytes.length );

      // Write the length octets of the chunk.
      this.out.write( this.buffer, 0, count );

      // Write the final CRLF to complete the chunk.
      this.out.write( (int) '\r' );
      this.out.write( (int) '\n' );
      // Each chunk is pushed through the underlying stream as soon as it is written.
      this.out.flush();

      // Reset so we can begin writing again.
      this.count = 0;
   }


   /**
    * Writes all bytes from the specified byte array to this output stream.
    *
    * @param b the data
    * @throws IOException if an I/O error occurs.
    * @see OutputStream#write(int)
    */
   @Override
   public void write( byte[ ] b ) throws IOException
   {
      // Forward the request to write(byte[], int, int).
      this.write( b, 0, b.length );
   }


   /**
    * Writes len bytes from the specified byte array starting at offset off to the chunked stream output.
    *
    * @throws IOException if an I/O error occurs.
    * @see OutputStream#write(int)
    */
   @Override
   public void write( byte[ ] b, int off, int len ) throws IOException
   {
      if( closed )
      { // Can't do any work on a closed stream.
         throw new IOException( "OutputStream already closed." );
      }

      // We need to repeatedly copy data into our chunk buffer until all is written.
      int toWrite = len;
      // A zero or negative len writes nothing. Example with an 8192-byte buffer and count 8000: a
      // 500-byte write copies 192 bytes, flushes the full chunk, then copies the remaining 308.
      while( toWrite > 0 )
      { // Copy up to toWrite bytes or up to as much room as we have left in the buffer.
         int willWrite = buffer.length - count;
         if( willWrite > toWrite )
         {
            willWrite = toWrite;
         }
         toWrite -= willWrite;
         System.arraycopy( b, off, buffer, count, willWrite );
         off += willWrite;
         count += willWrite;

         // A full buffer is sent at once here, whereas write(int) waits until the next byte needs
         // room.
         if( count == buffer.length )
         { // Write out the current chunk and reset.
            flush();
         }
      }
   }


   /**
    * Writes the supplied byte into the local buffer. If the local buffer is full, then flush() is called first.
    *
    * @param b The byte to write out.
    * @throws IOException If an I/O error occurs.
    */
   @Override
   public void write( int b ) throws IOException
   {
      if( closed )
      { // Can't do any work on a closed stream.
         throw new IOException( "OutputStream already closed." );
      }

      if( count == buffer.length )
      { // If we don't have any room, we must flush first.
         flush();
      }

      // Write to the local buffer.
      this.buffer[ count++ ] = (byte) ( b & 0xFF );
   }
}
