package com.norvono.core.factory;

import com.norvono.core.factory.spi.FactoryObjectData;
import com.norvono.core.factory.spi.FactoryObjectKey;

import java.io.Serializable;
import java.util.Collection;

/**
 * This class is instantiated to wrap each FactoryObject.  A new
 * FactoryObjectWrapper should be instantiated for every new FactoryObject
 * instance.  A single instance can only be bound once.<p>
 *
 * Users of this class should instantiate a FactoryObjectWrapper and bind a
 * FactoryObjectData to it via the {@link #bindFactoryObjectData} and it
 * will instantiate, wrap and provide access to the corresponding
 * {@link FactoryObject}.
 *
 * <ol>
 *   <li>Instantiate a new FactoryObjectWrapper for the specified {@link FactoryObjectKey}.</li>
 *   <li>{@link #bindFactoryObjectData Bind} the FactoryObjectData before an attempt is made to access its FactoryObject.</li>
 * </ol>
 *
 * The FactoryObject instance is created when the FactoryObjectWrapper is
 * {@link #bindFactoryObjectData bound}.<p>
 */
final class FactoryObjectWrapper implements Serializable
{
    private FactoryObjectKey objectKey;
    private FactoryObjectData objectData;
    private FactoryObject boundObject;
    private boolean bound;
    /**
     * This is -1 until initialize() first runs. After that it holds the remaining step count
     * reported by the object, with 0 meaning done.
     */
    private int prevInitCount;

    FactoryObjectWrapper( FactoryObjectKey factoryObjectKey )
    {
        if ( factoryObjectKey == null )
        {
            throw new NullPointerException( "The specified FactoryObjectKey cannot be null." );
        }

        this.objectKey = factoryObjectKey;
        this.objectData = null;
        this.boundObject = null;
        this.bound = false;
        this.prevInitCount = -1;
    }

    @Override
    public String toString()
    {
        // The key's text appears in this class's error messages, including the group listing.
        return getFactoryObjectKey().toString();
    }

    /**
     * Gets the FactoryObjectWrapper's underlying FactoryObject.
     *
     * @return the FactoryObjectWrapper's underlying FactoryObject
     * @throws IllegalStateException if the FactoryObjectWrapper has not yet been bound
     */
    FactoryObject getFactoryObject()
    throws IllegalStateException
    {
        assertBound();

        return boundObject;
    }

    /**
     * Tells whether this FactoryObjectWrapper has been bound to FactoryObjectData.
     * @return true if this FactoryObjectWrapper has been bound, false if not.
     */
    boolean isBound()
    {
        return bound;
    }

    /**
     * Checks to make sure that this FactoryObjectWrapper has been bound, throwing an exception if it has not.
     * @throws IllegalStateException if this FactoryObjectWrapper has not been bound
     */
    void assertBound()
    throws IllegalStateException
    {
        if ( !isBound() )
            throw new IllegalStateException( "This instance has not yet been bound to a FactoryObject.  key=[ " + objectKey + " ]" );
    }

    /**
     * Asserts that this FactoryObjectWrapper has NOT been bound.  A FactoryObjectWrapper can only refer
     * to a single FactoryObject and, once {@link #bindFactoryObjectData bound}, cannot be reused.
     * @throws IllegalStateException if this FactoryObjectWrapper has been bound
     */
    void assertNotBound()
    throws IllegalStateException
    {
        if ( isBound() )
            throw new IllegalStateException( "This instance has already been bound to a FactoryObject.  Do NOT reuse FactoryObjectWrapper instances.  key=[ " + objectKey + " ]" );
    }

    /**
     * Gets key that uniquely identifies this FactoryObject.
     * @return the key that uniquely identifies the FactoryObject
     */
    FactoryObjectKey getFactoryObjectKey()
    {
        return objectKey;
    }

    /**
     * Gets the FactoryObjectData used to bind and configure the
     * FactoryObject.
     *
     * @return the FactoryObjectData used to bind and configure
     * the FactoryObject, or null if the FactoryObjectWrapper was
     * bound to null
     * @throws IllegalStateException if the FactoryObjectWrapper has not yet been bound
     * @see #bindFactoryObjectData
     */
    FactoryObjectData getFactoryObjectData()
    throws IllegalStateException
    {
        assertBound();

        return objectData;
    }

