package com.norvono.core.util;

/**
 * An object that can be made unmodifiable once it is set up.
 */
public interface Freezable
{
    /** Makes this object unmodifiable; freezing again does nothing. */
    void freeze();

    boolean isFrozen();

    /** @throws IllegalStateException if this object is not frozen. */
    void assertFrozen() throws IllegalStateException;

    /** @throws IllegalStateException if this object is frozen. */
    void assertNotFrozen() throws IllegalStateException;
}
