/*
 * Checks that ObjectParserFactory gives, for a fully qualified type name, a parser that turns text
 * into a value of that type, that an unknown name gives null instead of throwing, and that each
 * parser rejects bad text with IllegalArgumentException. GenericParser is checked to take the type
 * name and the text from one delimited string.
 */
package com.norvono.core.text.parser;

import static org.junit.Assert.*;

import com.norvono.core.math.IntegerRange;
import com.norvono.core.util.BoundType;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectParserFactoryTest
{
    @BeforeClass
    public static void configure()
    {
        // Sets the com.norvono.home system property once, before any test in the class runs, to a
        // path under the build output directory.
        System.setProperty("com.norvono.home", "target/no-srd-home");
    }

    @Test
    public void parsersAreFoundByTypeNameAndRefuseBadText()
    {
        assertEquals(Integer.valueOf(42), ObjectParserFactory.getParser("java.lang.Integer").parse("42"));
        assertEquals(new BigDecimal("12.50"), ObjectParserFactory.getParser("java.math.BigDecimal").parse("12.50"));
        // assertSame shows that the enum parser returns the constant itself, not an equal copy.
        assertSame(BoundType.EXCLUSIVE, ObjectParserFactory.getParser(BoundType.class.getName()).parse("EXCLUSIVE"));

        // The date is checked through a Calendar in the default time zone, so only the year, month
        // and day fields are compared, not the epoch value.
        Date date = (Date) ObjectParserFactory.getParser("java.util.Date").parse("2024/03/15");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        assertEquals(2024, calendar.get(Calendar.YEAR));
        // Calendar months count from zero, hence the MARCH constant rather than 3.
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(15, calendar.get(Calendar.DAY_OF_MONTH));

        // The square bracket makes 1 an included lower bound; only that bound is checked here.
        IntegerRange range = (IntegerRange) ObjectParserFactory.getParser(IntegerRange.class.getName()).parse("[1, 5)");
        assertTrue(range.contains(1));

        assertNull(ObjectParserFactory.getParser("no.such.Type"));
        // Each pair is a type name and a text its parser must reject.
        String[][] bad = { { "java.lang.Integer", "4x2" }, { "java.util.Date", "yesterday" },
                           { "java.math.BigDecimal", "1.2.3" }, { BoundType.class.getName(), "HALF" } };
        for (String[] pair : bad)
        {
            try
            {
                ObjectParserFactory.getParser(pair[0]).parse(pair[1]);
                fail(pair[0] + " accepted " + pair[1]);
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
    }

    @Test
    public void genericParserReadsParserNameAndText()
    {
        GenericParser parser = new GenericParser();
        // The text between the two bars names the type and what follows the second bar is parsed,
        // giving Integer 7.
        assertEquals(Integer.valueOf(7), parser.parse("|java.lang.Integer|7"));
    }
}
