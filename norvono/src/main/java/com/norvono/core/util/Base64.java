package com.norvono.core.util;

/**
 * Base64 text encoding of bytes (the standard alphabet with padding, no line breaks).
 */
public final class Base64
{
    private Base64()
    {
    }

    public static String encode(byte[] data)
            throws NullPointerException
    {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
     *
     * @throws IllegalArgumentException if the text is cut short (bad padding).
     */
    public static byte[] decode(String text)
            throws NullPointerException, IllegalArgumentException
    {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
