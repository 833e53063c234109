/*
 * Exercises typed value handles: conversion from strings and other number types, range and length
 * limits, and null handling with a substitute value. It also covers read-only and write-only
 * wrappers, which both act on one underlying handle.
 */
package com.norvono.core.handle;

import static org.junit.Assert.*;

import com.norvono.core.math.IntegerRange;

import java.util.ArrayList;

import org.junit.Test;

public class HandleTest
{
    @Test
    public void handlesHoldTypedNullableValuesWithinTheirRange() throws Exception
    {
        // The true flag allows null. While the handle holds null, getIntegerValue returns the 5
        // given here. The range parsed from "[0, 10]" includes both ends.
        IntegerHandle count = new IntegerHandle(5, true, IntegerRange.parse("[0, 10]"));
        // The string "7" is converted to Integer 7.
        count.setValue("7");
        assertEquals(Integer.valueOf(7), count.getValue());
        count.setValue((Object) null);
        assertTrue(count.isNull());
        assertNull(count.getValue());
        assertEquals(5, count.getIntegerValue());
        try { count.setValue(Integer.valueOf(11)); fail(); } catch (IllegalArgumentException expected) { }
        try { count.setValue("seven"); fail(); } catch (IllegalArgumentException expected) { }
        // 4294967297 is 2^32 + 1. Cast to int it would become 1, which lies in range, so this
        // refusal shows the handle checks the long value itself.
        try { count.setValue(Long.valueOf(4294967297L)); fail(); } catch (IllegalArgumentException expected) { }
        // 70000 is above the largest short (32767), and 300 is above the largest byte (127).
        try { new ShortHandle().setValue(Integer.valueOf(70000)); fail(); } catch (IllegalArgumentException expected) { }
        try { new ByteHandle().setValue(Integer.valueOf(300)); fail(); } catch (IllegalArgumentException expected) { }

        // A handle made without arguments refuses null with NullPointerException, and it treats an
        // empty array or an empty list the same way.
        IntegerHandle required = new IntegerHandle();
        try { required.setValue((Object) null); fail(); } catch (NullPointerException expected) { }
        try { required.setValue(new Object[0]); fail(); } catch (NullPointerException expected) { }
        try { required.setValue(new ArrayList()); fail(); } catch (NullPointerException expected) { }

        // The maximum length is 3: "abcd" is refused and the old value "ab" stays.
        StringHandle name = new StringHandle("ab", true, 3);
        try { name.setValue("abcd"); fail(); } catch (IllegalArgumentException expected) { }
        assertEquals("ab", name.getValue());
    }

    @Test
    public void readOnlyAndWriteOnlyWrappersExposeOneHalf()
    {
        IntegerHandle handle = new IntegerHandle(3, true);
        ReadableHandle reader = HandleUtilities.readOnlyHandle(handle);
        WritableHandle writer = HandleUtilities.writeOnlyHandle(handle);
        assertFalse(reader instanceof WritableHandle);
        assertFalse(writer instanceof ReadableHandle);
        assertTrue(reader instanceof PrimitiveReadableHandle);
        // A string handle's read-only wrapper does not offer the primitive-readable view that an
        // integer handle's wrapper does.
        assertFalse(HandleUtilities.readOnlyHandle(new StringHandle("x")) instanceof PrimitiveReadableHandle);

        // Both wrappers act on the same handle, so a write through one is read back through the
        // other.
        writer.setValue(Integer.valueOf(8));
        assertEquals(Integer.valueOf(8), reader.getValue());
        assertEquals(Integer.class, reader.getValueType());
        assertTrue(writer.isNullable());
        writer.setValue(null);
        assertTrue(reader.isNull());
        // The null substitute is the 3 given at construction.
        assertEquals(Integer.valueOf(3), ((PrimitiveReadableHandle) reader).getNullSubstituteValue());
    }
}
