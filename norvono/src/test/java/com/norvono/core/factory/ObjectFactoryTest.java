/*
 * Tests the object factory using a provider that builds Shape objects from the static SHAPES
 * table. The provider is registered through system properties before any test runs. For each table
 * row the provider builds settings that hold the key as "name" and, when the row names a parent, a
 * link to that parent. The row's entity flag decides whether the factory hands out one shared
 * instance or builds a new one on each request. Shape reports its parent link in the prepare step
 * and reads its settings in the initialize step, so prepare must run before initialize.
 */
package com.norvono.core.factory;

import static org.junit.Assert.*;

import com.norvono.core.factory.parser.FactoryObjectParser;
import com.norvono.core.factory.spi.AbstractFactoryObjectProvider;
import com.norvono.core.factory.spi.FactoryObjectData;
import com.norvono.core.factory.spi.FactoryObjectKey;
import com.norvono.core.spi.ProcessedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectFactoryTest
{
    /** A factory object with a name and an optional parent shape. */
    public static class Shape extends AbstractFactoryFreezable
    {
        public String name;
        public Shape parent;

        /**
         * Called from factoryPrepare and returns the links this Shape reports. With the false
         * flag, a missing "parent" setting is allowed: the second test prepares a Shape with empty
         * settings without an error.
         */
        protected List doFactoryPrepare()
        {
            List links = new ArrayList();
            FactoryObjectUtilities.getLink(links, getFactorySettings(), "parent", false);
            return links;
        }

        /**
         * "name" is read with the true flag and is required: initialize throws
         * IllegalSettingsException until "name" is in the settings. "parent" is optional. The
         * returned 0 is what factoryInitialize hands back in the second test.
         */
        protected int doFactoryInitialize()
        {
            name = (String) FactoryObjectUtilities.getValue(getFactorySettings(), "name", true, String.class);
            parent = (Shape) FactoryObjectUtilities.getValue(getFactorySettings(), "parent", false, Shape.class);
            return 0;
        }

        public Object getView()
        {
            return getViewProxy();
        }
    }

    /** key -> { parent key or null, "entity" or "value" } */
    static final Map<String, String[]> SHAPES = new HashMap<String, String[]>();

    /**
     * Found through the "com.norvono.factory.object.provider.1" property. Its configuration
     * "support.1=shape" is parsed into name support, so a lookup for another type, such as
     * "colour", returns null.
     */
    public static class ShapeProvider extends AbstractFactoryObjectProvider
    {
        protected void doInitialize(String configuration)
        {
            initializeNameSupport(parseConfiguration(configuration, true));
        }

        /**
         * Returns null for a key missing from SHAPES, and getFactoryObject then returns null (the
         * "hexagon" case). The parent is stored as a link made by the linker, not as an object, so
         * the factory resolves it: for "square" the link names type "shape", key "circle".
         */
        protected FactoryObjectData doGetFactoryObjectData(ProcessedName type, String key, ObjectFactory.Linker linker)
        {
            String[] shape = SHAPES.get(key);
            if (shape == null)
                return null;
            Map settings = new HashMap();
            settings.put("name", key);
            if (shape[0] != null)
                settings.put("parent", linker.createLink(new FactoryObjectKey("shape", shape[0])));
            // The third argument is true only for rows marked "entity": circle and square are
            // shared, while dot, ping, pong and stray are not.
            return new FactoryObjectData(Shape.class, settings, shape[1].equals("entity"));
        }
    }

    @BeforeClass
    public static void configure()
    {
        System.setProperty("com.norvono.home", "target/no-srd-home");
        // The value is the provider class name, a colon, then that provider's configuration
        // string.
        System.setProperty("com.norvono.factory.object.provider.1", ShapeProvider.class.getName() + ":support.1=shape");
        SHAPES.put("circle", new String[] { null, "entity" });
        SHAPES.put("square", new String[] { "circle", "entity" });
        SHAPES.put("dot", new String[] { null, "value" });
        // ping and pong are values that link to each other, so resolving either one loops; the
        // test expects CircularValueLinkException.
        SHAPES.put("ping", new String[] { "pong", "value" });
        SHAPES.put("pong", new String[] { "ping", "value" });
        // stray is a value whose parent is an entity; the test expects IllegalStateException for
        // it.
        SHAPES.put("stray", new String[] { "circle", "value" });
    }

    @Test
    public void entitiesAreSharedAndValuesBuiltEachTime()
    {
        Shape square = (Shape) ObjectFactory.getFactoryObject("shape", "square", Shape.class);
        Shape circle = (Shape) ObjectFactory.getFactoryObject("shape", "circle");
        // circle is an entity, so the square's parent and a direct lookup of circle give the same
        // instance.
        assertSame(circle, square.parent);
        assertEquals("circle", circle.name);
        assertTrue(square.isFrozen());
        // The text "shape:square" (type, colon, key) parses to the same shared square.
        assertSame(square, new FactoryObjectParser().parse("shape:square"));

        Shape dot = (Shape) ObjectFactory.getFactoryObject("shape", "dot");
        // dot is a value, so each lookup builds a new instance.
        assertNotSame(dot, ObjectFactory.getFactoryObject("shape", "dot"));
        assertEquals("dot", dot.name);

        assertNull(ObjectFactory.getFactoryObject("shape", "hexagon"));
        assertNull(ObjectFactory.getFactoryObject("colour", "circle"));
        // Asking for circle as a String throws ClassCastException instead of returning null.
        try { ObjectFactory.getFactoryObject("shape", "circle", String.class); fail(); } catch (ClassCastException expected) { }
    }

    @Test
    public void badLinksAndRepeatedSetupAreRefused()
    {
        try { ObjectFactory.getFactoryObject("shape", "ping"); fail(); } catch (CircularValueLinkException expected) { }
        try { ObjectFactory.getFactoryObject("shape", "stray"); fail(); } catch (IllegalStateException expected) { }

        // This Shape is built outside the factory, to check the required call order directly.
        Shape shape = new Shape();
        try { shape.factoryInitialize(); fail(); } catch (NeverPreparedException expected) { }
        Map settings = new HashMap();
        shape.factoryPrepare(settings);
        // Prepare may run only once per object.
        try { shape.factoryPrepare(settings); fail(); } catch (AlreadyPreparedException expected) { }
        // Fails because the settings have no "name" yet.
        try { shape.factoryInitialize(); fail(); } catch (IllegalSettingsException expected) { }
        // The test relies on the object reading this same map, which it was given in prepare, so
        // adding "name" now lets initialize succeed.
        settings.put("name", "late");
        assertEquals(0, shape.factoryInitialize());
        // A successful initialize leaves the object frozen.
        assertTrue(shape.isFrozen());
    }
}
