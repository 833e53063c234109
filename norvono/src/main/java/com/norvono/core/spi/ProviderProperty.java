package com.norvono.core.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.util.logging.Logger;

/**
 * Provider property implementation.
 * <p>
 *
 */
class ProviderProperty
{
    /**
     * Set only by the constructor. The class name is never null or empty, while the init parameter
     * may be null (none given) or empty (given blank), and the two print differently in toString.
     */
    private String providerClassName = null;
    private String providerInitParam = null;

    private static final Class CLASS = ProviderProperty.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    /**
     * Creates a provider property instance.
     * <p>
     * @param providerClassName
     *              The name of the class implementing the provider; must not be
     *              <code>null</code>.
     * @param providerInitParam
     *              The provider-initialization parameter; may be
     *              <code>null</code>.
     *
     * @throws NullPointerException
     *         if the <code>providerClassName</code> is <code>null</code>.
     * @throws IllegalArgumentException
     *         if the <code>providerClassName</code> is empty.
     */
    public ProviderProperty(String providerClassName, String providerInitParam)
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "ProviderProperty(...)");

        try
        {
            // Null is checked before length so that a null name fails with its own message rather
            // than on the length call.
            if (null == providerClassName)
            {
                throw new NullPointerException(
                    "The specified provider class name cannot be null.");
            }

            if (providerClassName.length() == 0)
            {
                throw new IllegalArgumentException(
                    "The specified provider class name cannot be empty.");
            }

            this.providerClassName = providerClassName;
            this.providerInitParam = providerInitParam;

        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "ProviderProperty(...)");
        }
    }

    /**
     * Parse the format of a provider property into a provider property
     * instance.
     * <p>
     * @param providerPropValue
     *              The string representation of provider property. The value
     *              must not be <code>null</code>.
     * @return The provider-property data structure representing the above
     *     string-property format.
     *
     * @throws NullPointerException
     *         if the <code>providerPropValue</code> is <code>null</code>.
     * @throws IllegalArgumentException
     *         if required part of the specified <code>providerPropValue</code>
     *         is missing or is invalid.
     */
    public static ProviderProperty parse(String providerPropValue)
        throws NullPointerException, 
               IllegalArgumentException
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "parse(...)");

        try
        {
            String providerClassName;
            String providerInitParam;
            int separatorLoc;

            if (null == providerPropValue)
            {
                throw new NullPointerException(
                    "The specified property value cannot be null.");
            }

            providerClassName = null;
            providerInitParam = null;

            // Splits at the first colon only, so "a.B:x:y" gives class "a.B" and parameter "x:y".
            // No trimming is done, so spaces stay in both parts.
            separatorLoc = providerPropValue.indexOf(':');
            if (separatorLoc < 0)
            {
                providerClassName = providerPropValue;
            } 
            else 
            {
                providerClassName = providerPropValue.substring(0, 
                    separatorLoc);
    
                // A trailing colon, as in "a.B:", yields an empty parameter rather than null,
                // which keeps it distinct from "a.B" and lets toString give the colon back.
                if (separatorLoc == (providerPropValue.length() - 1))
                {
                    // initialization parameter may exist but be empty...

                    providerInitParam = "";
                } 
                else 
                {
                    providerInitParam = providerPropValue.substring(
                        separatorLoc + 1);
                }
            }

            // Catches an empty input and a leading colon such as ":x". It is checked here, before
            // the constructor would also reject it, so the message shows the whole input.
            if (providerClassName.length() == 0)
            {
                throw new IllegalArgumentException(
                    "The class name was not specified in the provider " +
                    "specification.  providerPropValue=[ " + providerPropValue 
                     + " ]");
            }

            return new ProviderProperty(providerClassName, providerInitParam);

        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "parse(...)");
        }
    }

    /**
     * Returns the provider-class-name.
     * <p>
     * @return  the provider class name; such name should be fully qualified
     *          (ie, should identify the package).
     */
    public String getProviderClassName()
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "getProviderClassName()");

        try
        {
            return providerClassName;

        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "getProviderClassName()");
        }
    }

    /**
     * Returns the provider initialization parameter that is used to initialize
     * the provider.
     * <p>
     * @return  provider-initialization parameter; it may be <code>null</code>
     *          if no parameter was specified.
     */
    public String getProviderInitParam()
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "getProviderInitParam()");

        try
        {
            return providerInitParam;

        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "getProviderInitParam()");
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
            ProviderProperty providerProperty;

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

            providerProperty = (ProviderProperty) object;

         // True only when both class names and both parameters are equal, with two null parameters
         // counting as equal.
         return (true && ((this.getProviderClassName() == null 
                  ? providerProperty.getProviderClassName() != null 
                  : false == (this.getProviderClassName().equals(
                  providerProperty.getProviderClassName())))
                  ? false : true
                    & 
                    (this.getProviderInitParam() == null 
                ? providerProperty.getProviderInitParam() == null 
                : this.getProviderInitParam().equals(providerProperty.getProviderInitParam())))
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
     * @return a hash code for this ProviderProperty.
     */
    public int hashCode()
    {
        final LogUtilities logUtils = LogUtilities.entering(LOGGER,
                CLASS, "hashCode()");

        try
        {
            int hash;
            String providerClassName, providerInitParam;
            
            providerClassName = getProviderClassName();
            providerInitParam = getProviderInitParam();
            // XOR of the two hashes, so swapped values collide: ("a","b") and ("b","a") both give
            // 97 ^ 98 = 3, and an equal name and parameter give 0.
            hash =  (providerClassName == null ? 0 : providerClassName.hashCode()) ^
                    (providerInitParam == null ? 0 : providerInitParam.hashCode());
            
            return hash;
            
        } 
        finally
        {
            logUtils.exiting(LOGGER, CLASS, "hashCode()");
        }
    }

	/**
     * Returns a string representation of the provider property.
     * <p>
	 * @return a string representation of the provider property.
	 */
	public String toString()
	{
		String providerClassName;
		String providerInitParam;
		
		providerClassName = getProviderClassName();
		providerInitParam = getProviderInitParam();
		
		// This is the format parse reads, so parse(toString()) gives an equal object as long as
		// the class name has no colon; the constructor accepts one, and parse would then split at
		// it.
		if (null == providerInitParam)
		{
			return providerClassName;
		} 
		else
		{
			return providerClassName + ":" + providerInitParam;
		}
	}
}
