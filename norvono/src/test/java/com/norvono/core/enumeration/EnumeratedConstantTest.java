/*
 * Tests EnumeratedConstant. Each constant registers under its key and id as it is constructed, and
 * sealEnumeration closes the class and returns the provider used to look values up. The tests
 * cover find, which throws on an unknown key or id, against lookup, which returns null, and
 * sub-providers encoded as the class name followed by an include or exclude list. They also cover
 * the sealing rules: duplicate keys and ids, use before and after sealing, and non-final classes.
 */
package com.norvono.core.enumeration;

import static org.junit.Assert.*;

import com.norvono.app.webservice.AccessRestriction;
import com.norvono.core.util.BooleanCondition;
import com.norvono.core.util.BoundType;

import org.junit.Test;

public class EnumeratedConstantTest
{
    /** A sealed enumeration with gaps between its ids. */
    public static final class Level extends EnumeratedConstant
    {
        /**
         * The ids 10, 20 and 40 leave gaps, so lookup(30) finds nothing.
         */
        public static final Level LOW = new Level("LOW", 10);
        public static final Level MID = new Level("MID", 20);
        public static final Level HIGH = new Level("HIGH", 40);
        /**
         * Static fields start in textual order, so sealing comes after the three constants; sealed
         * earlier, each later constant would throw EnumerationAlreadySealedException, as Late
         * shows.
         */
        private static final EnumerationProvider PROVIDER = sealEnumeration(Level.class);

        private Level(String key, int id)
        {
            super(key, id);
        }
    }

    /** An enumeration the test seals itself, after trying bad constants. */
    public static final class Late extends EnumeratedConstant
    {
        /**
         * Late's class initializer does not seal it; the test seals it after trying bad constants.
         */
        public static final Late ONE = new Late("ONE", 1);

        private Late(String key, int id)
        {
            super(key, id);
        }

        static Late make(String key, int id)
        {
            return new Late(key, id);
        }

        static EnumerationProvider seal()
        {
            return sealEnumeration(Late.class);
        }
    }

    /** Not final: cannot be an enumeration. */
    public static class Open extends EnumeratedConstant
    {
        /**
         * Never returns: building an instance of this non-final class throws
         * InvalidEnumerationClassException.
         */
        public static Open make()
        {
            return new Open();
        }

        private Open()
        {
            super("X", 0);
        }
    }

    @Test
    public void constantsAreFoundByKeyAndIdAndUnknownOnesRefused()
    {
        // Both sample enumerations offer static lookup and find by key and by id.
        assertSame(AccessRestriction.SECURE, AccessRestriction.lookup("SECURE"));
        assertSame(AccessRestriction.LOCAL, AccessRestriction.find(AccessRestriction.LOCAL_ID));
        assertSame(BoundType.INCLUSIVE, BoundType.find("INCLUSIVE"));
        assertSame(BoundType.EXCLUSIVE, BoundType.lookup(BoundType.EXCLUSIVE_ID));
        assertNull(AccessRestriction.lookup("MAYBE"));
        assertNull(AccessRestriction.lookup(999));
        try { AccessRestriction.find("MAYBE"); fail(); } catch (IllegalArgumentException expected) { }
        try { BoundType.find(999); fail(); } catch (IllegalArgumentException expected) { }

        // BooleanCondition constants evaluate an argument array: EQUAL_TO on two equal strings is
        // true, and IS_NULL on a non-null value is false.
        assertTrue(BooleanCondition.EQUAL_TO.evaluate(new Object[] { "a", "a" }));
        assertFalse(BooleanCondition.IS_NULL.evaluate(new Object[] { "a" }));

        EnumerationProvider levels = EnumeratedConstant.getProvider(Level.class);
        assertSame(Level.MID, levels.lookup(20));
        assertSame(Level.HIGH, levels.find(40));
        assertNull(levels.lookup(30));
        assertEquals(3, levels.getValueList().size());
    }

    @Test
    public void subProvidersEncodeAndParseBack()
    {
        EnumerationProvider levels = EnumeratedConstant.getProvider(Level.class);
        // The sub-provider holds every level except MID.
        EnumerationProvider withoutMid = levels.exclusiveSubProvider(Level.MID);
        assertNull(withoutMid.lookup("MID"));
        assertSame(Level.HIGH, withoutMid.lookup("HIGH"));

        String encoded = EnumeratedConstant.encodeProvider(withoutMid);
        // The encoded form is the class name, a colon, then a minus and the excluded keys.
        assertEquals(Level.class.getName() + ":-MID", encoded);
        // A plus list of LOW and HIGH names the same set as excluding MID.
        EnumerationProvider parsed = EnumeratedConstant.parseProvider(Level.class.getName() + ":+LOW,HIGH");
        assertEquals(withoutMid.getValueSet(), parsed.getValueSet());
        // A bare class name stands for every constant, here all three.
        assertEquals(3, EnumeratedConstant.parseProvider(Level.class.getName()).getValueList().size());
        // A list starting with any sign other than plus or minus is rejected.
        try { EnumeratedConstant.parseProvider(Level.class.getName() + ":*LOW"); fail(); }
        catch (IllegalArgumentException expected) { }
    }

    @Test
    public void sealingRulesAreEnforced()
    {
        // Reading Late.ONE makes sure the class is initialized, so ONE is registered before the
        // checks below.
        assertSame(Late.ONE, Late.ONE); // class initialised, not sealed
        // Asking for the provider before sealing throws EnumerationNotSealedException.
        try { EnumeratedConstant.getProvider(Late.class); fail(); }
        catch (EnumerationNotSealedException expected) { }
        try { Late.make("ONE", 2); fail(); } catch (DuplicateEnumerationKeyException expected) { }
        try { Late.make("TWO", 1); fail(); } catch (DuplicateEnumerationIDException expected) { }
        // The failed attempt with id 2 did not reserve that id, so TWO with id 2 is accepted.
        Late two = Late.make("TWO", 2);

        // Sealing returns a provider that includes TWO, made after class initialization.
        EnumerationProvider provider = Late.seal();
        assertSame(two, provider.find("TWO"));
        try { Late.make("THREE", 3); fail(); } catch (EnumerationAlreadySealedException expected) { }
        // Sealing a second time throws, just as making a new constant does after sealing.
        try { Late.seal(); fail(); } catch (EnumerationAlreadySealedException expected) { }
        try { Open.make(); fail(); } catch (InvalidEnumerationClassException expected) { }
    }
}
