package com.norvono.core.beans;

import com.norvono.core.handle.Handle;
import com.norvono.core.reflect.ConstructorCall;
import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.security.SecurityToken;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A simple bean proxy factory that creates proxy instances that implement one or more interfaces.
 *
 */
public class SimpleBeanProxyFactory implements BeanProxyFactory, Serializable
{
    /**
     * Property name to ConstructorCall; after construction it is null or an unmodifiable copy.
     */
    private Map     handleMap    = null;
    /**
     * Property name to initial value; after construction it is null or an unmodifiable copy. Null
     * values are kept.
     */
    private Map     initValueMap = null;
    private Set     interfaceSet = null;
    /**
     * Array form of interfaceSet, passed to every newBeanProxy call. Its order follows the set's
     * iteration order.
     */
    private Class[] interfaceArray = null;

    /**
     * Constructs a new bean proxy factory, the bean proxy interface being the specified interface.
     *
     */
    public SimpleBeanProxyFactory( Class beanInterface )
    {
        // A null beanInterface fails in getInterfaceSet with NullPointerException.
        this( getInterfaceSet( beanInterface ), null, null );
    }


    /**
     * Constructs a new bean proxy factory, the bean proxy interfaces being the specified classes.
     * Note that the specified classes must all be interfaces.
     *
     */
    public SimpleBeanProxyFactory( Class[] beanInterfaces )
    {
        this( getInterfaceSet( beanInterfaces ), null, null );
    }


    /**
     * Constructs a new bean proxy factory, the bean proxy interface being the specified interface,
     * with initial property values and constructor calls that create property handles.
     *
     */
    public SimpleBeanProxyFactory( Class beanInterface, Map initValueMap, Map handleMap )
    {
        this( getInterfaceSet( beanInterface ), initValueMap, handleMap );
    }


    /**
     * Constructs a new bean proxy factory, the bean proxy interfaces being the specified classes,
     * with initial property values and constructor calls that create property handles.
     *
     */
    public SimpleBeanProxyFactory( Class[] beanInterfaces, Map initValueMap, Map handleMap )
    {
        this( getInterfaceSet( beanInterfaces ), initValueMap, handleMap );
    }


    private SimpleBeanProxyFactory( Set interfaceSet, Map initValueMap, Map handleMap )
    throws IllegalArgumentException
    {
        // Also reached when an empty Class[] is passed, since the union of no interfaces is empty.
        if ( interfaceSet.size() == 0 )
        {
            throw new IllegalArgumentException( "At least one interface must be specified." );
        }
        else
        {
            this.interfaceSet   = interfaceSet;
            this.interfaceArray = new Class[ interfaceSet.size() ];
            this.interfaceArray = ( Class[] )interfaceSet.toArray( this.interfaceArray );

            if ( initValueMap == null )
            {
                this.initValueMap = null;
            }
            else
            {
                // Copy the initial values into a read-only map.

                this.initValueMap = new HashMap();
                // The caller's map is copied, so later changes to it do not affect this factory.
                // Keys must be Strings or a ClassCastException is thrown.
                for ( Iterator it = initValueMap.entrySet().iterator(); it.hasNext(); )
                {
                    Map.Entry entry = ( Map.Entry )it.next();
                    String propName = ( String )entry.getKey();
                    Object value = entry.getValue();

                    if ( propName == null )
                    {
                        throw new NullPointerException( "At least one property name is null." );
                    }
                    else
                    {
                        this.initValueMap.put( propName, value );
                    }
                }
                this.initValueMap = Collections.unmodifiableMap( this.initValueMap );
            }

            if ( handleMap == null )
            {
                this.handleMap = null;
            }
            else
            {
                this.handleMap = new HashMap();
                // Each call is checked once here, so createHandleValueMap can cast its result to
                // Handle without checking again.
                for ( Iterator it = handleMap.entrySet().iterator(); it.hasNext(); )
                {
                    Map.Entry entry = ( Map.Entry )it.next();
                    String propName = ( String )entry.getKey();
                    ConstructorCall call = ( ConstructorCall )entry.getValue();

                    if ( propName == null || call == null )
                    {
                        throw new NullPointerException( "At least one property name or constructor call is null.  propName=[ " + propName + " ], constructorCall=[ " + call + " ]" );
                    }
                    else
                    {
                        // Only the declaring class of the constructor is checked. Non-Handle
                        // classes are rejected here rather than when a proxy is created.
                        Class handleClass = call.getConstructor().getDeclaringClass();
                        if ( Handle.class.isAssignableFrom( handleClass ) == false )
                        {
                            throw new IllegalArgumentException( "At least one of the constructor calls does not construct Handle instances.  propName=[ " + propName + " ], constructorCall=[ " + call + " ]" );
                        }
                        else
                        {
                            this.handleMap.put( propName, call );
                        }
                    }
                }
                this.handleMap = Collections.unmodifiableMap( this.handleMap );
            }
        }
    }