    /**
     * This method can only be successfully invoked once.  After it is
     * successful, it will throw an exception on all subsequent invocations.<p>
     *
     * @param objectData represents the new FactoryObjectData and may be
     * null.
     * @throws RuntimeException if the FactoryObject could not be instantiated
     * @throws IllegalStateException if the FactoryObjectWrapper has already been bound
     */
    void bindFactoryObjectData( FactoryObjectData objectData )
    throws IllegalStateException
    {
        assertNotBound();

        // bound is set before the object is created, so if creation fails the wrapper stays bound
        // with no object and cannot be bound again; it then behaves like a wrapper bound to null.
        this.objectData = objectData;
        this.bound = true;

        // Binding to null is allowed; the wrapper then has no object and counts as fully
        // initialized.
        if ( objectData != null )
        {
            try
            {
                // The class needs a no-arg constructor that is accessible from here.
                this.boundObject = (FactoryObject) objectData.getFactoryObjectClass().newInstance();
            }
            catch ( RuntimeException e )
            {
                // Runtime exceptions pass through unchanged and only checked ones are wrapped, so
                // none is wrapped twice.
                throw e;
            }
            catch ( Exception e )
            {
                throw new RuntimeException( e );
            }
        }
    }

    boolean isFullyInitialized()
    {
        assertBound();

        // This reflects only initialize(). initializeFully does not update prevInitCount, so after
        // it this still returns false unless there is no object.
        return (boundObject == null) || (prevInitCount == 0);
    }

    int getLastInitializeMetric()
    throws IllegalStateException
    {
        assertBound();

        return prevInitCount;
    }

    /**
     * Repeatedly calls {@link FactoryObject#factoryInitialize} until the
     * FactoryObject indicates that full initialization has been completed.
     */
    void initializeFully()
    throws IllegalStateException
    {
        int initSteps = -1;
        int prevInitSteps = -1;

        assertBound();

        if ( boundObject == null ) return;

        initSteps = boundObject.factoryInitialize();

        // Each call must report strictly fewer remaining steps than the one before. Example: 3, 2,
        // 0 completes, while 3, 3 throws. If the first result is 0, no further call is made.
        while ( initSteps != 0 )
        {
            prevInitSteps = initSteps;
            initSteps = boundObject.factoryInitialize();

            if ( initSteps >= prevInitSteps )
            {
                throw new IllegalStateException( "Non-converging initialization detacted." + "  factoryObject=[ " + getFactoryObjectKey() + " ], prevInitStepsRemaining=[ " + prevInitSteps + " ], initStepsRemaining=[ " + initSteps + " ]" );
            }
        }
    }

    int initialize()
    throws IllegalStateException
    {
        int initCount = -1;

        assertBound();

        if ( boundObject == null ) return 0;
        // Once an object has reported 0, factoryInitialize is not called on it again.
        if ( prevInitCount == 0 ) return 0;

        initCount = boundObject.factoryInitialize();

        // Only an increase is rejected here; an unchanged count is allowed, and overall progress
        // is left to the group check. The first call is never compared, since prevInitCount is
        // still -1.
        if ( prevInitCount > 0 && initCount > prevInitCount )
            throw new IllegalStateException( "Diverging initialization detected." + "  factoryObject=[ " + getFactoryObjectKey() + " ], prevInitStepsRemaining=[ " + prevInitCount + " ], initStepsRemaining=[ " + initCount + " ]" );

        prevInitCount = initCount;

        return prevInitCount;
    }

    static void initialize( Collection factoryObjects )
    throws IllegalStateException
    {
        // A long, so that summing many int counts cannot overflow.
        long totalInitSteps = 0;
        long totalPrevInitSteps = -1;

        // Each round calls every wrapper once, until the group's total reaches 0. Example: totals
        // 7, 4, 0 complete, while 7, 7 throws. An empty collection ends after one round with a
        // total of 0.
        do
        {
            totalInitSteps = 0;

            for ( FactoryObjectWrapper factoryObject : ((Collection<FactoryObjectWrapper>) factoryObjects) )
            {
                int initCount = factoryObject.initialize();

                // A negative count is rejected here, although initialize() has already stored it
                // on that wrapper.
                if ( initCount < 0 ) throw new IllegalStateException( "Invalid return value for initialization metric." + "  initCount=[ " + initCount + " ], factoryObject=[ " + factoryObject + " ]" );

                totalInitSteps += initCount;
            }

            // totalPrevInitSteps is -1 before the first round, so only later rounds are compared.
            // A single object may stall as long as the total falls.
            if ( (totalPrevInitSteps > 0) && (totalInitSteps >= totalPrevInitSteps) )
                throw new IllegalStateException( "Non-converging initialization detected for group of FactoryObject instances." + "  objects=[ " + factoryObjects + " ]" );

            totalPrevInitSteps = totalInitSteps;

        } while ( totalInitSteps != 0 );
    }
}
