package com.norvono.core.factory;

import com.norvono.core.util.AbstractViewFreezable;
import com.norvono.core.util.ViewFreezable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Defines a {@link ViewFreezable ViewFreezable} implementation that
 * can (be required to) be prepared and initialized by a
 * {@link Factory Factory}.
 * </p>
 *
 * <h3>Use Modes</h3>
 *
 * <p>
 * The class essentially allows developers to decide whether to allow
 * a {@link Factory Factory} to manage the instance creation process
 * or let the developer define a custom creation process (e.g. suitable
 * for use with a read-only data repository).
 * </p>
 *
 * <h4>Factory-controlled Mode</h4>
 *
 * <p>
 * To allow a {@link Factory Factory} to manage the instantiation
 * process simply extend this class and implement the abstract
 * methods:  {@link #doFactoryPrepare() #doFactoryPrepare} and
 * {@link #doFactoryInitialize() #doFactoryInitialize}.
 * </p>
 *
 * <h4>Developer-controlled Mode</h4>
 *
 * <p>
 * If the developer wishes to manage the instantiation process (e.g.
 * load from a custom data source); simply extend this class and call
 * {@link #markDirty() markDirty} from the appropriate method (e.g.
 * data repository callback method).  A dirty instance rejects
 * preparation and initialization by the factory.
 * </p>
 *
 * <h3>Thread Safety</h3>
 *
 * <p>
 * This class is NOT thread-safe.
 * </p>
 */
public abstract class AbstractFactoryFreezable
        extends AbstractViewFreezable
        implements ViewFreezable, FactoryObject, Serializable {

    private boolean prepared;
    private boolean dirty;
    private boolean initialized;
    /**
     * Settings are transient, so they are not serialized. They are held only from preparation
     * until a successful initialization.
     */
    private transient Map settings = null;

    /**
     * <p>
     * Defines the parameters associated with configuring an
     * instance of this class using the defaults.
     * </p>
     */
    public AbstractFactoryFreezable() {
        this(false);
    }

    /**
     * <p>
     * Defines the parameters associated with configuring an
     * instance of this class.
     * </p>
     *
     * @param markDirty The value
     *                  (if <code>true</code> the instance starts out
     *                  marked dirty).
     */
    public AbstractFactoryFreezable(boolean markDirty) {
        // The superclass and the dirty flag start from the same markDirty value.
        super(markDirty);
        this.prepared = false;
        this.dirty = markDirty;
        this.initialized = false;
        this.settings = null;
    }

    @Override
    public final List factoryPrepare(Map settings)
            throws NullPointerException, AlreadyPreparedException,
                    AlreadyInitializedException, IllegalSettingsException {

            // The checks run in this order. A dirty instance given null settings therefore reports
            // AlreadyInitializedException, not NullPointerException.
            if (isFactoryPrepared()) {
                throw new AlreadyPreparedException(
                    "This instance has already been prepared by the factory.");
            }

            if (isDirty()) {
                throw new AlreadyInitializedException(
                    "This instance has already been initialized externally.");
            }

            if (settings == null) {
                throw new NullPointerException(
                    "The specified factory settings cannot be null.");
            }

            boolean success = false;

            try {
                // Settings are stored before doFactoryPrepare so the subclass can read them
                // through getFactorySettings.
                this.settings = settings;
                final List errorMessages = doFactoryPrepare();
                success = true;
                return errorMessages;
            }
            finally {
                //  *** This MUST NOT THROW EXCEPTIONS... Don't add anything here.

                this.prepared = success;
                if (!success) {
                    //  Clear the state left by the failed preparation.
                    this.settings = null;
                }
            }
        }

    protected final boolean isFactoryPrepared() {
        return prepared;
    }

    protected final Map getFactorySettings() {
        return settings;
    }

    protected abstract List doFactoryPrepare() throws IllegalSettingsException;

    @Override
    public final int factoryInitialize()
            throws NeverPreparedException, AlreadyInitializedException,
                    IllegalSettingsException {

        // An unprepared instance that is dirty or frozen was set up outside the factory. Only a
        // clean, unfrozen one is reported as never prepared.
        if (!isFactoryPrepared()) {
            if (!isDirty() && !isFrozen()) {
                throw new NeverPreparedException(
                    "This instance has not yet been prepared by the factory.");
            }
            else {
                throw new AlreadyInitializedException(
                    "This instance has been externally initialized.");
            }
        }

        // A repeated call returns 0 without running doFactoryInitialize again.
        if (isFactoryInitialized()) {
            //  Ignored
            return 0;
        }

        // A non-zero count leaves the instance prepared, unfrozen and holding its settings, so
        // initialization can be attempted again.
        int errorCount = doFactoryInitialize();

        if (errorCount == 0) {
            //  No errors...
            //  ... Freeze the instance
            //  ... Mark as "dirty" since it was explicitely initialized.
            //      ( ViewFreezable.isFrozen() will return true as well )
            //  ... Mark as initialized
            //  ... Release references
            freeze();
            this.dirty = true;
            this.initialized = true;
            this.settings = null;
        }

        return errorCount;
    }

    protected final boolean isFactoryInitialized() {
        return initialized;
    }

    protected abstract int doFactoryInitialize() throws IllegalSettingsException;

    @Override
    protected final void objectFrozen() {
        this.dirty = true;
        doObjectFrozen();
    }

    /**
     * <p>
     * Override this method to receive notification that the instance has been
     * {@link #freeze() frozen}.
     * </p>
     *
     * @see ViewFreezable#freeze()
     */
    protected void doObjectFrozen() {
    }

    /**
     * Once marked dirty, an unprepared instance rejects factoryPrepare and factoryInitialize with
     * AlreadyInitializedException.
     */
    protected final void markDirty() {
        this.dirty = true;
    }

    protected final boolean isDirty() {
        return this.dirty;
    }

    /**
     * <p>
     * Gets a {@link String String} representation of this instance.
     * </p>
     *
     * @return The String value.
     */
    @Override
    public String toString() {
        return "class=[ " + getClass().getName() + " ]"
            + ", factoryPrepared=[ " + isFactoryPrepared() + " ]"
            + ", factoryInitialized=[ " + isFactoryInitialized() + " ]"
            + ", dirty=[ " + isDirty() + " ]";
    }
}