    /**
     * The result includes every public interface reachable from beanInterface, not only
     * beanInterface itself.
     */
    private static Set getInterfaceSet( Class beanInterface )
    throws IllegalArgumentException
    {
        if ( beanInterface.isInterface() == false )
        {
            throw new IllegalArgumentException( "The specified Class does not represent an interface.  class=[ " + beanInterface.getName() + " ]" );
        }
        else
        {
            return ReflectionUtilities.getAllPublicInterfaces( beanInterface );
        }
    }


    /**
     * Duplicates across interface hierarchies collapse in the set. Each element must be an
     * interface or the whole call fails.
     */
    private static Set getInterfaceSet( Class[] beanInterfaces )
    throws IllegalArgumentException
    {
        Set roleSet = new HashSet();
        for ( int i=0; i<beanInterfaces.length; i++ )
        {
            roleSet.addAll( getInterfaceSet( beanInterfaces[ i ] ) );
        }
        return Collections.unmodifiableSet( roleSet );
    }


    /**
     * Gets the set of bean interfaces that dynamic proxy instances will implement.
     *
     */
    public Set getInterfaces()
    {
        return interfaceSet;
    }


    /**
     * Creates and returns a new bean proxy.
     *
     */
    public Proxy create()
    {
        // Each create call builds fresh handles, so proxies from one factory never share handle
        // instances.
        return BeanUtilities.newBeanProxy( interfaceArray, createHandleValueMap(), null );
    }


    /**
     * Creates and returns a new bean proxy, using the specified ClassLoader instance to define the
     * new proxy class.
     *
     */
    public Proxy create( ClassLoader loader )
    {
        return BeanUtilities.newBeanProxy( interfaceArray, loader, createHandleValueMap(), null );
    }


    /**
     * Creates and returns a new bean proxy.  The proxy will have the handles created by this
     * proxy factory's constructor-based handle calls, and it will have the initialized property
     * values that came from the constructor-based Map instance.  For any properties that have
     * both a handle and an initialized value, the handle is set to the initialized value.
     *
     */
    public Proxy create( SecurityToken securityToken )
    {
        return BeanUtilities.newBeanProxy( interfaceArray, createHandleValueMap(), securityToken );
    }


    /**
     * Creates and returns a new bean proxy, using the specified ClassLoader instance to define the
     * new proxy class.
     *
     */
    public Proxy create( ClassLoader loader, SecurityToken securityToken )
    {
        return BeanUtilities.newBeanProxy( interfaceArray, loader, createHandleValueMap(), securityToken );
    }


    /**
     * Constructs and returns a Map instance that is needed to create a bean proxy.  If no
     * constructor calls for bean handles were specified, the initial value map is returned
     * directly.  Otherwise, a new map is constructed holding the Handle instances created by the
     * constructor calls.  Initial values for properties that have a handle are set on that
     * handle; all other initial values are added to the map as they are.
     *
     */
    protected Map createHandleValueMap()
    {
        // The shared unmodifiable initValueMap, or null, is returned. Every proxy then gets the
        // same map instance.
        if ( handleMap == null || handleMap.size() == 0 )
        {
            // No handles need to be constructed, so the initial value map can be used directly.

            return initValueMap;
        }
        else
        {
            // Sorted by property name; keys must stay Strings.
            Map handlePropMap = new TreeMap();
            for ( Iterator it = handleMap.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry entry = ( Map.Entry )it.next();
                String propName = ( String )entry.getKey();
                ConstructorCall call = ( ConstructorCall )entry.getValue();
                Handle handle = null;
                try
                {
                    // Checked exceptions from the constructor are rethrown unchecked, so create
                    // declares no exceptions.
                    handle = ( Handle )call.newInstance();
                }
                catch ( InvocationTargetException e )
                {
                    throw new RuntimeException( e );
                }

                // The handle type is already checked by the factory constructor.

                if ( initValueMap != null && initValueMap.containsKey( propName ) )
                {
                    handle.setValue( initValueMap.get( propName ) );
                }

                handlePropMap.put( propName, handle );
            }

            // Initial values without a handle are stored as plain values beside the handles.
            if ( initValueMap != null )
            {
                for ( Iterator it = initValueMap.entrySet().iterator(); it.hasNext(); )
                {
                    Map.Entry entry = ( Map.Entry )it.next();
                    String propName = ( String )entry.getKey();
                    Handle handle = ( Handle )handlePropMap.get( propName );
                    Object initValue = entry.getValue();

                    if ( handle != null )
                    {
                        // The property has a constructed handle, so set its value.

                        handle.setValue( initValue );
                    }
                    else
                    {
                        // Only properties with no constructed handle reach here.
                        handlePropMap.put( propName, initValue );
                    }
                }
            }
            return handlePropMap;
        }
    }
}
