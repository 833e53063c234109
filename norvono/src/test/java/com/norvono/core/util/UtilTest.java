/*
 * Checks several utilities from com.norvono.core.util: a fixed-capacity CircularArrayList, an
 * ObjectPool keyed by type and name, a value sort of a map, TypeChecker, parsing of numbered and
 * escaped properties, and view proxies and freezing built on AbstractViewFreezable. Person is a
 * small freezable class used by the last test: its setName checks the frozen state, and getView
 * exposes it only through the Named interface.
 */
package com.norvono.core.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import com.norvono.core.reflect.ClassComparator;

public class UtilTest
{
    /**
     * The only interface Person's view is cast to; the view exposes getName and no setter.
     */
    public interface Named
    {
        String getName();
    }

    /**
     * Mutable until freeze is called; equality and hash code use the name only, and the view test
     * relies on that.
     */
    public static class Person extends AbstractViewFreezable implements Named
    {
        private String name;

        public Person(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            // Throws IllegalStateException once the object is frozen, before the name changes.
            assertNotFrozen();
            this.name = name;
        }

        /**
         * Per the view test, the proxy is neither a Person nor a Freezable, and repeated calls
         * return the same instance.
         */
        public Named getView()
        {
            return (Named) getViewProxy();
        }

        public boolean equals(Object other)
        {
            return other instanceof Person && ((Person) other).name.equals(name);
        }

        public int hashCode()
        {
            return name.hashCode();
        }
    }

    @Test
    public void collectionsAndPoolsKeepTheirOrderAndTypes()
    {
        // Capacity 3: adding a fourth item drops the oldest, a, and iteration runs from oldest to
        // newest.
        CircularArrayList recent = new CircularArrayList(3);
        for (String s : new String[] { "a", "b", "c", "d" })
            recent.add(s);
        assertEquals(3, recent.size());
        List<Object> seen = new ArrayList<Object>();
        for (Iterator i = recent.iterator(); i.hasNext(); )
            seen.add(i.next());
        assertEquals(Arrays.asList("b", "c", "d"), seen);
        // Index 0 is always the oldest item, so removing it moves c to index 0.
        assertEquals("b", recent.remove(0));
        assertEquals("c", recent.get(0));

        // Built from a list; after both items are removed it is empty and z becomes index 0.
        CircularArrayList copy = new CircularArrayList(Arrays.asList("x", "y"));
        assertEquals(Arrays.asList("x", "y"), Arrays.asList(copy.remove(0), copy.remove(0)));
        copy.add("z");
        assertEquals(1, copy.size());
        assertEquals("z", copy.get(0));

        // The same name k holds an Integer and a String side by side; get returns the entry
        // assignable to the requested type, or null when none is, as for Long.
        ObjectPool pool = new ObjectPool();
        pool.put("k", Integer.valueOf(1));
        pool.put("k", "text");
        assertEquals(Integer.valueOf(1), pool.get(Number.class, "k"));
        assertEquals("text", pool.get(CharSequence.class, "k"));
        assertNull(pool.get(Long.class, "k"));
        assertNull(pool.get(String.class, "other"));
        // Removing by String and k drops the String entry for that name.
        pool.remove(String.class, "k");
        assertNull(pool.get(String.class, "k"));
        // The pool's class order is transitive: a subclass, its superclass and an unrelated class
        // named between them sort the same way whatever order they come in.
        Class[] subclassFirst = { Short.class, Number.class, Process.class };
        Class[] superclassFirst = { Number.class, Short.class, Process.class };
        Arrays.sort(subclassFirst, ClassComparator.DESCENDING_LINEAGE_INSTANCE);
        Arrays.sort(superclassFirst, ClassComparator.DESCENDING_LINEAGE_INSTANCE);
        assertEquals(Arrays.asList(subclassFirst), Arrays.asList(superclassFirst));

        // The LinkedHashMap keeps x, y, z order; sorting by the values 3, 1, 2 ascending gives y,
        // z, x.
        Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
        scores.put("x", 3);
        scores.put("y", 1);
        scores.put("z", 2);
        assertEquals(Arrays.asList("y", "z", "x"),
                     new ArrayList<Object>(CollectionUtilities.valueSort(scores, Alphabetizer.ASCENDING_CASE).keySet()));

        assertTrue(new TypeChecker(Number.class).isValid(Integer.valueOf(1)));
        // With true as the second argument, an Integer is rejected for Object even though it is an
        // Object.
        assertFalse(new TypeChecker(Object.class, true).isValid(Integer.valueOf(1)));
    }

    @Test
    public void propertiesHelpersReadNumberedAndEncodedSettings()
    {
        // Commas separate entries and the space after a comma is dropped; the tilde escapes a
        // comma, so list=x~,y reads as x,y.
        Properties settings = PropertiesUtilities.parseProperties("db.1=url=jdbc:h2:mem:x, db.2=user=sa,p.1=a,p.2=b,p.4=d,list=x~,y", true);
        assertEquals("x,y", settings.getProperty("list"));

        // Each numbered db value is itself key=value, giving url and user entries in the
        // sub-properties.
        Properties db = PropertiesUtilities.getSubProperties(settings, "db");
        assertEquals("jdbc:h2:mem:x", db.getProperty("url"));
        assertEquals("sa", db.getProperty("user"));
        // The numbered p values stop at the first gap: p.3 is missing, so p.4 with d is not
        // returned.
        assertArrayEquals(new String[] { "a", "b" }, PropertiesUtilities.getSequencedValues(settings, "p"));
        // No p-style entries for q gives null, not an empty array.
        assertNull(PropertiesUtilities.getSequencedValues(settings, "q"));
    }

    @Test
    public void viewsHideMutatorsAndFrozenObjectsRefuseChanges()
    {
        Person person = new Person("Ann");
        Named view = person.getView();
        // Not a Person and not a Freezable, so the view cannot be cast back to reach setName or
        // freeze.
        assertFalse(view instanceof Person);
        assertFalse(view instanceof Freezable);
        assertSame(view, person.getView());
        assertEquals("Ann", view.getName());
        // Views of two Persons with the same name are equal, and the view's hash code equals its
        // Person's.
        assertEquals(view, new Person("Ann").getView());
        assertEquals(person.hashCode(), view.hashCode());
        // Person does not implement Runnable, so no view of that type is given.
        assertNull(person.getView(Runnable.class));

        person.setName("Bea");
        // The view reads the live object, so a change to the Person shows through it.
        assertEquals("Bea", view.getName());
        person.freeze();
        try { person.setName("Cy"); fail(); } catch (IllegalStateException expected) { }
    }
}
