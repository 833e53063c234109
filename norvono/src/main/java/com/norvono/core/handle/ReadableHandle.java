package com.norvono.core.handle;

//==================[ INTERFACE ]===============================================

/**
 * The reading half of a {@link Handle}: a typed holder whose value may be null.
 */
public interface ReadableHandle {

    public Object getValue();

    public Class getValueType();

    public boolean isNull();

}
