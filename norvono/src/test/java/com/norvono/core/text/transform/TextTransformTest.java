/*
 * Runs one sample text through each single-purpose text transform and through a chained text
 * transform and a chained object transform, checking the rewritten result, the null case and a
 * wrong input type.
 */
package com.norvono.core.text.transform;

import static org.junit.Assert.*;

import com.norvono.core.text.TextTransform;
import com.norvono.core.util.ChainedObjectTransform;

import org.junit.Test;

public class TextTransformTest
{
    @Test
    public void hashesAndTransformsRewriteText()
    {
        String text = "  Mr. Bob  Lee, 555-0100  ";
        // The three hashes keep letters and digits, letters only, or digits only; CondenseHash
        // removes only whitespace, keeping the dot, comma and dash.
        assertEquals("MrBobLee5550100", AlphaNumericHash.DEFAULT_INSTANCE.transformText(text));
        assertEquals("MrBobLee", AlphabeticHash.DEFAULT_INSTANCE.transformText(text));
        assertEquals("5550100", NumericHash.DEFAULT_INSTANCE.transformText(text));
        assertEquals("Mr.BobLee,555-0100", CondenseHash.DEFAULT_INSTANCE.transformText(text));
        // Runs of one character collapse to one: aa, bbb, a, b give a, b, a, b.
        assertEquals("abab", ReduceHash.DEFAULT_INSTANCE.transformText("aabbbab"));
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", MD5WithBase64Transform.DEFAULT_INSTANCE.transformText("abc"));
        // Expected to drop the mail label from the domain and upper-case the whole address; text
        // with no at sign is only upper-cased.
        assertEquals("JOHN.DOE@EXAMPLE.COM", EmailHash.DEFAULT_INSTANCE.transformText("John.Doe@mail.Example.com"));
        assertEquals("NOT-AN-ADDRESS", EmailHash.DEFAULT_INSTANCE.transformText("not-an-address"));
        assertNull(UpperCaseTransform.DEFAULT_INSTANCE.transform(null));

        TextTransform trimUpper = new ChainedTextTransform(true, TrimTransform.DEFAULT_INSTANCE, UpperCaseTransform.DEFAULT_INSTANCE);
        // Trim removes only the outer spaces, so the double space inside survives the upper
        // casing.
        assertEquals("MR. BOB  LEE, 555-0100", trimUpper.transformText(text));
        ChainedObjectTransform lowerDigits = new ChainedObjectTransform(true, LowerCaseTransform.DEFAULT_INSTANCE, NumericHash.DEFAULT_INSTANCE);
        assertEquals("42", lowerDigits.transform("A4b2"));
        // An Integer into the chain throws ClassCastException, so these transforms need text
        // input.
        try { lowerDigits.transform(Integer.valueOf(42)); fail(); } catch (ClassCastException expected) { }
    }
}
