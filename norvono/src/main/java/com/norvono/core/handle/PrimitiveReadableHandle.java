package com.norvono.core.handle;

//==================[ INTERFACE ]===============================================

/**
 * A ReadableHandle of a primitive type's wrapper, which names the value that stands in for null
 * where a primitive is required.
 */
public interface PrimitiveReadableHandle extends ReadableHandle {

    public Object getNullSubstituteValue();

}
