package com.norvono.core.beans;

import com.norvono.core.CoreUtilities;
import com.norvono.core.security.SecurityToken;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Instances are built only inside this package through the package-private constructor, always
 * from a DynamicBeanType.
 */
public final class TypedDynamicBean extends AbstractDynamicBean implements DynamicBean, Serializable
{
    private static final Class  CLASS  = TypedDynamicBean.class;
    private static final Logger LOGGER = CoreUtilities.getLogger( CLASS );

    private DynamicBeanType beanType   = null;
    private SortedMap       properties = null;


    /**
     * The descriptor comes from beanType, so every bean of one type shares the same property
     * definitions.
     */
    TypedDynamicBean( DynamicBeanType beanType, Map initialValueMap, SecurityToken securityToken )
    throws NullPointerException, IllegalArgumentException
    {
        super( securityToken );

        final String methodName = "TypedDynamicBean(DynamicBeanType,Map,SecurityToken)";
        // Exit is logged in finally, so it is recorded even when the constructor throws.
        final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, methodName );
    
        try
        {
            if ( beanType == null )
            {
                throw new NullPointerException( "The specified DynamicBeanType cannot be null." );
            }
            else
            {
                this.beanType = beanType;
    
                // The properties that were passed in or created must be ordered, so use a tree map.
    
                properties = new TreeMap();
                // this.beanType is used after the null check, so getDescriptor is never called on
                // null.
                BeanUtilities.populateProperties( properties, this.beanType.getDescriptor(), initialValueMap, this.securityToken );
    
                // Make the SortedMap field read-only.
    
                properties = Collections.unmodifiableSortedMap( properties );
            }
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, methodName );
        }
    }


    /**
     * Gets the type of bean that is represented by this instance.
     *
     */
    public DynamicBeanType getType()
    {
        final String methodName = "getType()";
        final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, methodName );
    
        try
        {
            return beanType;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, methodName );
        }
    }


    /**
     * Gets the sorted map of read-only bean properties, ordered by property name via the natural
     * ordering implemented by String.
     *
     */
    public Map beanProperties()
    {
        final String methodName = "beanProperties()";
        final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, methodName );
    
        try
        {
            return properties;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, methodName );
        }
    }


    /**
     * Gets the read-only descriptor that defines this bean's set of properties.
     *
     */
    public DynamicBeanDescriptor beanDescriptor()
    {
        final String methodName = "beanDescriptor()";
        final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, methodName );
    
        try
        {
            return beanType.getDescriptor();
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, methodName );
        }
    }


    /**
     * Two TypedDynamicBean instances are equal if they have the same bean type and all of their
     * bean properties are equal.
     *
     */
    public boolean equals( Object o )
    {
        final String methodName = "equals(Object)";
        final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, methodName );
    
        try
        {
            if ( o == null )
            {
                return false;
            }
            else if ( this == o )
            {
                return true;
    
            }
            else if ( getClass() != o.getClass() )
            {
                return false;
            }
            else
            {
                TypedDynamicBean other = ( TypedDynamicBean )o;
    
                // Beans of different bean type instances are never equal.
    
                if ( getType() != other.getType() )
                {
                    return false;
                }
    
                SortedMap thisProperties = ( SortedMap )beanProperties();
                SortedMap otherProperties = ( SortedMap )other.beanProperties();
    
                // Iterate the bean properties, comparing them with propertyEquals().
    
                Iterator      thisPropertyIterator = thisProperties.values().iterator();
                Iterator      otherPropertyIterator = otherProperties.values().iterator();
                BeanProperty  thisProperty;
                BeanProperty  otherProperty;
    
                // Values are paired by position in name order. Names are not compared here, only
                // the properties through propertyEquals.
                while ( thisPropertyIterator.hasNext() )
                {
                    thisProperty = ( BeanProperty )thisPropertyIterator.next();
                    otherProperty = ( BeanProperty )otherPropertyIterator.next();
    
                    if ( thisProperty.propertyEquals( otherProperty ) == false )
                    {
                        return false;
                    }
                }
    
                // The security tokens are not compared.
    
                return true;
            }
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, methodName );
        }
    }


    public int hashCode()
    {
        final String methodName = "hashCode()";
        final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, methodName );
    
        try
        {
            Collection thisProperties;
            Iterator iterator;
            BeanProperty property;
    
            // Use the bean type name rather than the bean type instance.
    
            int hashCode = getType().getName().hashCode();
            thisProperties = (( SortedMap )beanProperties()).values();
            iterator = thisProperties.iterator();
    
            while ( iterator.hasNext() )
            {
                property = ( BeanProperty )iterator.next();
                // XOR of value hashes gives the same result regardless of order. The property
                // names themselves are not mixed in.
                hashCode = hashCode ^ property.valueHashCode();
            }
            return hashCode;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, methodName );
        }
    }
}
