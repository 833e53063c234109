package com.norvono.core.text;

import static org.junit.Assert.*;

import com.norvono.core.net.http.HttpUtilities;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TextUtilitiesTest
{
    @Test
    public void csvAndTokensParseAndEncode()
    {
        assertEquals(Arrays.asList("a", "b'c", "d, e", ""), TextUtilities.parseCSV("a,'b''c' ,\"d, e\","));
        try { TextUtilities.parseCSV("a,'open"); fail(); } catch (IllegalArgumentException expected) { }
        try { TextUtilities.parseCSV("'x'y,z"); fail(); } catch (IllegalArgumentException expected) { }

        String[] tokens = { "plain", "with,comma", "back\\slash" };
        String encoded = TextUtilities.encodeTokens(tokens);
        assertArrayEquals(tokens, TextUtilities.parseTokens(encoded));
        assertArrayEquals(new String[] { "1", "2" }, TextUtilities.parseTokens("1|2", '|'));
        assertArrayEquals(new String[] { "", "b" }, TextUtilities.parseTokens(",b\\"));
    }

    @Test
    public void xmlEscapeQueryStringsAndHashes() throws Exception
    {
        assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&apos;s&lt;/a&gt;",
                     TextUtilities.xmlEscape("<a href=\"x\">Tom & Jerry's</a>"));

        Map<String, List<String>> query = TextUtilities.parseQueryParameters("q=a+b%26c&n=1&n=2&flag", null);
        assertEquals(Arrays.asList("a b&c"), query.get("q"));
        assertEquals(Arrays.asList("1", "2"), query.get("n"));
        assertEquals(Arrays.asList(""), query.get("flag"));
        assertEquals(query, TextUtilities.parseQueryParameters(TextUtilities.encodeMultiQueryParameters(query, "UTF-8"), "UTF-8"));
        Map<String, String> single = new LinkedHashMap<String, String>();
        single.put("name", "x=y z");
        assertEquals("name=x%3Dy+z", TextUtilities.encodeQueryParameters(single, "UTF-8"));

        assertEquals("kAFQmDzST7DWlj99KOF/cg==", TextUtilities.md5WithBase64("abc"));
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", TextUtilities.sha1WithBase64("abc"));
    }

    @Test
    public void asciiSubsetsFollowThePosixClasses()
    {
        assertTrue(ASCIISubset.WHITESPACE.containsAll(" \t\n\u000b\f\r"));
        assertFalse(ASCIISubset.WHITESPACE.contains('a'));
        assertTrue(ASCIISubset.CONTROL.contains('\0') && ASCIISubset.CONTROL.contains('\n') && ASCIISubset.CONTROL.contains('\u007f'));
        assertFalse(ASCIISubset.CONTROL.contains(' '));
        assertTrue(ASCIISubset.PRINT.contains(' ') && ASCIISubset.GRAPH.contains('~'));
        assertFalse(ASCIISubset.PRINT.contains('\n') || ASCIISubset.GRAPH.contains(' '));
        assertFalse(HttpUtilities.TOKEN_CHARS.contains('\n') || HttpUtilities.TOKEN_CHARS.contains('\u007f'));
    }
}
