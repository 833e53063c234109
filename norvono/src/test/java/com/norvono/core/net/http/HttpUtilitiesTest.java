/*
 * Tests parsing of the HTTP Accept, Accept-Charset, Accept-Encoding, Accept-Language and
 * Content-Type header values. The parsers append entries to a list that the caller passes in,
 * sortByQualityFactor orders that list, and toString shows each entry as parsed. Malformed values
 * throw IllegalArgumentException. Match scores are Integer.MAX_VALUE for an exact match, smaller
 * positive values for wildcard or prefix matches, and 0 for no match.
 */
package com.norvono.core.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class HttpUtilitiesTest
{
    @Test
    public void parsesAcceptHeadersIntoQualityOrderedListsAndContentTypes()
    {
        List<AcceptableContentType> types = new ArrayList<>();
        HttpUtilities.parseAcceptHeader("text/*;q=0.3, text/html;level=1;q=0.7;ext=x, */*;q=0.1, application/xml", types);
        HttpUtilities.sortByQualityFactor(types, false);
        // Entries are ordered highest quality first, and application/xml, which has no q, counts
        // as 1. Parameters before q (level=1) are media parameters and those after it (ext=x) are
        // accept extensions. q is written back only where it was given.
        assertEquals("[application/xml, text/html; level=1; q=0.7; ext=x, text/*; q=0.3, */*; q=0.1]", types.toString());
        assertEquals(Collections.singletonMap("level", "1"), types.get(1).getMediaParameters());
        assertEquals(Collections.singletonMap("ext", "x"), types.get(1).getAcceptExtensions());

        List<AcceptableCharset> charsets = new ArrayList<>();
        // iso-8859-5 has no q, so it ranks first.
        HttpUtilities.parseAcceptCharsetHeader("*;q=0.1, unicode-1-1;q=0.8, iso-8859-5", charsets);
        HttpUtilities.sortByQualityFactor(charsets, false);
        assertEquals("[iso-8859-5, unicode-1-1; q=0.8, *; q=0.1]", charsets.toString());

        List<AcceptableEncoding> encodings = new ArrayList<>();
        // The spaces around "identity" are dropped, and the entry "*;q=0" sorts last.
        HttpUtilities.parseAcceptEncodingHeader("gzip;q=0.5, identity , *;q=0", encodings);
        HttpUtilities.sortByQualityFactor(encodings, false);
        assertEquals("[identity, gzip; q=0.5, *; q=0]", encodings.toString());

        List<AcceptableLanguage> languages = new ArrayList<>();
        HttpUtilities.parseAcceptLanguageHeader("en;q=0.7, da, en-gb;q=0.8, *;q=0.1", languages);
        HttpUtilities.sortByQualityFactor(languages, false);
        // en-gb (0.8) sorts ahead of en (0.7).
        assertEquals("[da, en-gb; q=0.8, en; q=0.7, *; q=0.1]", languages.toString());
        // The language range is split at the hyphen into its parts.
        assertEquals(Arrays.asList("en", "gb"), languages.get(1).getLanguageRange());

        // Quoted values are unquoted and their backslash escapes removed, so title="a \"b\"" gives
        // the text a "b" with its inner quotes.
        ContentType ct = ContentType.parse("text/html; charset=\"utf-8\"; title=\"a \\\"b\\\"\"");
        assertEquals("text", ct.getMediaType());
        assertEquals("html", ct.getMediaSubtype());
        assertEquals("utf-8", ct.getMediaParameters().get("charset"));
        assertEquals("a \"b\"", ct.getMediaParameters().get("title"));
        // matches ignores case, and "*" accepts any subtype.
        assertTrue(ct.matches("TEXT", "*"));
    }

    @Test
    public void malformedHeadersAreRejectedWithIllegalArgumentException()
    {
        // Each value breaks one rule: q above 1, a wildcard type with a concrete subtype, a
        // trailing ";", a missing ";", an upper-case "Q", or an empty list element. Others have an
        // empty q, q of 1.5, a trailing hyphen, a nine-letter tag, a digit subtag, an empty
        // Content-Type, no subtype, two types, or an unclosed quote.
        String[][] bad = {
            { "Accept", "text/html;q=2" }, { "Accept", "*/html" }, { "Accept", "text/html;" }, { "Accept", "text/html level=1" },
            { "Accept-Charset", "utf-8;Q=0.5" }, { "Accept-Charset", "utf-8,,ascii" },
            { "Accept-Encoding", "gzip;q=" }, { "Accept-Encoding", "gzip;q=1.5" },
            { "Accept-Language", "en-" }, { "Accept-Language", "abcdefghi" }, { "Accept-Language", "en-1" },
            { "Content-Type", "" }, { "Content-Type", "text" }, { "Content-Type", "text/html, text/plain" },
            { "Content-Type", "text/html; x=\"open" },
        };
        for (String[] header : bad)
        {
            try
            {
                List<Object> list = new ArrayList<>();
                switch (header[0])
                {
                    case "Accept": HttpUtilities.parseAcceptHeader(header[1], list); break;
                    case "Accept-Charset": HttpUtilities.parseAcceptCharsetHeader(header[1], list); break;
                    case "Accept-Encoding": HttpUtilities.parseAcceptEncodingHeader(header[1], list); break;
                    case "Accept-Language": HttpUtilities.parseAcceptLanguageHeader(header[1], list); break;
                    // Content-Type parsing returns its result instead of filling a list.
                    default: HttpUtilities.parseContentTypeHeader(header[1]);
                }
                fail(header[0] + ": " + header[1]);
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
    }

    @Test
    public void matchingRanksExactAboveWildcardsAndRequiresParameters()
    {
        AcceptableContentType any = new AcceptableContentType("*", "*");
        AcceptableContentType text = new AcceptableContentType("text", "*");
        AcceptableContentType html = new AcceptableContentType("text", "html");
        AcceptableContentType level1 = new AcceptableContentType("text", "html", Collections.singletonMap("level", "1"));
        int anyScore = any.matchContentType("text", "html", null);
        int textScore = text.matchContentType("text", "html", null);
        int levelScore = level1.matchContentType("text", "html", Collections.singletonMap("level", "1"));
        // An exact match scores Integer.MAX_VALUE, and type names are compared without regard to
        // case.
        assertEquals(Integer.MAX_VALUE, html.matchContentType("TEXT", "HTML", null));
        assertTrue(0 < anyScore && anyScore < textScore);
        assertEquals(Integer.MAX_VALUE, levelScore);
        assertTrue(html.matchContentType("text", "html", Collections.singletonMap("level", "1")) > textScore);
        // level1 requires level=1, so an offer without it scores 0.
        assertEquals(0, level1.matchContentType("text", "html", null));
        assertEquals(0, text.matchContentType("image", "png", null));

        AcceptableLanguage en = new AcceptableLanguage(Collections.singletonList("en"));
        assertEquals(Integer.MAX_VALUE, en.matchLanguage(Collections.singletonList("EN")));
        // "en" matches "en-US" as a prefix and scores 100, while "en-gb" does not match "en-US" at
        // all.
        assertEquals(100, en.matchLanguage(Arrays.asList("en", "US")));
        assertEquals(0, new AcceptableLanguage(Arrays.asList("en", "gb")).matchLanguage(Arrays.asList("en", "US")));

        assertEquals(Integer.MAX_VALUE, new AcceptableCharset("UTF-8").matchCharset("utf-8"));
        // The charset "*" matches anything and scores 100.
        assertEquals(100, new AcceptableCharset("*").matchCharset("utf-8"));
        assertEquals(0, new AcceptableEncoding("gzip").matchEncoding("deflate"));

        try
        {
            new AcceptableEncoding("gzip", new BigDecimal("1.5"));
            fail("quality factor above 1");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            new AcceptableContentType("*", "html");
            fail("*/html");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }
}
