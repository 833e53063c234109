/*
 * Wraps one object, which may be null, as a CachedValue and makes two wrappers equal exactly when
 * their held values are equal, so wrappers can be compared and hashed like the values they hold.
 * Each method logs entry and exit through a LogUtilities workspace that entering returns and a
 * finally block releases. equals, hashCode and toString read the value through getValue, so those
 * reads are logged as well.
 */
package com.norvono.core.cache;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple implementation of a CachedValue that holds a plain
 * reference to the value it represents.  <p/>
 */
public final class SimpleCachedValue
        implements CachedValue, Serializable {
    ////////////////////////////////////////////////////////////////////////////
    // Class Variables
    ////////////////////////////////////////////////////////////////////////////

    private static final Class CLASS =  SimpleCachedValue.class;
    /**
     * One logger for the class, looked up once; each method passes it with CLASS to LogUtilities.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    ////////////////////////////////////////////////////////////////////////////
    // Variables
    ////////////////////////////////////////////////////////////////////////////

    private Object value;    

    ////////////////////////////////////////////////////////////////////////////
    // Object Initialization
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Construct this value using the value provided.  Once
     * constructed the value cannot be changed.  <p/>
     *
     * @param value Value that this cache represents
     */
    public SimpleCachedValue(Object value) {
        // Null is accepted here; equals, hashCode and toString each handle a null value.
        this.value = value;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Return a reference to the value that is contained in this
     * reference.  <p/>
     */
    public Object getValue() {
        final String METHOD = "getValue()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            workspace.fine(LOGGER, "Returning: ", value);
            return value;
        } finally {
            // Running exiting in finally pairs it with entering on every return path, including
            // exceptions.
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    public boolean equals(Object object) {
        final String METHOD = "equals(Object)";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            // This check must come before the getClass comparison, because calling getClass on a
            // null argument would throw.
            if(null == object) {
                return false;
            }
            if(this == object) {
                return true;
            }
            // The class is final, so this exact-class test accepts the same objects an instanceof
            // test would, and it keeps equals symmetric.
            if(getClass() != object.getClass()) {
                return false;
            }

            workspace.checkpoint(LOGGER);

            SimpleCachedValue other = (SimpleCachedValue)object;
            final Object ourValue = getValue();
            final Object otherValue = other.getValue();
            // Two null values count as equal. For example, wrappers of "a" and "a" are equal
            // through String.equals, while wrappers of null and "a" are not.
            final boolean EQ = (null == ourValue)
                               ? otherValue == null
                               : ourValue.equals(otherValue);

            // This guard skips building the message string when FINEST logging is off.
            if(workspace.isLoggable(LOGGER, Level.FINEST)) {
                workspace.finest(LOGGER, "Returning: " + EQ);
            }
            return EQ;
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    public int hashCode() {
        final String METHOD = "hashCode()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            final Object VALUE = getValue();
            // A null value hashes to 0 to match equals treating two nulls as equal. Otherwise the
            // value's own hash is used, so equal wrappers give equal hash codes.
            final int HASH_CODE = (null == VALUE) ? 0 : VALUE.hashCode();
            if(workspace.isLoggable(LOGGER, Level.FINEST)) {
                workspace.finest(LOGGER, "Returning: " + HASH_CODE);
            }
            return HASH_CODE;
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }

    public String toString() {
        final String METHOD = "toString()";
        LogUtilities workspace =
                LogUtilities.entering(LOGGER, CLASS, METHOD);

        try {
            // Example: a wrapper of "abc" prints as "class=[
            // com.norvono.core.cache.SimpleCachedValue ], value=[ abc ]", and a null value prints
            // as "value=[ null ]".
            final StringBuffer sb = new StringBuffer();
            sb.append("class=[ ")
              .append(getClass().getName())
              .append(" ]")
              .append(", ")
              .append("value=[ ")
              .append(getValue())
              .append(" ]");

            return sb.toString();
        } finally {
            workspace.exiting(LOGGER, CLASS, METHOD);
        }
    }
}
