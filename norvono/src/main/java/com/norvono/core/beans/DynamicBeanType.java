package com.norvono.core.beans;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.beans.spi.DynamicBeanTypeProvider;
import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.handle.Handle;
import com.norvono.core.reflect.ConstructorCall;
import com.norvono.core.security.SecurityToken;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.util.ConsistentHasher;
import com.norvono.core.util.ThreadLocalHybrid;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
* A Serializable
* representation of the "type" of a {@link TypedDynamicBean}, which
* is defined as a name in which to associate a set of {@link BeanPropertyDescriptor}s.
*
* <p>
* Instances of this class are immutable.
* </p>
*
* <h3>Type Loading</h3>
*
* <p>
* Types are loaded on demand by the registered
* {@link com.norvono.core.beans.spi.DynamicBeanTypeProvider DynamicBeanTypeProvider} instances, which are
* resolved through a {@link ServiceProviderList} using the
* <tt>com.norvono.dynamic.bean.type.provider</tt> property and the <tt>dynamic-bean-type.properties</tt> file.
* When no providers are resolved, the default
* {@link ReflectionBeanTypeProvider ReflectionBeanTypeProvider} is used to load the
* DynamicBeanType instances from the normal java bean style properties of an otherwise standard bean.
* </p>
*
* <p>
* There are five times where the list of DynamicBeanTypeProvider objects is fixed
*   <ul>
*     <li>
*       When the DynamicBeanType class is initially loaded by the JVM
*     </li>
*     <li>
*       When {@link #resetDynamicBeanTypeProviders()} is called
*     </li>
*     <li>
*       When {@link #resetDynamicBeanTypeProviders(com.norvono.core.beans.spi.DynamicBeanTypeProvider[])} is called
*     </li>
*     <li>
*       When {@link #prependDynamicBeanTypeProviders(com.norvono.core.beans.spi.DynamicBeanTypeProvider[])} is called
*     </li>
*     <li>
*       When {@link #appendDynamicBeanTypeProviders(com.norvono.core.beans.spi.DynamicBeanTypeProvider[])} is called
*     </li>
*   </ul>
* The last four of these operations also clear the cache of loaded types.
* </p>
*
* @see BeanPropertyDescriptor
* @see DynamicBeanDescriptor
* @see com.norvono.core.beans.spi.DynamicBeanTypeProvider
* @see ReflectionBeanTypeProvider
* @see TypedDynamicBean
*/
public final class DynamicBeanType implements CoreConstants, Serializable {
    /**
    * The property name used to declare the fully-qualified class name of a
    * DynamicBeanTypeProvider implementation.
    */
    public static final String DYNAMIC_BEAN_TYPE_PROVIDER_PROPERTY_BASE = "com.norvono.dynamic.bean.type.provider";

    /**
    * Name of the properties file used to declare dynamic bean type providers.
    */
    public static final String DYNAMIC_BEAN_TYPE_PROPERTIES_FILE = "dynamic-bean-type.properties";

    public static final String SERVICE_NAME = "com.norvono.dynamic.bean.type";

    /**
    * The logger used to record specific Dynamic Bean Type information.
    */
    private static final Logger LOGGER = CoreUtilities.getLogger(DynamicBeanType.class);

    /**
    * The provider list used to resolve a set of DynamicBeanTypeProvider instances from the system.
    */
    private static final ServiceProviderList PROVIDER_LIST;

    static {
        PROVIDER_LIST = 
            new ServiceProviderList(
                SERVICE_NAME,
                DynamicBeanTypeProvider.class,
                DYNAMIC_BEAN_TYPE_PROVIDER_PROPERTY_BASE,
                DYNAMIC_BEAN_TYPE_PROPERTIES_FILE);

            // Defaults to true so that if resetting from the configured providers throws, the
            // finally block still installs the default provider, and class initialization does
            // not fail.
            boolean first = true;

            try { first = PROVIDER_LIST.resetServiceProviders( null ); }
            catch( RuntimeException e ) { /* first stays true: the default is installed below */ }
            finally {
                // resetServiceProviders returns true here when the default configuration must be
                // installed, as in resetDynamicBeanTypeProviders().
                if( first ) {
                    DynamicBeanTypeProvider[] pvs = getDefaultProviderConfiguration();
                    PROVIDER_LIST.resetServiceProviders( null , pvs );
                }
            }
    }

    /**
    * Private single object to provide synchronization to this class.
    */
    private static final Object MONITOR = new Object();

    /**
    * A static cache of type names to instances of DynamicBeanType.  This is "hard"
    * because it is not ever going to be garbage collected and reused.
    */
    private static Map hardCache = new HashMap();

    /**
     * Each thread gets its own ThreadLocalCache in front of the shared hardCache. A thread-cache
     * miss checks hardCache first and calls loadType only when hardCache has no non-null entry.
     */
    private static ThreadLocalHybrid TYPE_CACHE_REFERENCE = 
        new ThreadLocalHybrid() {
            @Override
            protected Object initialValue() {
                return new ThreadLocalCache() {
                    @Override
                    protected CachedValue obtainValue(Object key) {
                        String name = (String)key;
                        LOGGER.fine("LOOKING UP TYPE: " + name );
                        
                        DynamicBeanType type;
                        synchronized( MONITOR ) {
                        type = (DynamicBeanType)hardCache.get(name);

                        LOGGER.fine("TYPE FOUND: " + name + " / " + (type != null) );
                        if( type == null ) {
                            LOGGER.fine("LOADING TYPE: " + name );
                            // loadType can return null; the null is stored too, so an unknown name
                            // is not found in hardCache and is loaded again on the next miss in a
                            // thread cache.
                            type = loadType( name );
                            hardCache.put( name, type );
                        }
                        }
                        // Wrapped even when null, so forName returns null for an unknown name
                        // instead of failing on the cached value.
                        return new SimpleCachedValue( type );
                    }
                };
            }
        };

    /**
    * The name given to new instances of this bean type.
    */
    private String typeName;

    /**
    * The determined type signature.
    */
    private long signature;

    /**
    * The frozen view of the bean descriptor of this type.
    */
    private transient DynamicBeanDescriptor beanDescriptor = null;
    private transient Map handleCtorMap = null;
    private transient Map initialValueMap = null;

    /**
    * Creates a new {@link DynamicBeanType} that instances of {@link TypedDynamicBean} will use.
    *
    * @param typeName the name of the TypedDynamicBean type this DynamicBeanType represents.
    * @param beanDescriptor the descriptor to use as the model for TypedDynamicBean instances.  
    * This instance is copied into this DynamicBeanType.
    * @param handleConstructorsByProperty a Map of property names keyed to {@link ConstructorCall} 
    * instances that can be used to create new instances of {@link com.norvono.core.handle.Handle} implementations.
    * @param intialValuesByProperty a Map of property names keyed to arbitrary objects (could be null) that act as
    * the initial value passed to {@link com.norvono.core.handle.Handle#setValue(Object)}.
    */
    private DynamicBeanType( 
        String typeName, 
        DynamicBeanDescriptor beanDescriptor , 
        Map handleConstructorsByProperty ,
        Map initialValuesByProperty ) {

        this.typeName = typeName;

        // fix the bean descriptor passed in
        SimpleBeanDescriptor nbd = new SimpleBeanDescriptor();
        // The caller's descriptor is copied and frozen so the type cannot change after
        // construction.
        nbd.addAllProperties( beanDescriptor );
        nbd.freeze();
        this.beanDescriptor = nbd.getView();

        // copy the ctor call map to an exact replica
        this.handleCtorMap = Collections.EMPTY_MAP;
        // A null map leaves the shared empty map in place; both maps are copied into unmodifiable
        // HashMaps, so later changes by the caller do not affect this type.
        if( handleConstructorsByProperty != null ) {
            Map m = new HashMap();

            Set entries = handleConstructorsByProperty.entrySet();
            for( Iterator iter = entries.iterator();
                iter.hasNext(); ) {

                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                ConstructorCall ctorCall = (ConstructorCall)entry.getValue();

                // Property names and constructor calls must be non-null, because every entry is
                // invoked to build a Handle in createHandleValueMap.
                if( key == null || ctorCall == null ) {
                    throw new NullPointerException(
                        "A property name or constructor call value in the handle contructor call map is null." +
                        "  propName=[ " + key + " ]" + 
                        ", constructorCall=[ " + ctorCall + " ]" + 
                        ", typeName=[ " + typeName + " ]" +
                        ", handleCtorMap=[ " + handleConstructorsByProperty + " ]" +
                        ", initialValueMap=[ " + initialValuesByProperty + " ]" );
                }

                m.put( key, ctorCall );
            }

            this.handleCtorMap = Collections.unmodifiableMap( m );
        }

        // copy the intial value map by property names
        this.initialValueMap = Collections.EMPTY_MAP;
        if( initialValuesByProperty != null ) {

            Map m = new HashMap();

            Set entries = initialValuesByProperty.entrySet();
            for( Iterator iter = entries.iterator();
                iter.hasNext(); ) {

                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                Object initialValue = entry.getValue();

                // Only the key is checked; a null initial value is allowed and is passed to
                // Handle.setValue or stored as is.
                if( key == null ) {
                    throw new NullPointerException(
                        "A property name key was null in the initial value map." +
                        "  typeName=[ " + typeName + " ]" +
                        ", handleCtorMap=[ " + handleConstructorsByProperty + " ]" +
                        ", initialValueMap=[ " + initialValuesByProperty + " ]" );
                }
        
                m.put( key , initialValue );
            }

            this.initialValueMap = Collections.unmodifiableMap( m );
        }

        // sum up all of the properties and handles and ctors to create a
        // hash code signature for this dynamic type

        final int[] sigArray = new int[] { 0, 0 };
        int i = 0;
        Iterator iter_base = beanDescriptor.getPropertyDescriptors().values().iterator();
        while( iter_base.hasNext() ) {
            BeanPropertyDescriptor bpd =
                (BeanPropertyDescriptor)iter_base.next();
            sigArray[i] ^= bpd.getName().hashCode();
            sigArray[i] ^= bpd.getType().getName().hashCode();
            // Readable and non-readable properties flip different bit groups, so toggling
            // readability always changes this half of the signature; the writable flags below use
            // a separate set of groups.
            sigArray[i] ^= 
                bpd.isReadable()
                    ? 0xf0f00000
                    : 0x0000f0f0;
            sigArray[i] ^=
                bpd.isWritable()
                    ? 0x0f0f0000
                    : 0x00000f0f;

            // Alternate slots so consecutive properties land in different halves of the signature.
            i = 1 - i;
        }

        i = 0;
        // Iterates the copied field rather than the parameter, so these loops must stay after the
        // copies above.
        Iterator iter_handle = handleCtorMap.entrySet().iterator();
        while( iter_handle.hasNext() ) {
            Map.Entry entry = (Map.Entry)iter_handle.next();
            String key = (String)entry.getKey();
            ConstructorCall value = (ConstructorCall)entry.getValue();

            Constructor ctor =
                value.getConstructor();

            sigArray[i] ^= 
                ConsistentHasher.Utilities.hash( value );

            Class[] paramTypes = ctor.getParameterTypes();
            for( int j = 0; j < paramTypes.length; j++ )
                sigArray[i] ^= paramTypes[j].getName().hashCode();

            i = 1 - i;
        }

        i = 0;
        Iterator iter_initial = initialValueMap.entrySet().iterator();
        while( iter_initial.hasNext() ) {
            Map.Entry entry = (Map.Entry)iter_initial.next();
            String key = (String)entry.getKey();
            Object value = entry.getValue();

            sigArray[i] ^= key.hashCode();
            sigArray[i] ^= 
                ConsistentHasher.Utilities.hash( value );

            i = 1 - i;
        }

        // Packs the two halves into one long, sigArray[0] in the high 32 bits; for example
        // {0x00000001, 0x00000002} gives 0x0000000100000002.
        signature = ((long)sigArray[0]) << 32 | (sigArray[1] & 0xffffffffL);
    }

    /*=====================================================================================*
     * STATIC CONSTRUCTOR METHODS
     *=====================================================================================*/
    /**
    * Loads an existing DynamicBeanType instance.  This method acts as a gateway
    * to the Service Providers that have been declared to create instances of
    * {@link DynamicBeanType}.
    *
    * @param typeName the name of the type to load
    * @return the loaded type, or null if no type could be obtained with the specified name from
    * all of the providers.
    */
    private static DynamicBeanType loadType( String typeName ) {
        // Holds the same monitor as the reset, prepend and append methods, so a load never sees
        // the provider list mid-change.
        synchronized( MONITOR ) {
            List list = PROVIDER_LIST.getServiceProviders( null );

            LOGGER.finer("Got provider list: " + list.size() + " providers");
            DynamicBeanType type = null;

            // Providers are tried in list order and the first one that defines the type wins;
            // later providers are not consulted.
            for( Iterator iter = list.iterator(); 
                iter.hasNext() && type == null; ) {

                DynamicBeanTypeProvider provider = (DynamicBeanTypeProvider)iter.next();
                LOGGER.finer("Provider: " + provider);

                // A fresh Definer per provider, so one provider's completed or failed definition
                // cannot carry over to the next.
                Definer d = new Definer( typeName );
                // Invalidated in finally so a provider that keeps the Definer cannot use it after
                // loadType returns, even when loadType throws. Such an exception leaves this
                // method and reaches the caller of forName.
                try { provider.loadType( d ); }
                finally { d.invalidate(); }

                type = d.getDynamicBeanType();
                LOGGER.finer("DynamicBeanType loaded by provider: " + (type != null));
            }

            LOGGER.fine("DynamicBeanType found: " + (type != null));
            LOGGER.fine("DynamicBeanType: " + type );
            return type;
        }
    }

    /**
    * Returns the DynamicBeanType with the specified name, loading it through the
    * providers on first use, or null if none of the providers could define it.
    */
    public static DynamicBeanType forName( String typeName )
        throws NullPointerException {

        // Checked here because the name is used as the cache key.
        if( typeName == null )
            throw new NullPointerException(
                "The specified type name cannot be null.");

        ThreadLocalCache cache = (ThreadLocalCache)TYPE_CACHE_REFERENCE.get();
        CachedValue value = cache.get( typeName );
        return (DynamicBeanType)value.getValue();
    }

    /*=====================================================================================*
     * PUBLIC METHODS
     *=====================================================================================*/
    /**
    * Returns the name of the type that instances of {@link TypedDynamicBean} have.
    */
    public String getName() {
        return typeName;
    }

    /**
    * Returns the bean descriptor instance used by this DynamicBeanType.
    * NOT A DEFENSIVE COPY.
    */
    public DynamicBeanDescriptor getDescriptor() {
        return beanDescriptor;
    }

    /**
    * Creates new default instance of {@link TypedDynamicBean}.  This instance passes
    * <code>null</code> to the {@link #newInstance(SecurityToken)} method as a securityToken.
    */
    public TypedDynamicBean newInstance() {
        return newInstance( null );
    }

    /**
    * Creates new instance of {@link TypedDynamicBean}.
    *
    * @param securityToken the security token to pass to the constructor of the new
    * {@link TypedDynamicBean} instance.
    */
    public TypedDynamicBean newInstance( SecurityToken securityToken ) {
        return new TypedDynamicBean( this, createHandleValueMap() , securityToken );
    }

    /*=====================================================================================*
     * ANNOTATED METHODS
     *=====================================================================================*/
    @Override
    public String toString() {
        return "class=[ " + getClass().getName() + " ]" +
            ", name=[ " + getName() + " ]";
    }

    /*=====================================================================================*
     * PROTECTED METHODS
     *=====================================================================================*/
    /**
    * Creates a Map of property names keyed to the "value" for that property.
    * <p>
    * If no handle constructor calls are defined, the initial value map is returned as is.
    * Otherwise a new {@link Handle} is created for each constructor call in the
    * {@link #handleCtorMap} field, and its value is set from the initial value map
    * where one is given.  Initial values for properties without a handle are put
    * into the resulting map directly.
    * </p>
    */
    protected Map createHandleValueMap() {

        // if handle constructors aren't specified, then don't attempt to create them
        if( handleCtorMap == null || handleCtorMap.size() == 0 )
            return initialValueMap;

        // setup the result and copy the base stuff to it
        Map m = new TreeMap();

        // go through and set all of the constructors in the new map to fixed handles
        Iterator iter_1 = handleCtorMap.entrySet().iterator();
        while( iter_1.hasNext() ) {
            Map.Entry entry = (Map.Entry)iter_1.next();
            String propName = (String)entry.getKey();
            ConstructorCall ctorCall = (ConstructorCall)entry.getValue();

            Handle handle = null;
            // Every bean instance gets new Handle objects, so handles are never shared between
            // beans. A failure in the Handle constructor is rethrown unchecked.
            try { handle = (Handle)ctorCall.newInstance(); }
            catch( InvocationTargetException ex ) {
                throw new RuntimeException( ex );
            }

            if( initialValueMap.containsKey( propName ) )
                handle.setValue( initialValueMap.get( propName ) );

            m.put( propName, handle );
        }

        // set any initial values to the newly-created values (Handle) in the bean properties
        Iterator iter_2 = initialValueMap.entrySet().iterator();
        while( iter_2.hasNext() ) {
            Map.Entry entry = (Map.Entry)iter_2.next();

            String propName = (String)entry.getKey();
            Handle handle = (Handle)m.get( propName );
            
            Object initialValue = entry.getValue();

            // Properties that have a handle get the value through it; the rest keep the raw
            // initial value under their name.
            if( handle != null ) {
                handle.setValue( initialValue );
            }
            else {
                m.put( propName, initialValue );
            }
        }

        return m;
    }

    /*=====================================================================================*
     * PUBLIC STATIC
     *=====================================================================================*/
    /**
    * Gets a {@link java.util.List List} of the current DynamicBeanTypeProvider 
    * instances used by the DynamicBeanType class.
    *
    * @return a List containing DynamicBeanTypeProvider instances 
    */
    public static List getDynamicBeanTypeProviders() {
        AccessControlContext context = getAccessControlContext();

        return PROVIDER_LIST.getServiceProviders( context );
    }

    /**
    * <p>
    * Resets the entire list of ServiceProvider instances that DynamicBeanType uses by first 
    * attempting to load the Generic Service Provider infrastructure and then setting
    * the default list of {@link ReflectionBeanTypeProvider ReflectionBeanTypeProvider}
    * if no other Service Providers were found.
    * </p>
    *
    * <p>
    * The cache of loaded types is cleared as well.
    * </p>
    * 
    * @exception ProviderConfigurationException if a problem occured while resolving the list of providers.
    * @exception SecurityException if the current <code>AccessControlContext</code> is not permitted to do this.
    */
    public static void resetDynamicBeanTypeProviders()
        throws ProviderConfigurationException, SecurityException {

        synchronized( MONITOR ) {
            AccessControlContext context = getAccessControlContext();

            // The configured providers are tried first; only when this returns true is the single
            // ReflectionBeanTypeProvider installed.
            if( PROVIDER_LIST.resetServiceProviders( context ) ) {
                DynamicBeanTypeProvider[] pvs = getDefaultProviderConfiguration();
                PROVIDER_LIST.resetServiceProviders( context , pvs );
            }

            // Resets the type cache after the provider list changes, while still holding MONITOR.
            TYPE_CACHE_REFERENCE.reset();
            hardCache.clear();
        }
    }

    /**
    * Resets the entire list of DynamicBeanTypeProvider instances to the array passed in
    * and clears the cache of loaded types.
    *
    * @param pvs the array of DynamicBeanTypeProvider instances
    * @exception NullPointerException if the specified array is null
    * @exception IllegalArgumentException if the specified array doesn't exactly contain 
    * non-null elements of type {@link com.norvono.core.beans.spi.DynamicBeanTypeProvider DynamicBeanTypeProvider}.
    * @exception IllegalStateException if the provider list cannot be configured at this time.
    * @exception SecurityException if the current <code>AccessControlContext</code> is not permitted to do this.
    * @see com.norvono.core.beans.spi.DynamicBeanTypeProvider
    * @see ReflectionBeanTypeProvider
    */
    public static void resetDynamicBeanTypeProviders( 
        DynamicBeanTypeProvider[] pvs )
        throws 
            NullPointerException, 
            IllegalArgumentException, 
            IllegalStateException, 
            SecurityException {

        synchronized( MONITOR ) {
            AccessControlContext context = getAccessControlContext();

            // Replaces the list entirely; no default provider is added, so the array alone decides
            // which types can load.
            PROVIDER_LIST.resetServiceProviders( context , pvs );
            TYPE_CACHE_REFERENCE.reset();
            hardCache.clear();
        }
    }

    /**
    * Prepends the specified DynamicBeanTypeProvider array to the current list of providers
    * and clears the cache of loaded types.
    *
    * @param pvs the non-null array of DynamicBeanTypeProvider instances
    * @exception NullPointerException if the specified array is null
    * @exception IllegalArgumentException if the specified array doesn't exactly contain
    * non-null elements of type {@link com.norvono.core.beans.spi.DynamicBeanTypeProvider DynamicBeanTypeProvider}.
    * @exception IllegalStateException if the provider list cannot be configured at this time.
    * @exception SecurityException if the current <code>AccessControlContext</code> is not permitted to do this.
    * @see com.norvono.core.beans.spi.DynamicBeanTypeProvider
    * @see #appendDynamicBeanTypeProviders(DynamicBeanTypeProvider[])
    */
    public static void prependDynamicBeanTypeProviders( 
        DynamicBeanTypeProvider[] pvs )
        throws 
            NullPointerException, 
            IllegalArgumentException, 
            IllegalStateException,
            SecurityException {
        synchronized( MONITOR ) {
            AccessControlContext context = getAccessControlContext();

            // Prepended providers are asked before the existing ones, since loadType stops at the
            // first that defines the type.
            PROVIDER_LIST.prependServiceProviders( context , pvs );

            TYPE_CACHE_REFERENCE.reset();
            hardCache.clear();
        }
    }

    /**
    * Appends the specified DynamicBeanTypeProvider array to the current list of providers
    * and clears the cache of loaded types.
    *
    * @param pvs the non-null array of DynamicBeanTypeProvider instances
    * @exception NullPointerException if the specified array is null
    * @exception IllegalArgumentException if the specified array doesn't exactly contain 
    * non-null elements of type {@link com.norvono.core.beans.spi.DynamicBeanTypeProvider DynamicBeanTypeProvider}.
    * @exception IllegalStateException if the provider list cannot be configured at this time.
    * @exception SecurityException if the current <code>AccessControlContext</code> is not permitted to do this.
    * @see com.norvono.core.beans.spi.DynamicBeanTypeProvider
    * @see #prependDynamicBeanTypeProviders(DynamicBeanTypeProvider[])
    */
    public static void appendDynamicBeanTypeProviders( 
        DynamicBeanTypeProvider[] pvs )
        throws
            NullPointerException, 
            IllegalArgumentException, 
            IllegalStateException,
            SecurityException {

        synchronized( MONITOR ) {

            AccessControlContext context = getAccessControlContext();

            // Appended providers are asked only for names that no existing provider defines.
            PROVIDER_LIST.appendServiceProviders( context , pvs );
            TYPE_CACHE_REFERENCE.reset();
            hardCache.clear();
        }
    }

    /*=====================================================================================*
     * PRIVATE STATIC METHODS
     *=====================================================================================*/
    private static AccessControlContext getAccessControlContext() {
        // Without a security manager there is no context to check, and null is passed to the
        // provider list.
        if( System.getSecurityManager() == null )
            return null;

        return AccessController.getContext();
    }

    /**
    * Gets the default DynamicBeanTypeProvider configuration for when
    * no other DynamicBeanTypeProvider implementations are identified.
    * It returns a new DynamicBeanTypeProvider[] array with one
    * {@link ReflectionBeanTypeProvider} initialized with null properties.
    *
    * @see ReflectionBeanTypeProvider
    */
    private static DynamicBeanTypeProvider[] getDefaultProviderConfiguration() {
        // Returns a new array on each call, holding one ReflectionBeanTypeProvider initialized
        // with null properties.
        DynamicBeanTypeProvider[] pvs = new DynamicBeanTypeProvider[1];
        ReflectionBeanTypeProvider pv = new ReflectionBeanTypeProvider();

        // argument is null
        pv.initialize( (Properties)null );
        pvs[0] = pv;

        return pvs;
    }

    /*=====================================================================================*
     * SERIALIZATION METHODS
     *=====================================================================================*/
    protected Object readResolve() throws InvalidObjectException {
        // resolve to the locally loaded type and make sure its signature matches
        String name = getName();
        DynamicBeanType type = forName( name );

        if( type == null ) {
            throw new InvalidObjectException(
                "The DynamicBeanType could not be deserialized because the name was not recognized." +
                "  type=[ " + name + " ]" );
        }

        // A matching name with a different signature means the two ends defined the type
        // differently, and the stream is rejected instead of silently using the local definition.
        if( signature != type.signature ) {
            throw new InvalidObjectException(
                "The DynamicBeanType deserialized differs from the one that was originally serialized on the far end." +
                "  type=[ " + name + " ]" );
        }
        else {
            return type;
        }
    }

    /**
     * Command-line aid that loads each named type and prints its properties or NOT FOUND.
     */
    public static final void main( String[] argv ) {
        try {
            for( int i = 0; i < argv.length; i++ ) {
                DynamicBeanType type = DynamicBeanType.forName( argv[i] );

                System.out.println();
                System.out.println();
                System.out.println( "=======================================================" );
                if( type == null ) {
                    System.out.println( "NOT FOUND: " + argv[i] );
                }
                else {
                    System.out.println( "TYPE       : " + type.getName() );

                    System.out.println();
                    DynamicBeanDescriptor bd = type.getDescriptor();
                    Iterator iter = bd.getPropertyDescriptors().values().iterator();
                    while( iter.hasNext() ) {
                        BeanPropertyDescriptor bp = (BeanPropertyDescriptor)iter.next();

                        System.out.println( 
                            "PROPERTY   : " + bp.getName() +
                            " / " + bp.getType().getName() +
                            " ( " + 
                                (bp.isReadable() ? "readable" : "not-readable") + 
                                " / " + 
                                (bp.isWritable() ? "writable" : "not-writable" ) +
                                " )" );
                    }
                }
            }
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /*=====================================================================================*
     * INNER CLASSES
     *=====================================================================================*/
    /**
    * A Definer instance is created by the core and passed to the 
    * {@link com.norvono.core.beans.spi.DynamicBeanTypeProvider#loadType(com.norvono.core.beans.DynamicBeanType.Definer) loadType(Definer)} method.
    * Once that call finishes, the Definer instance is invalidated and can no longer be used.
    * <p>
    * A Definer can only be used from the thread that created it, and
    * {@link #defineType(DynamicBeanDescriptor, Map, Map)} can only be called once.
    * </p>
    *
    * @see DynamicBeanType
    * @see com.norvono.core.beans.spi.DynamicBeanTypeProvider#loadType(Definer)
    */
    public static final class Definer {
        /**
        * The name of the type being defined.
        */
        private String typeName;

        /**
        * boolean indicating whether this instance
        * can still be used
        */
        private boolean valid;

        /**
        * Boolean flag set once the defineType method
        * is executed.
        */
        private boolean completed;

        /**
        * Initial thread used to do the defining.
        */
        private Thread initialThread;

        /**
        * The instance of DynamicBeanType produced by
        * the defineType method, or null.
        */
        private DynamicBeanType beanType;

        /*-----------------------------------------------------*
         * CONSTRUCTORS
         *-----------------------------------------------------*/
        /**
        * Constructs a new instance of Definer bound to the current thread.
        *
        * @param typeName the name of the type to define
        */
        private Definer( String typeName ) {

            this.typeName = typeName;
            this.valid = true;
            this.completed = false;
            this.beanType = null;
            this.initialThread = Thread.currentThread();
        }

        /*-----------------------------------------------------*
         * PUBLIC METHODS
         *-----------------------------------------------------*/
        /**
        * Gets the name of the type being defined at this time.
        *
        * @return the name of the type being defined
        * @exception IllegalStateException if this instance has been invalidated after the
        * {@link com.norvono.core.beans.spi.DynamicBeanTypeProvider#loadType(Definer) loadType(Definer)} call.
        */
        public String getTypeName() {
            assertValid();
            return typeName;
        }

        /**
        * Defines a new dynamic bean type.
        *
        * @param beanDescriptor the descriptor for the dynamic bean type
        * @param handleConstructorsByProperty a Map of {@link ConstructorCall} instances that are to be used to build new Handle instances for a property.
        * @param intialValuesByProperty any initial value for the properties used when creating a new instance (could be null)
        * @exception IllegalStateException if this instance is called from another thread, has been invalidated
        * or has already been used to define a type.
        * @exception NullPointerException if the specified bean descriptor is null or if a constructor call/initial value Map entry is null.
        */
        public void defineType( 
            DynamicBeanDescriptor beanDescriptor, 
            Map handleConstructorsByProperty , 
            Map intialValuesByProperty )
            throws IllegalStateException {

            // The thread check runs before the validity check; after invalidation initialThread is
            // null, so this fails on every thread first.
            assertSameThread();
            assertValid();
            
            // A definer produces at most one type, so a provider cannot replace a type it has
            // already defined.
            if( completed )
                throw new IllegalStateException(
                    "This instance has already been used to define a dynamic bean type." +
                    "  this=[ " + this + " ]" );

            if( beanDescriptor == null )
                throw new NullPointerException(
                    "Cannot specify a null bean descriptor.");

            // Marked completed in finally, so a constructor failure such as a null map entry still
            // uses up the single allowed call.
            try {
                // getTypeName re-checks validity, so the type name is only read while loadType is
                // running.
                beanType = 
                    new DynamicBeanType( 
                        getTypeName(), beanDescriptor, handleConstructorsByProperty, intialValuesByProperty );
            }
            finally {
                completed = true;
            }
        }

        /*-----------------------------------------------------*
         * ANNOTATED METHODS
         *-----------------------------------------------------*/
        /**
        * Gets a raw string representation of this object along with the {@link #getTypeName()} method's return value.
        *
        * @see #getTypeName()
        */
        @Override
        public String toString() {
            // Calls getTypeName, so this throws IllegalStateException once the Definer has been
            // invalidated.
            return 
                "class=[ " + getClass().getName() + " ]" +
                ", typeName=[ " + getTypeName() + " ]";
        }

        /*-----------------------------------------------------*
         * PRIVATE METHODS
         *-----------------------------------------------------*/
        private DynamicBeanType getDynamicBeanType() {
            return beanType;
        }

        /**
        * Invalidates this instance
        */
        private void invalidate() {
            this.valid = false;
            // Clearing the thread makes every later call from any thread fail assertSameThread,
            // since currentThread is never null.
            this.initialThread = null;
        }

        /**
        * Checks to make sure that the current calling thread is the
        * same one that created this objet
        *
        * @exception IllegalStateException if this instance of the current
        * thread is not the same as the initially created instance.
        */
        private void assertSameThread() throws IllegalStateException {
            if( Thread.currentThread() != this.initialThread )
                throw new IllegalStateException(
                    "Cannot access this object from outside the thread in which it was created.");
        }

        /**
        * Check to see if this instance is in any state of
        * being able to be used.
        *
        * @exception IllegalStateException the instance has expired
        * (outside the scope of the call to loadType(Definer))
        */
        private void assertValid() throws IllegalStateException {
            if( ! this.valid  )
                throw new IllegalStateException(
                    "An instance of " + getClass().getName() + 
                    " can only accessed within the scope of the " +
                    "call to the loadType(...) method of " +
                    DynamicBeanTypeProvider.class.getName() + ".");
        }
    }
}
