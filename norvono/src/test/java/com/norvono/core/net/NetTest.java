/*
 * Tests three network helpers: an HTTP/1.1 chunked-encoding output stream, the checking and
 * normalizing of email addresses, and the quiet closing of client and server sockets.
 */
package com.norvono.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class NetTest
{
    @Test
    public void chunkedStreamWritesHttp11ChunkedFraming() throws IOException
    {
        // A one-element array lets the anonymous stream record that close reached it.
        final boolean[] closed = { false };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream()
        {
            @Override
            public void close() { closed[0] = true; }
        };
        // 16 is the chunk size: a 19-byte write sends one full 16-byte chunk and keeps the
        // remaining 3 bytes buffered.
        ChunkedEncodingOutputStream out = new ChunkedEncodingOutputStream(bytes, 16);
        out.write("hello".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        out.flush();
        out.write("0123456789abcdefXYZ".getBytes(StandardCharsets.US_ASCII));
        out.write('!');
        out.close();
        out.close();
        // Trace: the first flush sends "hello" as chunk 5, and the second flush adds nothing. The
        // 19-byte write sends "10" (16 in hex), and "XYZ" plus "!" go out as chunk 4 at close.
        // Then the zero chunk and the empty trailer end the body, and the second close adds
        // nothing.
        assertEquals("5\r\nhello\r\n10\r\n0123456789abcdef\r\n4\r\nXYZ!\r\n0\r\n\r\n",
                     bytes.toString("US-ASCII"));
        // Closing the chunked stream also closes the stream it wraps.
        assertTrue(closed[0]);
        try
        {
            out.write(1);
            fail("write after close");
        }
        catch (IOException expected)
        {
        }
    }

    @Test
    public void emailAddressesAreCheckedAndHashedByTheirRules()
    {
        for (String ok : new String[] { "john.doe@example.com", "a@b.c", "x@mail.example.org" })
            assertTrue(ok, EmailUtilities.checkEmail(ok));
        // Refused: no "@", an empty local part, two "@", an empty domain, a domain that starts or
        // ends with a dot, a domain without a dot, and an empty label between dots.
        for (String bad : new String[] { "example.com", "@example.com", "a@b@c.com", "a@", "a@.com", "a@com.",
                                         "a@com", "a@b..com", "a@b.c..d.e" })
            assertFalse(bad, EmailUtilities.checkEmail(bad));

        // Case is folded to upper case, and the expected result drops the "mail" label, so both
        // spellings hash to the same text.
        assertEquals("JOHN.DOE@EXAMPLE.COM", EmailUtilities.hashEmail("John.Doe@mail.Example.com"));
        assertEquals("JOHN.DOE@EXAMPLE.COM", EmailUtilities.hashEmail("john.doe@example.com"));
        // Text that is not an address is only upper-cased.
        assertEquals("NOT-AN-ADDRESS", EmailUtilities.hashEmail("not-an-address"));
    }

    @Test
    public void netUtilitiesCloseOpenSocketsAndIgnoreClosedOrNull() throws IOException
    {
        // Port 0 lets the system choose a free port. The socket listens on loopback only, with a
        // backlog of 1.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        NetUtilities.close(client);
        NetUtilities.close(server);
        assertTrue(client.isClosed());
        assertTrue(server.isClosed());
        // Closing a closed socket or null must not throw.
        NetUtilities.close(client);
        NetUtilities.close((Socket)null);
        NetUtilities.close((ServerSocket)null);
    }
}
