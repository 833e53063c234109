package com.norvono.core.beans;

/**
 * Describes one property of a dynamic bean: its name, value type and whether it may be read
 * and written.
 */
public interface BeanPropertyDescriptor
{
    public String getName();

    public Class getType();

    public boolean isReadable();

    public boolean isWritable();
}
