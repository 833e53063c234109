/*
 * Tests calls written as text: a class name or static method name, a list of parameter types in
 * parentheses, then the arguments. Each argument is converted from text to its parameter type.
 * ConstructorCall builds a new instance, and StaticMethodCall invokes the method.
 */
package com.norvono.core.reflect;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class ReflectionCallTest
{
    @Test
    public void callsParsedFromTextConstructAndInvoke() throws Exception
    {
        // "1.50" goes to BigDecimal(String) and keeps its scale of 2, so it equals new
        // BigDecimal("1.50").
        assertEquals(new BigDecimal("1.50"), ConstructorCall.parse("java.math.BigDecimal(String),1.50").newInstance());
        // "|" is accepted as the argument separator as well as ",".
        assertEquals(16, ((StringBuilder) ConstructorCall.parse("java.lang.StringBuilder(int)|16").newInstance()).capacity());
        // Two parses of the same text are equal and share a hash code.
        assertEquals(ConstructorCall.parse("java.lang.StringBuilder(int),16"), ConstructorCall.parse("java.lang.StringBuilder(int),16"));
        assertEquals(ConstructorCall.parse("java.lang.StringBuilder(int),16").hashCode(),
                     ConstructorCall.parse("java.lang.StringBuilder(int),16").hashCode());
        assertEquals("", ConstructorCall.parse("java.lang.StringBuilder()").newInstance().toString());
        // A trailing comma with nothing after it passes null for the String parameter, so the
        // exception's message is null.
        ConstructorCall noMessage = ConstructorCall.parse("java.lang.Exception(String),");
        assertNull(((Exception) noMessage.newInstance()).getMessage());
        assertEquals(noMessage, ConstructorCall.parse("java.lang.Exception(String),"));

        assertEquals(Integer.valueOf(5), StaticMethodCall.parse("java.lang.Math.abs(int),-5").invoke());
        // Two parameter types take two arguments, in order.
        assertEquals(Integer.valueOf(9), StaticMethodCall.parse("java.lang.Math.max(int,int),3,9").invoke());
    }

    @Test
    public void malformedCallsAreRefused()
    {
        // Refused: an unknown class, a missing argument, "x" for an int, too many arguments, and a
        // StringBuilder(float) constructor that does not exist.
        String[] badConstructors = { "no.such.Type()", "java.math.BigDecimal(String)", "java.lang.StringBuilder(int),x",
                                     "java.lang.StringBuilder(int),1,2", "java.lang.StringBuilder(float),1" };
        for (String text : badConstructors)
        {
            try { ConstructorCall.parse(text); fail(text); } catch (IllegalArgumentException expected) { }
        }
        // Refused: an unknown method, "one" for an int, and a missing argument.
        String[] badMethods = { "java.lang.Math.nothing(int),1", "java.lang.Math.abs(int),one", "java.lang.Math.abs(int)" };
        for (String text : badMethods)
        {
            try { StaticMethodCall.parse(text); fail(text); } catch (IllegalArgumentException expected) { }
        }
    }
}
