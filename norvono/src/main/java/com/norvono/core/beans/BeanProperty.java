package com.norvono.core.beans;

import com.norvono.core.handle.Handle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.WritableHandle;
import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;

/**
 * One property of a {@link DynamicBean}: a value held in a handle, described by a
 * {@link BeanPropertyDescriptor}, with a dirty flag. The plain accessors honour the descriptor's
 * readable/writable flags; the "underlying" accessors instead require the bean's security token.
 */
public interface BeanProperty
{
    public BeanPropertyDescriptor getDescriptor();

    /**
     * @throws PropertyNotReadableException if the property is not readable.
     */
    public Object getValue()
        throws PropertyNotReadableException;

    public Object getUnderlyingValue( SecurityToken accessToken )
        throws UnauthorizedAccessException;

    /**
     * Sets the value and marks the property dirty.
     *
     * @throws PropertyNotWritableException if the property is not writable.
     */
    public void setValue( Object value )
        throws PropertyNotWritableException;

    public void setUnderlyingValue( SecurityToken accessToken, Object value )
        throws UnauthorizedAccessException, NullPointerException,
               IllegalArgumentException, ClassCastException;

    public ReadableHandle getReadableHandle()
        throws PropertyNotReadableException;

    public WritableHandle getWritableHandle()
        throws PropertyNotWritableException;

    /**
     * @throws PropertyNotReadableException if the property is not readable.
     * @throws PropertyNotWritableException if the property is not writable.
     */
    public Handle getHandle()
        throws PropertyNotReadableException, PropertyNotWritableException;

    public Handle getUnderlyingHandle( SecurityToken accessToken )
        throws UnauthorizedAccessException;

    public boolean isDirty();

    public void setDirty( boolean dirty );

    /**
     * @return whether the other property holds an equal value.
     */
    public boolean propertyEquals( BeanProperty property )
        throws NullPointerException;

    public boolean valueEquals( Object obj );

    public int valueHashCode();
}
