package com.norvono.core.util;

/**
 * A Freezable that hands out read views of itself: proxies offering only its interfaces, so callers
 * cannot reach the mutators of the implementation class.
 */
public interface ViewFreezable extends Freezable
{
    /** Returns the view of this object; implementations narrow the return type. */
    Object getView();

    /** Returns the view as the given interface, or null if the view does not offer it. */
    Object getView(Class viewInterface);
}
