package com.norvono.core.factory;

import java.util.List;
import java.util.Map;

/**
 * An object built by {@link ObjectFactory}: first prepared with its settings, then initialized
 * once the objects it links to are ready.
 */
public interface FactoryObject {

    /**
     * Takes the settings and returns the {@link FactoryObjectLink}s of the factory objects this one
     * needs.
     */
    List factoryPrepare(Map settings)
            throws NullPointerException, AlreadyPreparedException, AlreadyInitializedException,
            IllegalSettingsException;

    /**
     * Completes setup from the prepared settings. Returns 0 when done, or the number of steps left when
     * another call is needed (each call must leave fewer).
     */
    int factoryInitialize()
            throws NeverPreparedException, AlreadyInitializedException, IllegalSettingsException;
}
