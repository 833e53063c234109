package com.norvono.core.handle;

//==================[ INTERFACE ]===============================================

/**
 * The writing half of a {@link Handle}: a typed holder that takes a value.
 */
public interface WritableHandle {

    /**
     * @throws NullPointerException if the value is null and the handle is not nullable.
     * @throws ClassCastException if the value is not of the handle's value type.
     * @throws IllegalArgumentException if the value is outside what the handle accepts.
     */
    public void setValue(Object value)
        throws NullPointerException, ClassCastException, IllegalArgumentException;

    public Class getValueType();

    public boolean isNullable();

}
