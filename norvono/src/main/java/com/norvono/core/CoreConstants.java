package com.norvono.core;

/**
 * Marks the core library's utility and factory classes. It declares no constants of its own: the
 * classes keep theirs (e.g. {@link CoreUtilities#SRD_HOME_SUBDIR_KEY}).
 */
public interface CoreConstants
{
}
