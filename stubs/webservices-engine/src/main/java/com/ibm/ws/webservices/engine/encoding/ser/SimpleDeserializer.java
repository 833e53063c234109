// Stand-in for the application server's JAX-RPC engine class SimpleDeserializer.
package com.ibm.ws.webservices.engine.encoding.ser;

/** Parses the text of simple XML Schema values. */
public class SimpleDeserializer {

    public static long parselong(String text) {
        return Long.parseLong(text.trim());
    }

    /** xsd:boolean: true, false, 1 or 0. */
    public static boolean parseboolean(String text) {
        String t = text.trim();
        if (t.equals("true") || t.equals("1")) {
            return true;
        }
        if (t.equals("false") || t.equals("0")) {
            return false;
        }
        throw new IllegalArgumentException("Not an xsd:boolean: " + text);
    }

    /** The text as String, long or boolean. */
    public static Object parse(String text, Class javaType) {
        if (javaType == String.class) {
            return text;
        }
        if (javaType == long.class || javaType == Long.class) {
            return parselong(text);
        }
        if (javaType == boolean.class || javaType == Boolean.class) {
            return parseboolean(text);
        }
        throw new IllegalArgumentException("No simple type mapping for " + javaType.getName());
    }
}
