package com.norvono.core.util;

/**
 * Turns one object into another.
 */
public interface ObjectTransform
{
    Object transform(Object input);
}
