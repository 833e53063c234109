package com.norvono.core.beans;

import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;

import java.util.Map;

/**
 * A bean whose properties are known at run time: a map of property name to {@link BeanProperty},
 * described by a {@link DynamicBeanDescriptor}.
 */
public interface DynamicBean
{
    /**
     * @return map of property name to {@link BeanProperty}.
     */
    public Map beanProperties();

    public DynamicBeanDescriptor beanDescriptor();

    public Object getValue( String propertyName )
        throws NullPointerException, UnknownPropertyException, PropertyNotReadableException;

    public Object getValue( SecurityToken accessToken, String propertyName )
        throws NullPointerException, UnknownPropertyException, UnauthorizedAccessException;

    public void setValue( String propertyName, Object value )
        throws NullPointerException, IllegalArgumentException, ClassCastException,
               UnknownPropertyException, PropertyNotWritableException;

    public void setValue( SecurityToken accessToken, String propertyName, Object value )
        throws NullPointerException, IllegalArgumentException, ClassCastException,
               UnknownPropertyException, UnauthorizedAccessException;

    public boolean isDirty( String propertyName )
        throws UnknownPropertyException;

    /**
     * @param propertyName the property, or null for every property.
     */
    public void setDirty( String propertyName, boolean dirty )
        throws UnknownPropertyException;

    public BeanProperty getBeanProperty( String propertyName )
        throws NullPointerException, UnknownPropertyException;
}
