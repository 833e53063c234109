/*
 * Tests resource contexts in two forms. One is a ResourceBundle on the class path under BUNDLE,
 * served by ResourceFactory. The other is a MapResourceContext whose entries are handles: a fixed
 * value, a bundle entry, or an entry of another context. Keys missing from a map context fall back
 * to its parent context.
 */
package com.norvono.core.resource;

import static org.junit.Assert.*;

import com.norvono.core.resource.spi.DynamicResourceHandle;
import com.norvono.core.resource.spi.LinkedResourceHandle;
import com.norvono.core.resource.spi.MapResourceContext;
import com.norvono.core.resource.spi.StaticResourceHandle;
import com.norvono.core.text.TextUtilities;

import java.util.HashMap;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceFactoryTest
{
    private static final String BUNDLE = "com.norvono.core.resource.Greetings";

    @BeforeClass
    public static void configure()
    {
        System.setProperty("com.norvono.home", "target/no-srd-home");
    }

    @Test
    public void bundlesOnTheClassPathAreResourceContexts()
    {
        ResourceContext french = ResourceFactory.getResourceContext(BUNDLE, Locale.FRENCH);
        assertEquals("Bonjour {0}", french.getString("greeting"));
        assertEquals("Bye", french.getString("farewell"));
        // With a default, a missing key returns the default; without one it throws
        // MissingResourceException.
        assertEquals("none", french.getString("missing", "none"));
        assertTrue(french.getKeySet().contains("farewell"));
        try { french.getString("missing"); fail(); } catch (MissingResourceException expected) { }

        // The "greeting" text is taken from the context, and {0} is filled with "Ann".
        assertEquals("Bonjour Ann", TextUtilities.multiPassFormat("greeting", new Object[] { "Ann" }, french, 1, null));
        // Wraps the context as a standard ResourceBundle.
        ResourceBundle bundle = ResourceUtilities.asResourceBundle(french);
        assertEquals("Bye", bundle.getString("farewell"));

        // A missing bundle throws, but the overload that takes a fallback context returns that
        // context instead.
        try { ResourceFactory.getResourceContext("com.norvono.core.resource.Nothing"); fail(); }
        catch (MissingResourceException expected) { }
        assertSame(french, ResourceFactory.getResourceContext("com.norvono.core.resource.Nothing", french));
    }

    @Test
    public void mapContextsResolveHandlesAndFallBackToTheirParent()
    {
        Map<String, Object> parentMap = new HashMap<String, Object>();
        parentMap.put("title", new StaticResourceHandle("Report"));
        MapResourceContext parent = new MapResourceContext(parentMap, Locale.FRENCH);

        Map<String, Object> map = new HashMap<String, Object>();
        // Reads "greeting" from BUNDLE each time it is resolved, giving the French text in this
        // French context.
        map.put("hello", new DynamicResourceHandle(BUNDLE, "greeting", null));
        // Resolves "title" in the parent context.
        map.put("heading", new LinkedResourceHandle(parent, "title"));
        MapResourceContext context = new MapResourceContext(map, Locale.FRENCH, parent);

        assertEquals("Bonjour {0}", context.getString("hello"));
        assertEquals("Report", context.getString("heading"));
        // "title" is not in this map, so the lookup falls back to the parent.
        assertEquals("Report", context.getString("title"));
        // Three keys: "hello" and "heading" from the map, plus "title" from the parent.
        assertEquals(3, context.getKeySet().size());
        // With a null default, a missing key returns null instead of throwing.
        assertNull(context.getObject("missing", null));
    }
}
