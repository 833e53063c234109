/*
 * Tests Categorization with a provider registered through a system property that serves the
 * categories red, green and blue for names matching color*. The test checks lookup of
 * categorizations by name, category order and comparison, key parsing and the lookup-versus-find
 * rule, and sub-providers that exclude keys and survive an encode and parse round trip.
 */
package com.norvono.core.category;

import static org.junit.Assert.*;

import com.norvono.core.category.spi.AbstractCategorizationProvider;
import com.norvono.core.category.spi.CategorizationData;
import com.norvono.core.spi.ProcessedName;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class CategorizationTest
{
    /** Serves the categories listed in its configuration ("categories=a|b|c") for the names it supports. */
    public static class ListProvider extends AbstractCategorizationProvider
    {
        /**
         * The category keys in their configured order.
         */
        private String[] keys;

        protected void doInitialize(String configuration)
        {
            Properties properties = parseConfiguration(configuration, true);
            initializeNameSupport(properties);
            // The split pattern is a regex, so the pipe is escaped. A configuration without
            // "categories" makes getProperty return null, and this throws.
            keys = properties.getProperty("categories").split("\\|");
        }

        protected CategorizationData doGetCategorizationData(ProcessedName name)
        {
            // Every supported name gets the same keys. LinkedHashSet keeps the configured order,
            // and the category list order and compareTo (red before blue) depend on it.
            return new CategorizationData(name.getOriginalName(), new LinkedHashSet<String>(Arrays.asList(keys)));
        }
    }

    @BeforeClass
    public static void configure()
    {
        System.setProperty("com.norvono.home", "target/no-srd-home");
        System.setProperty("com.norvono.category.provider.1",
            ListProvider.class.getName() + ":support.1=color*,categories=red|green|blue");
    }

    @Test
    public void categoriesComeFromTheConfiguredProvider()
    {
        Categorization colors = Categorization.getCategorization("colors");
        assertSame(colors, Categorization.getCategorization("colors"));
        assertNull(Categorization.getCategorization("sizes"));

        Category green = colors.find("green");
        // "colors:green" is a categorization name and a key joined by a colon, and parsing it
        // yields the same instance as find.
        assertSame(green, Category.parse("colors:green"));
        assertEquals(Arrays.asList(colors.find("red"), green, colors.find("blue")), colors.getCategoryList());
        assertTrue(colors.find("red").compareTo(colors.find("blue")) < 0);
        // lookup returns null for an unknown key, while find throws IllegalArgumentException.
        assertNull(colors.lookup("pink"));
        assertFalse(colors.contains(colors.parse("pink")));
        try { colors.find("pink"); fail(); } catch (IllegalArgumentException expected) { }

        // The minus excludes the listed keys, green and blue, leaving only red.
        CategoryProvider warm = Categorization.parseProvider("colors:-green,blue");
        assertEquals(Arrays.asList(colors.find("red")), warm.getCategoryList());
        assertNull(warm.lookup("green"));
        // Encoding and then parsing a sub-provider gives back an equal provider.
        assertEquals(warm, Categorization.parseProvider(Categorization.encodeProvider(warm)));
    }
}
