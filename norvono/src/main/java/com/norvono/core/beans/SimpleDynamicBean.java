package com.norvono.core.beans;

import com.norvono.core.security.SecurityToken;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class is a simple implementation of the DynamicBean interface.
 *
 */
public class SimpleDynamicBean extends AbstractDynamicBean implements DynamicBean, Serializable
{
    private DynamicBeanDescriptor beanDescriptor = null;
    /**
     * Sorted by property name and unmodifiable after construction. equals depends on this order to
     * compare entries pairwise.
     */
    private SortedMap             properties     = null;

    public SimpleDynamicBean( DynamicBeanDescriptor beanDescriptor )
    throws NullPointerException
    {
        this( beanDescriptor, null, null );
    }

    public SimpleDynamicBean( DynamicBeanDescriptor beanDescriptor, SecurityToken securityToken )
    throws NullPointerException, IllegalArgumentException
    {
        this( beanDescriptor, null, securityToken );
    }


    /**
     * Creates a new SimpleDynamicBean instance, the specified initialization map specifying
     * property values for properties that are specified by the descriptor.
     *
     */
    public SimpleDynamicBean( DynamicBeanDescriptor beanDescriptor, Map initialValueMap )
    throws NullPointerException
    {
        this( beanDescriptor, initialValueMap, null );
    }


    /**
     * Creates a new SimpleDynamicBean instance, the specified initialization map specifying
     * property values for properties that are specified by the descriptor.
     *
     */
    public SimpleDynamicBean( DynamicBeanDescriptor beanDescriptor, Map initialValueMap, SecurityToken securityToken )
    throws NullPointerException, IllegalArgumentException
    {
        super( securityToken );

        // The superclass constructor has already run with the token before this null check.
        if ( beanDescriptor == null )
        {
            throw new NullPointerException( "The specified DynamicBeanDescriptor cannot be null." );
        }
        else
        {
            this.beanDescriptor = beanDescriptor;

            // The properties that were passed in or created must be ordered, so use a tree map.

            this.properties = new TreeMap();
            // this.securityToken is the field the superclass set from the constructor argument.
            BeanUtilities.populateProperties( properties, this.beanDescriptor, initialValueMap, this.securityToken );

            // Make the SortedMap field read-only.

            this.properties = Collections.unmodifiableSortedMap( properties );
        }
    }


    /**
     * Gets the sorted map of read-only bean properties, ordered by property name via the natural
     * ordering implemented by String.
     *
     */
    public Map beanProperties()
    {
        return properties;
    }


    /**
     * Gets the read-only descriptor that defines this bean's set of properties.
     *
     */
    public DynamicBeanDescriptor beanDescriptor()
    {
        return beanDescriptor;
    }


    /**
     * Two DynamicBean instances are equal if their descriptors return equal property descriptor
     * maps and all of their bean properties are equal.
     *
     */
    public boolean equals( Object o )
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
            SimpleDynamicBean other = ( SimpleDynamicBean )o;

            // If the object references do not match, compare the bean descriptors' maps.

            if ( beanDescriptor() != other.beanDescriptor() )
            {
                DynamicBeanDescriptor propertyDescriptor = beanDescriptor();
                Map thisPropertyMap = propertyDescriptor.getPropertyDescriptors();
                DynamicBeanDescriptor otherPropertyDescriptor = other.beanDescriptor();
                Map otherPropertyMap = otherPropertyDescriptor.getPropertyDescriptors();

                if ( ( thisPropertyMap == null ) ? otherPropertyMap != null
                                                 : thisPropertyMap.equals( otherPropertyMap ) == false )
                {
                    return false;
                }
            }

            SortedMap thisProperties = ( SortedMap )beanProperties();
            SortedMap otherProperties = ( SortedMap )other.beanProperties();

            // With equal sizes, the lockstep walk below never runs the other iterator past its
            // end.
            if ( thisProperties.size() != otherProperties.size() )
            {
                return false;
            }
            else
            {
                // Iterate the bean properties, comparing names and then the properties with
                // propertyEquals().

                Set           thisPropertySet     = thisProperties.entrySet();
                Iterator      thisPropertyIterator = thisPropertySet.iterator();
                Set           otherPropertySet    = otherProperties.entrySet();
                Iterator      otherPropertyIterator = otherPropertySet.iterator();
                Map.Entry     otherPropertyEntry;
                Map.Entry     thisPropertyEntry;
                String        otherPropertyName;
                String        thisPropertyName;
                BeanProperty  otherProperty;
                BeanProperty  thisProperty;

                // Both maps are sorted by name, so matching entries line up by position. A name
                // mismatch at any position means the name sets differ.
                while ( thisPropertyIterator.hasNext() )
                {
                    thisPropertyEntry    = ( Map.Entry )thisPropertyIterator.next();
                    otherPropertyEntry   = ( Map.Entry )otherPropertyIterator.next();
                    thisPropertyName     = ( String )thisPropertyEntry.getKey();
                    otherPropertyName    = ( String )otherPropertyEntry.getKey();

                    if ( thisPropertyName.equals( otherPropertyName ) == false )
                    {
                        return false;
                    }

                    thisProperty = ( BeanProperty )thisPropertyEntry.getValue();
                    otherProperty = ( BeanProperty )otherPropertyEntry.getValue();

                    if ( thisProperty.propertyEquals( otherProperty ) == false )
                    {
                        return false;
                    }
                }

                // The security tokens are not compared.

                return true;
            }
        }
    }


    public int hashCode()
    {
        // An empty bean hashes to 0.
        int hashCode = 0;

        SortedMap thisProperties = ( SortedMap )beanProperties();
        Set           thisPropertySet     = thisProperties.entrySet();
        Iterator      thisPropertyIterator = thisPropertySet.iterator();
        Map.Entry     thisPropertyEntry;
        String        thisPropertyName;
        BeanProperty  thisProperty;

        while ( thisPropertyIterator.hasNext() )
        {
            thisPropertyEntry = ( Map.Entry )thisPropertyIterator.next();
            thisPropertyName  = ( String )thisPropertyEntry.getKey();
            thisProperty      = ( BeanProperty )thisPropertyEntry.getValue();
            // XOR makes the result independent of entry order. Two entries whose combined
            // contributions are identical cancel each other out.
            hashCode          = hashCode ^ thisPropertyName.hashCode()
                                         ^ thisProperty.valueHashCode();
        }
        return hashCode;
    }
}
