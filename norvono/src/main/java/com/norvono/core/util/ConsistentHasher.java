package com.norvono.core.util;

import java.lang.reflect.Array;

/**
 * Marks a class whose hashCode depends only on its value, never on object identity, so equal
 * values hash alike in every JVM run.
 */
public interface ConsistentHasher
{
    /**
     * Hashing helpers for the members of a ConsistentHasher.
     */
    public static final class Utilities
    {
        private Utilities()
        {
        }

        /**
         * Hashes any object by value: null gives 0, a Class hashes by its name, an array by its
         * elements in order, anything else by its own hashCode.
         */
        public static int hash(Object object)
        {
            if (object == null)
                return 0;
            if (object instanceof Class)
                return ((Class) object).getName().hashCode();
            if (object.getClass().isArray())
            {
                int result = 1;
                for (int i = 0, length = Array.getLength(object); i < length; i++)
                    result = 31 * result + hash(Array.get(object, i));
                return result;
            }
            return object.hashCode();
        }
    }
}
