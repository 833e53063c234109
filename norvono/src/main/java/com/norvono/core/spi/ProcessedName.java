package com.norvono.core.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * ProcessedName implementation.
 * <p>
 */
public final class ProcessedName implements Serializable
{
    /**
     * Set only by the constructor: originalName is never null, and substitutes is never null,
     * holding either the shared empty map or an unmodifiable String-to-String copy.
     */
    private String originalName;
    private Map substitutes;

    /**
     * Built once, after both fields are set, and returned by toString; it is an ordinary field, so
     * it is serialized along with the others.
     */
    private String cachedString;

    private static final Class CLASS = ProcessedName.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    /**
     * Creates a processed name along with its related properties.
     * <p>
     * @param originalName
     *            the original name as specified prior to the related processing
     *            (such as name substitution).
     * @throws NullPointerException
     *             if <code>originalName</code> is <code>null</code>.
     */
    public ProcessedName(String originalName)
    {
        this(originalName, null);
    }

    /**
     * Creates a processed name along with its related properties.
     * <p>
     * @param originalName
     *            the original name as specified prior to the related processing
     *            (such as name substitution);
     *            cannot be <code>null</code>.
     * @param substitutes
     *            the specified substitutes that proved useful in processing;
     *            may be <code>null</code> if no substitutions were made.
     *            Contains key-value pairs, where both the key and the value are
     *            instances of <code>String</code>.
     * @throws NullPointerException
     *             if <code>originalName</code> is <code>null</code>.
     * @throws ClassCastException
     *             if the key or the value is not a <code>String</code> instance.
     */
    public ProcessedName(String originalName, Map substitutes)
        throws NullPointerException
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "ProcessedName(...)");

        try
        {
            if (null == originalName)
            {
                throw new NullPointerException(
                    "The specified original name cannot be null.");
            }

            this.originalName = originalName;

            // A null map and an empty map end up equal, since an unmodifiable empty copy equals
            // Collections.EMPTY_MAP under the Map contract, so equals and hashCode treat both the
            // same.
            if (substitutes == null)
            {
                logUtils.checkpoint(LOGGER);
                this.substitutes = Collections.EMPTY_MAP;
            } 
            else 
            {
                Map copyMap;

                logUtils.checkpoint(LOGGER);
                copyMap = new HashMap();

                // Copies the entries so later changes to the caller's map are not seen here. The
                // casts throw ClassCastException for a non-String key or value, and no object is
                // built; null keys and values pass the casts and are kept.
                for (Iterator it = substitutes.entrySet().iterator();
                    it.hasNext();)
                {
                    Map.Entry entry;

                    entry = (Map.Entry) it.next();

                    copyMap.put(
                        (String) entry.getKey(),
                        (String) entry.getValue());
                }

                this.substitutes = Collections.unmodifiableMap(copyMap);
            }
            
            logUtils.checkpoint(LOGGER);
            // Must stay last because getString reads originalName and substitutes; calling it
            // earlier would cache the text null for them.
            cachedString = getString();

        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "ProcessedName(...)");
        }
    }

    /**
     * Returns the original name.
     * <p>
     * @return the original name prior to ny processing.
     */
    public String getOriginalName()
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "getOriginalName()");
        try
        {
            return originalName;
        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "getOriginalName()");
        }
    }

    /**
     * Returns the substitute used for the specified the part of the name
     * identified by <code>substitutionKey</code>.
     * <p>
     * @param  substitutionKey
     *         an identifier that denotes a part of the name (such as a
     *         parth of a URI).  Note that the format of the identifier
     *         depends on the type of name that we are dealing with.
     * @return the substitute used for such part; however; if substitution
     *         was not made then <code>null</code> is returned.
     */
    public String getSubstitute(String substitutionKey)
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "getSubstitute(...)");

        try
        {
            // Returns null both for a key that was never substituted and for a key that was mapped
            // to null.
            return (String) (substitutes.get(substitutionKey));

        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "getSubstitute(...)");
        }
    }

    /**
     * Returns the substitution keys.
     * <p>
     * @return an unmodifiable Set that contains all the substitution keys
     *         (if any) that were substituted with their values.
     */
    public Set getSubstitutionKeys()
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "getSubstitutionKeys()");

        try
        {
            // This is the key set of an unmodifiable map, so callers cannot remove keys through
            // it.
            return substitutes.keySet();
                   
        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "getSubstitutionKeys()");
        }
    }

    /**
     * Returns the substitutes that proved useful in processing.
     * <p>
     * @return an unmodifiable Map that contains all substitutions that were
     *              substituted with their values.  Such substitution will be empty map if no
     *         substitutions were made.  Each Key-Value pair contains both
     *         the path-segment (as the key) and its substitute (as the value).
     *         Each Key-Value pair is an instance of <code>String</code>.
     */
    public Map getSubstitutes()
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "getSubstitutes()");

        try
        {
            return substitutes;
                   
        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "getSubstitutes()");
        }
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * <p>
     * @param object
     *            the object with which to compare.
     * @return <code>true</code> if this object is the same as the
     *             <code>obj</code> argument; <code>false</code> otherwise.
     */
    public boolean equals(Object object)
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "equals(...)");

        try
        {
            ProcessedName processedName;
            if (object == null)
            {
                return false;
            }

            if (this == object)
            {
                return true;
            }

            if (getClass() != object.getClass())
            {
                return false;
            }

            processedName = (ProcessedName) object;

         // Reads as: if the names differ then false, else the result of comparing the substitute
         // maps with equals. The constructor sets neither field to null, so the null branches do
         // not fire for built instances.
         return (true && ((this.getOriginalName() == null 
                  ? processedName.getOriginalName() != null 
                  : false == (this.getOriginalName().equals(
                  processedName.getOriginalName())))
                  ? false : true
                    & 
                    (this.getSubstitutes() == null 
                ? processedName.getSubstitutes() == null 
                : this.getSubstitutes().equals(processedName.getSubstitutes())))
                ? true : false);

        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "equals(...)");
        }
    }
    
    /**
     * Returns a hash code.
     * <p>
     * @return a hash code for this ProcessedName.
     */
    public int hashCode()
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "hashCode()");

        try
        {
            int hashCode;
            String originalName;
            Map substitutes;

            // Starts at zero so an absent part adds nothing. An empty map hashes to 0, so with no
            // substitutes the result is just the name's hash, e.g. "a" gives 97.
            hashCode = 0x0;

            originalName = getOriginalName();
            if (originalName != null)
            {
                hashCode ^= originalName.hashCode();
            }
                    
            substitutes = getSubstitutes();
            if (substitutes != null)
            {
                hashCode ^= substitutes.hashCode();
            }            

            return hashCode;

        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "hashCode()");
        }
    }
    

    /**
     * Returns a string representation. The exact details of the
     * representation are unspecified and subject to change, but the
     * following may be regarded as typical: 
     * <pre>
     *  class=[ com.norvono.core.spi.ProcessedName ], originalName=[ meshed ],
     *   substitutes=[ {} ]
     * </pre>
     *
     * @return a string representation of the object.
     */
    public String toString() 
    {
        // Returns the text computed in the constructor instead of rebuilding it on each call.
        return cachedString;
    }
    
    public String getString() 
    {
        return "class=[ " + getClass().getName() + " ], " +
            "originalName=[ " + getOriginalName() + " ], substitutes=[ " +
            getSubstitutes() + " ]";
    }
}
