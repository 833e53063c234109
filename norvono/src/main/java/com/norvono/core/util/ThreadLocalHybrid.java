/*
 * Holds one shared value and gives each thread its own cached copy in a ThreadLocal. get compares
 * that copy by identity with the volatile shared field and recopies it under the monitor when they
 * differ. The shared value comes from set, from reset, or, on a thread's first get before any set,
 * from the overridable initialValue.
 */
package com.norvono.core.util;

/**
 *  A value shared by all threads, with a per-thread cached copy
 *  that is refreshed whenever the shared value changes.
 *
 **/
public class ThreadLocalHybrid
{
    private final Object            monitor     ;

    private ThreadLocal             localRef    = new ThreadLocal( ) { protected Object initialValue( ) { return obtainGlobalValue( ) ; } } ;
    private volatile Object         globalValue = null  ;

    private boolean                 initialized ;

    public ThreadLocalHybrid( )
    {
        super( ) ;

        monitor     = new  Object( ) ;

        initialized = false ;
    }

    public void reset( )
    {
        synchronized ( monitor )
        {
            globalValue     = initialValue( ) ;
        }
    }

    private Object obtainGlobalValue( )
    {
        synchronized ( monitor )
        {
            // initialized is read and written only under the monitor; once set has run, a thread's
            // first get takes the stored value and does not call initialValue here.
            if ( ! initialized )
            {
                set( initialValue( ) ) ;
            }

            return globalValue ;
        }
    }

    protected Object initialValue( )
    {
        return null ;
    }

    public void set( Object value )
    {
        synchronized ( monitor )
        {
            globalValue     = value ;
            initialized     = true ;
        }
    }

    public Object get( )
    {
        Object              value = localRef.get( ) ;

        // Identity, not equals: a new shared value that is equal to the cached one but a distinct
        // object is still recopied.
        if ( value == globalValue )
        {
            return value ;
        }

        /*
         *  The shared value changed since this thread last cached it.
         */
        synchronized ( monitor )
        {
            localRef.set( globalValue ) ;
            value = globalValue ;
        }

        return value ;
    }
}
