/*
 * Checks how a service provider list is built from the providers file in the home directory and
 * from numbered system properties. Properties named base.1, base.2 and so on are read in order up
 * to the first missing number, and here they take the place of the file's single entry. A bad
 * class at any number that is read makes resetServiceProviders throw IllegalStateException and
 * keep the previous list. The boolean from resetServiceProviders is asserted false while the home
 * holds the file, and true once the home points elsewhere.
 */
package com.norvono.core.spi;

import static org.junit.Assert.*;

import com.norvono.core.text.parser.AbstractObjectParser;
import com.norvono.core.text.parser.MapObjectParserProvider;
import com.norvono.core.text.parser.ObjectParserFactory;
import com.norvono.core.text.parser.ReflectionObjectParserProvider;
import com.norvono.core.text.parser.spi.ObjectParserProvider;

import java.util.List;

import org.junit.Test;

public class ProviderConfigurationTest
{
    private static final String HOME = "src/test/resources/srd-home";

    /**
     * The first test expects the parser for word to turn abc into ABC, which is what this class
     * returns.
     */
    public static class UpperParser extends AbstractObjectParser
    {
        public UpperParser()
        {
            super(String.class);
        }

        protected Object doParse(String text)
        {
            return text.toUpperCase();
        }
    }

    @Test
    public void factoryReadsItsProvidersFromTheFileInTheHome()
    {
        System.setProperty("com.norvono.home", HOME);
        assertEquals("ABC", ObjectParserFactory.getParser("word").parse("abc"));
        // No provider from the file answers java.lang.Integer.
        assertNull(ObjectParserFactory.getParser("java.lang.Integer"));
    }

    @Test
    public void systemPropertiesWinOverTheFileAndStopAtTheFirstGap()
    {
        System.setProperty("com.norvono.home", HOME);
        // The arguments are the list's name, the provider interface, the base of the system
        // property names, and the file name looked up in the home.
        ServiceProviderList list = new ServiceProviderList("test", ObjectParserProvider.class,
                                                           "test.provider", "test-providers.properties");
        assertFalse(list.resetServiceProviders(null));
        List providers = list.getServiceProviders(null);
        assertEquals(1, providers.size());
        assertTrue(providers.get(0) instanceof MapObjectParserProvider);

        System.setProperty("test.provider.1", ReflectionObjectParserProvider.class.getName()
                           + ":support.1=java.lang.*,reflect-method.1=valueOf");
        // test.provider.3 is never read while test.provider.2 is missing, so the list still holds
        // one provider.
        System.setProperty("test.provider.3", "no.such.Provider");
        try
        {
            assertFalse(list.resetServiceProviders(null));
            providers = list.getServiceProviders(null);
            assertEquals(1, providers.size());
            assertEquals(Integer.valueOf(5), ((ObjectParserProvider) providers.get(0)).getParser("java.lang.Integer").parse("5"));

            System.setProperty("test.provider.2", "no.such.Provider");
            // With number 2 present and naming an unknown class, the chain reaches it and the
            // reset fails.
            try { list.resetServiceProviders(null); fail(); } catch (IllegalStateException expected) { }
            // A class that exists but that the list rejects also fails the reset.
            System.setProperty("test.provider.2", "com.norvono.core.naming.MapContextProvider");
            try { list.resetServiceProviders(null); fail(); } catch (IllegalStateException expected) { }
            // The failed resets left the list exactly as it was built before them.
            assertSame(providers, list.getServiceProviders(null));
        }
        finally
        {
            // Clearing these keeps the providers from leaking into later tests in the same JVM.
            System.clearProperty("test.provider.1");
            System.clearProperty("test.provider.2");
            System.clearProperty("test.provider.3");
        }

        System.setProperty("com.norvono.home", "target/no-srd-home");
        // The system properties are cleared and the home changed, yet one provider is still
        // listed.
        assertTrue(list.resetServiceProviders(null));
        assertEquals(1, list.getServiceProviders(null).size());
    }
}
