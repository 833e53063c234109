package com.norvono.core.beans;

import java.util.Map;
import java.util.Set;

/**
 * Describes the properties of a dynamic bean, keyed by property name.
 */
public interface DynamicBeanDescriptor
{
    /**
     * @return the set of property names.
     */
    public Set getPropertyNames();

    public boolean hasProperty( String name )
        throws NullPointerException;

    /**
     * @return map of property name to {@link BeanPropertyDescriptor}.
     */
    public Map getPropertyDescriptors();

    public BeanPropertyDescriptor getDescriptor( String name )
        throws NullPointerException, UnknownPropertyException;

    public Class getPropertyType( String name )
        throws NullPointerException, UnknownPropertyException;

    public boolean isReadable( String name )
        throws NullPointerException, UnknownPropertyException;

    public boolean isWritable( String name )
        throws NullPointerException, UnknownPropertyException;
}
