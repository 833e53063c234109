/*
 * Wraps a Handle as a bean property whose access is fixed by its descriptor when the property is
 * built. The constructor derives a read view and a write view from the one handle, and the two
 * getters hand out whichever view exists or throw. The full read-write handle stays reachable by
 * the superclass through getUnderlyingHandle. The descriptor's flags are read only in the
 * constructor, so later changes to them do not change this property's access.
 */
package com.norvono.core.beans;

import com.norvono.core.handle.Handle;
import com.norvono.core.handle.HandleUtilities;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.WritableHandle;
import com.norvono.core.security.SecurityToken;

/**
 * A simple bean property superclass.
 *
 */
public class SimpleBeanProperty extends AbstractBeanProperty implements BeanProperty
{
    private Handle                      handle      = null;
    /**
     * Null means the property is not readable, and getReadableHandle turns that into
     * PropertyNotReadableException.
     */
    private ReadableHandle              readHandle  = null;
    /**
     * Null means the property is not writable, and getWritableHandle turns that into
     * PropertyNotWritableException.
     */
    private WritableHandle              writeHandle = null;

    public SimpleBeanProperty( BeanPropertyDescriptor descriptor, Handle handle )
    throws NullPointerException
    {
        this( descriptor, handle, null );
    }


    /**
     * Creates a new SimpleBeanProperty instance.
     */
    public SimpleBeanProperty( BeanPropertyDescriptor descriptor, Handle handle,
                               SecurityToken securityToken )
    throws NullPointerException
    {
        super( descriptor, securityToken );
        if ( handle == null )
        {
            throw new NullPointerException( "The specified handle may not be null." );
        }
        else
        {
            // The raw handle is kept whatever the flags are. If the descriptor is neither readable
            // nor writable, no branch below runs, both views stay null, and both getters throw.
            this.handle = handle;

            // Expose the handle as read-write, read-only or write-only, depending on the
            // descriptor's "readable" and "writable" values.

            if ( descriptor.isReadable() && descriptor.isWritable() )
            {
                readHandle  = handle;
                writeHandle = handle;
            }
            else if ( descriptor.isReadable() )
            {
                // Read-only case: only a restricted read view of the handle is exposed.
                readHandle = HandleUtilities.readOnlyHandle( handle );
                writeHandle = null;
            }
            else if ( descriptor.isWritable() )
            {
                // Write-only case: only a restricted write view of the handle is exposed.
                writeHandle = HandleUtilities.writeOnlyHandle( handle );
                readHandle = null;
            }
        }
    }


    public ReadableHandle getReadableHandle()
    throws PropertyNotReadableException
    {
        if ( readHandle == null )
        {
            throw new PropertyNotReadableException( "The property value is not readable." );
        }
        else
        {
            return readHandle;
        }
    }


    public WritableHandle getWritableHandle()
    throws PropertyNotWritableException
    {
        if ( writeHandle == null )
        {
            throw new PropertyNotWritableException( "The property value is not writable." );
        }
        else
        {
            return writeHandle;
        }
    }


    /**
     * Used by the superclass to get at the read-write handle, which may also be exposed as either
     * a read-only or write-only handle.
     *
     */
    protected Handle getUnderlyingHandle()
    {
        return handle;
    }
}
