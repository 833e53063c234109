package com.norvono.core.factory;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.factory.spi.FactoryObjectData;
import com.norvono.core.factory.spi.FactoryObjectKey;
import com.norvono.core.factory.spi.FactoryObjectProvider;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Central location where factory objects are obtained.   This class is 
 * thread-safe.
 *
 */
public final class ObjectFactory
    implements CoreConstants
{
    /**
     * The name of the implementation PropertyResourceBundle property which is
     * used to specify the package name containing ServiceProvider
     * implementations.
     */
    public static final String FACTORY_OBJECT_PROVIDER_PROPERTY_BASE             = "com.norvono.factory.object.provider";
    
    /**
     * The name of the properties file used to define object factories.
     */
    public static final String OBJECT_FACTORY_PROPERTIES_FILE = "object-factory.properties";
    
    
    /**
     * The name used to uniquely identify this service.
     */
    public static final String SERVICE_NAME                                      = "com.norvono.factory.object";


    
    
    // Class variables
    private static final Logger      LOGGER                  = CoreUtilities.getLogger(ObjectFactory.class);
    private static final ServiceProviderList PROVIDER_LIST = 
        new ServiceProviderList(SERVICE_NAME, FactoryObjectProvider.class, FACTORY_OBJECT_PROVIDER_PROPERTY_BASE, OBJECT_FACTORY_PROPERTIES_FILE);
    /**
     * This guards ENTITY_CACHE and every provider-list change. getFactoryObjectProviders reads the
     * list without it.
     */
    private static final Object      MONITOR                 = new Object();
    
    // Used to store instances of factory entities.
    private static final Map               ENTITY_CACHE      = new HashMap();
    
    // Used to keep track of entities which have not been fully initialized.  This
    // information will be available to factory entities which are initialized
    // on the assumption that they do not alter the state of other entities.
    private static final ThreadLocal PENDING_ENTITY_SET = new ThreadLocal(){
        // Each thread gets its own set, so entity resolutions on different threads never see each
        // other's pending keys.
        protected Object initialValue(){
            return new HashSet();
        }
        
    };
        
    // Used to detect circular linking of factory objects which have value
    // semantics.
    private static final ThreadLocal PENDING_VALUE_SET = new ThreadLocal(){
        // This set is per thread, so cycle detection only covers a chain of values resolved on one
        // thread.
        protected Object initialValue(){
            return new HashSet();
        }
    };
    
    // Used anytime we create a factory value.
    private static final ThreadLocal     CURRENT_PARENT     = new ThreadLocal();

    // Static initialization block reponsible for initializing the ServiceProviderList
    // helper object.
    static {
        // This starts true so that, if the reset throws, the finally block still installs an empty
        // provider list, and the exception does not leave the initializer.
        boolean resetSuccessful = true;
        try{
            resetSuccessful = PROVIDER_LIST.resetServiceProviders(null);
        }catch(RuntimeException e){
            // resetSuccessful stays true, so an empty list is installed below.
        }finally{
            if(resetSuccessful){
                // Fall back to an empty provider list.
                FactoryObjectProvider[] providers = new FactoryObjectProvider[0];
                PROVIDER_LIST.resetServiceProviders(null, providers);
            }
        }
    }
    
    // Disable instantiation
    private ObjectFactory(){
    }
    
    
    /**
     * Retrieves an instance of the class corresponding to the requested factory
     * object.  FactoryObjectProvider services are iterated until one returns 
     * a non-null reference.  A null reference is returned when no provider
     * returns a non-null reference.  This method may return null.
     *
     * @param  objectTypeName    Abstract type name specifying the object.
     * @param  encodedKey    Typically the fully qualified class name.
     */
    public static FactoryObject getFactoryObject(String objectTypeName, String encodedKey)
        throws NullPointerException, NonConvergingInitializationException, CircularValueLinkException, ValueLinkedToEntityException
    {
        // A null requiredType skips the type check.
        return getFactoryObject(objectTypeName, encodedKey, null);
    }
    
    /**
     * Provides the same behavior as getFactoryObject(key) except that
     * an additional check is made that the factory object is an instance
     * of the requiredType.  If it is not, a ClassCastException is thrown.
     * If the object type or the key is null, a NullPointerException is thrown.
     */
    public static FactoryObject getFactoryObject(String objectTypeName, String encodedKey, Class requiredType)
        throws NullPointerException, ClassCastException, NonConvergingInitializationException, 
        CircularValueLinkException, ValueLinkedToEntityException
    {
        // Both parts are checked before a key is built, so a bad request never reaches the
        // providers.
        if(objectTypeName == null || encodedKey == null){
            throw new NullPointerException("Neither the object type nor the object key may be null." +
                "  objectType=[ " + objectTypeName + " ], objectKey=[ " + encodedKey + " ]");
        }
        
        LOGGER.finer("Factory Object requested for: " + objectTypeName + " / " + encodedKey);
        FactoryObject obj = null;
        FactoryObject factoryObject =  resolveFactoryObject(new FactoryObjectKey(objectTypeName, encodedKey));
        // A null result is returned as is, even when a type is required.
        if(factoryObject != null && requiredType != null && !requiredType.isInstance(factoryObject)){
            throw new ClassCastException(
                "The factory object is not an instance of the requested class.  factoryObject=[ " + factoryObject +
                " ], requiredType=[ " + requiredType.getName() + " ]");
        }
        
        LOGGER.fine("FactoryObject obtained: " + (factoryObject != null));
        LOGGER.fine("FactoryObject: " + factoryObject);
        return factoryObject;
    }
    
    /**
     * If this code is being executed in the context of a
     * FactoryObject initialization phase, the parent (of any)
     * is returned by this method.  Otherwise this method
     * returns null.
     */
    public static FactoryObject getParent(){
        // This is non-null only while a linked value is being resolved on this thread.
        return (FactoryObject)CURRENT_PARENT.get();
    }

    private static FactoryObject resolveFactoryObject(FactoryObjectKey key)
        throws NonConvergingInitializationException, CircularValueLinkException, ValueLinkedToEntityException
    {
        FactoryObject factoryObject = null;
        FactoryObjectData factoryObjectData = null;
        List providerList = null;
        FactoryObjectWrapper wrapper = null;
        synchronized(MONITOR){
            FactoryObject earlyEntityInstance = null;
                        
            // First see if we have a factory entity already in the cache.
            factoryObject = (FactoryObject)ENTITY_CACHE.get(key);
            // Cached entities are shared, so every caller gets the same instance.
            if(factoryObject != null){
                // If we have an instance, just return it.
                return factoryObject;
            }
            
            // Needed for each object that is bound.      
            providerList = PROVIDER_LIST.getServiceProviders(null);
            LOGGER.finer("Got provider list: " + providerList.size() + " providers");
            
            // Pick off the data, but do not resolve any links that the data may be
            // associated with.
            factoryObjectData = getFactoryObjectData(key, providerList);
            // No provider knew the key, so the caller gets null rather than an exception.
            if(factoryObjectData == null){
                return null;
            }
            
            // Bind the data.               
            wrapper = new FactoryObjectWrapper(key);
            wrapper.bindFactoryObjectData(factoryObjectData);
            // Finally, if its an entity, treat it as such, otherwise, treat it as a value.
            if(factoryObjectData.isEntity()){
                Set pendingEntities = (Set)PENDING_ENTITY_SET.get();
                // A key already pending on this thread means an initializer called back into the
                // factory for an entity still being resolved.
                if(pendingEntities.contains(key)){
                    throw new ReentrantEntityCreationException(
                        "The requested entity is already being resolved within the same thread.  Apparently a circular reference exists where the initializer is using the ObjectFactory directly to load the entity.  " +
                        "Try using the FactoryObjectLink's instead.  key=[ " + key + " ]");
                }
                boolean initialEntity = pendingEntities.size() == 0;
                
                try{
                    // A null map makes this call the owner of the pending map for the whole entity
                    // graph.
                    return resolveFactoryEntity(wrapper, null, providerList);
                }finally{
                    // The outermost request clears the pending set whether resolution succeeds or
                    // throws. Otherwise a stale key would make the next request for it fail as reentrant.
                    if(initialEntity){
                        pendingEntities.clear();
                    }
                }
            }
        }
            
        // Values are resolved outside MONITOR and never cached, so each request builds a new value
        // object.
        return resolveFactoryValue(wrapper, providerList);
    }
    
    /*
     * Never returns a null since failure to locate the object results
     * in an exception.
     */
    private static FactoryObject resolveFactoryEntity(FactoryObjectWrapper wrapper, Map pendingEntityMap, List providerList)
        throws NonConvergingInitializationException, CircularValueLinkException, ValueLinkedToEntityException
    {
        Set pendingSet = (Set)PENDING_ENTITY_SET.get();
        FactoryObjectKey key = wrapper.getFactoryObjectKey();
        // The key is marked pending before factoryPrepare runs. An initializer that asks the
        // ObjectFactory for this same entity on this thread then hits the reentrancy check rather
        // than recursing.
        pendingSet.add(key);
        
        FactoryObject factoryObject = wrapper.getFactoryObject();
        FactoryObjectData factoryObjectData = wrapper.getFactoryObjectData();
        // factoryPrepare must return a non-null list, because its size is read immediately below.
        List links = factoryObject.factoryPrepare(factoryObjectData.getSettings());

        LOGGER.finer("KEY: " + key);
        LOGGER.finer("DATA: " + factoryObjectData);
        LOGGER.finer("LINKS: " + links);
        // If there are no links, then just get out and don't bother
        // creating the collections and such below.  Unbound (static) entities are a 
        // perfectly valid use-case.
        if(links.size() == 0){
            wrapper.initializeFully();
            // If we are given the pending entity map, use it, otherwise
            // just put the results into the entity cache.
            if(pendingEntityMap != null){
                // When nested, the entity waits in the pending map and reaches the cache together
                // with the rest of its graph.
                pendingEntityMap.put(key, wrapper);
            }else{
                ENTITY_CACHE.put(key, factoryObject);
            }

            return factoryObject;
        }

        // An un-linked entity has already been discarded.
        // If we were not given the pending map (or it is empty), then we
        // manage the lifecycle of the collection itself.
        boolean shouldClearPendingEntityMap = false;
        // Only the outermost entity call sees a null or empty map, so only that call owns the map
        // and later moves its entries into the cache. Nested calls always receive a map that
        // already holds their caller's entry.
        if(pendingEntityMap == null || pendingEntityMap.size() == 0){
            shouldClearPendingEntityMap = true;
            if(pendingEntityMap == null){
                // A TreeMap requires keys that compare with each other, and its values are visited
                // in key order during the final initialization pass.
                pendingEntityMap = new TreeMap();
            }
        }
        boolean success = false;
        try{
            // Put the current entity in the map since it does not have to be fully
            // initialized in order to be linked to.
            pendingEntityMap.put(key, wrapper);

            // canFullyInitialize is set to false whenever a linked entity
            // fails to fully initialize.
            boolean canFullyInitialize = true;
            for(Iterator linkIter = links.iterator(); linkIter.hasNext();){
                FactoryObjectLink link = (FactoryObjectLink)linkIter.next();
                LOGGER.fine("PRCESSING LINK: " + link);
                FactoryObjectKey linkKey = link.getFactoryObjectKey();
                // If the link has already been resolved and cached, then
                // use the object.
                FactoryObject linkEntity = (FactoryObject)ENTITY_CACHE.get(linkKey);
                // A cached entity is already fully initialized, so binding to it never blocks
                // initialization.
                if(linkEntity != null){
                    link.bindFactoryObject(linkEntity);
                    LOGGER.fine("FOUND EXISTING ENTITY: " + link);
                }else{
                    // Now we either find this entity already in the map (which
                    // may be in various states of initialization) or we allocate
                    // a new wrapper for this entity and link it.
                    FactoryObjectWrapper linkedWrapper =  (FactoryObjectWrapper)pendingEntityMap.get(linkKey);
                    // Attempt to bind the entity that is requested
                    if(linkedWrapper != null){
                        // A pending entity may still be mid-cycle. Binding to it is allowed, but
                        // it blocks full initialization of this entity for now.
                        if(!linkedWrapper.isFullyInitialized()){
                            canFullyInitialize = false;
                        }
                        link.bindFactoryObject(linkedWrapper.getFactoryObject());
                        LOGGER.fine("FOUND INITIALIZED PENDING ENTITY: " + link);
                    }else{
                        // Allocate a new wrapper and look up the data for the link.
                        linkedWrapper  = new FactoryObjectWrapper(linkKey);
                        FactoryObjectData linkData = getFactoryObjectData(linkKey, providerList);
                        if(linkData == null){
                            // The link refers to a factory object that no provider knows of.
                            LOGGER.severe("LINK DATA NOT FOUND FOR: " + linkKey);
                            // A missing link target is a settings error for entities. For values,
                            // the same case raises IllegalStateException.
                            throw new IllegalSettingsException(
                                "A factory object was referenced that could not be found.  linkKey=[ " + linkKey + " ]");
                        }
                        linkedWrapper.bindFactoryObjectData(linkData);
                        
                        // If the linked object is an entity, resolve it as such since we need
                        // to maintain the pending entity maps etc.
                        if(linkData.isEntity()){
                            // Track the wrapper in map before initialization to allow circular linking
                            resolveFactoryEntity(linkedWrapper, pendingEntityMap, providerList);
                            // A linked entity left partly initialized, for example by a cycle,
                            // keeps this entity from initializing fully until the final pass.
                            if(!linkedWrapper.isFullyInitialized()){
                                canFullyInitialize = false;
                            }
                        }else{
                            try{
                                // Set the parent while the linked value is resolved.
                                CURRENT_PARENT.set(factoryObject);
                                resolveFactoryValue(linkedWrapper, providerList);
                            }finally{
                                CURRENT_PARENT.set(null);
                            }
                        }
                        link.bindFactoryObject(linkedWrapper.getFactoryObject());
                    }
                }
            }
            // If all the links could bind, allow the entity to initialize fully.
            if(canFullyInitialize){
                LOGGER.fine("ATTEMPTING full initialization....");
                wrapper.initializeFully();
            }
            success = true;           
        }finally{
            // Only the call that manages the pending map finishes the pending entities.
            if(shouldClearPendingEntityMap && success){
                LOGGER.fine("ATTEMPTING to intialize all pending....");
                // This second pass gives entities that were bound to partly initialized objects
                // their chance to finish, now that the whole graph is linked.
                FactoryObjectWrapper.initialize(pendingEntityMap.values());
                // Move all the pending entities into the entity cache.
                for(Iterator iter = pendingEntityMap.values().iterator(); iter.hasNext();){
                    FactoryObjectWrapper entityWrapper = (FactoryObjectWrapper)iter.next();
                    ENTITY_CACHE.put(entityWrapper.getFactoryObjectKey(), entityWrapper.getFactoryObject());
                }
                // Successful, clear the pending map to make room for
                // new entity entries.
                pendingEntityMap.clear();
            }
        }
        return factoryObject;
    }
    
    /*
     * Creates and initializes the FactoryObject or throws an exception
     * indicating additional information.  This method never returns null.
     */
    private static FactoryObject resolveFactoryValue(FactoryObjectWrapper wrapper, List providerList)
        throws NonConvergingInitializationException, CircularValueLinkException, ValueLinkedToEntityException
    {
        Set pendingSet = (Set)PENDING_VALUE_SET.get();
        FactoryObjectKey key = wrapper.getFactoryObjectKey();
        // A key already in this thread's value set means the value links back to itself through a
        // chain of values. Values get fresh instances, so that chain would never end.
        if(pendingSet.contains(key)){
            throw new CircularValueLinkException(
                "Unresolvable circular linking in FactoryObject with value semantics.  objectKey=[ " + 
                key + " ]");
        }
        
        FactoryObject factoryObject = wrapper.getFactoryObject();
        FactoryObjectData factoryObjectData = wrapper.getFactoryObjectData();
        List links = factoryObject.factoryPrepare(factoryObjectData.getSettings());

        // We do not need pending sets unless we have links
        if(links.size() == 0){
            wrapper.initializeFully();
            return factoryObject;
        }
        
        try{
            // The key is removed in the finally block even on failure. Two unrelated links to the
            // same value are fine, because only keys still on the current chain count.
            pendingSet.add(key);
            // Saved so it can be restored after each linked value is resolved.
            FactoryObject savedCurrent = (FactoryObject)CURRENT_PARENT.get();
            
            for(Iterator linkIter = links.iterator(); linkIter.hasNext();){
                FactoryObjectLink link = (FactoryObjectLink)linkIter.next();
                FactoryObjectKey linkKey = link.getFactoryObjectKey();
                FactoryObjectData linkData = getFactoryObjectData(linkKey, providerList);
                if(linkData == null){
                    throw new IllegalStateException(
                        "The referenced factory object was not found.  key=[ " + linkKey + " ]");
                }

                // An invalid use-case.  Values cannot use Entities.
                if(linkData.isEntity()){
                    throw new IllegalStateException(
                        "A FactoryObject with value semantics cannot link to a FactoryObject with entity semantics.  valueObject=[ " +
                        key + " ], linkedEntity=[ " + linkKey + " ]");
                }else{
                    // Each link gets its own wrapper, so two links with the same key bind two
                    // distinct objects.
                    FactoryObjectWrapper linkedWrapper = new FactoryObjectWrapper(linkKey);
                    linkedWrapper.bindFactoryObjectData(linkData);
                    try{
                        // Set the parent while the linked value is resolved.
                        CURRENT_PARENT.set(factoryObject);
                        resolveFactoryValue(linkedWrapper, providerList);
                    }finally{
                        CURRENT_PARENT.set(savedCurrent);
                    }
                    
                    link.bindFactoryObject(linkedWrapper.getFactoryObject());
                }
            }
        }finally{
            pendingSet.remove(key);
        }
        
        // Full initialization waits until every link has been bound.
        wrapper.initializeFully();
        return factoryObject;
    }
    
    /**
     * Iterates the list of providers specified and returns the first
     * FactoryObjectData instance returned by the list of providers.  Iteration
     * ceases when the first non-null value is returned by a provider or when
     * the provider list is exhausted.
     *
     * @param key       Key uniquely identifying the object data.
     * @param providers List of FactoryObjectProvider instances (not null).
     */
    private static FactoryObjectData getFactoryObjectData(FactoryObjectKey key, List providers)
        throws NullPointerException, ClassCastException
    {
        String objectType = key.getTypeName();
        String encodedKey = key.getEncodedKey();
        FactoryObjectData data = null;
        // One Linker per lookup. It is invalidated in the finally block, so a provider that keeps
        // it cannot create links after this lookup returns.
        Linker linker = new Linker();
        try{
            // Provider order decides which data wins. An empty provider list yields null.
            for(Iterator iter = providers.iterator(); iter.hasNext() && data == null;){
                FactoryObjectProvider provider = (FactoryObjectProvider)iter.next();
                LOGGER.finer("Provider: " + provider);
                data = provider.getFactoryObjectData(objectType, encodedKey, linker);
            }
        }finally{
            linker.invalidate();
        }
        LOGGER.finer("FactoryObjectData obtained by provider: " + (data != null));
        return data;
    }
    
    
    /**
     * @return a list of all providers configured for this service.   This list
     *           is available for use by providers so they can take advantage
     *           of each others services.
     */
    public static List getFactoryObjectProviders(){
        // The context is null when no security manager is installed.
        AccessControlContext context = getAccessControlContext();
        return PROVIDER_LIST.getServiceProviders(context);
    }
    
    /**
     * Regenerates all providers.   This will allow any new services
     * to come online and exit services to go offline.
     * <p>
     &lowast;WARNING:&lowast; this method clears out any providers that
     * you have set with resetFactoryObjectProviders(...)!   You will have to
     * set them each time your code is run if you choose to not use the
     * default providers.
     *
     * @throws ProviderConfigurationException if the resource bundle containing
     *                                        the provider names is missing or 
     *                                        invalid (see ServiceProviderList 
     *                                        docs for details).
     */
    public static void resetFactoryObjectProviders()
        throws ProviderConfigurationException, SecurityException
    {
        synchronized(MONITOR){
            AccessControlContext context = getAccessControlContext();
            if(PROVIDER_LIST.resetServiceProviders(context)){
                FactoryObjectProvider[] providers = new FactoryObjectProvider[0];
                PROVIDER_LIST.resetServiceProviders(context,providers);
            }
            // Cached entities came from the previous providers, so the cache is emptied with every
            // provider change.
            ENTITY_CACHE.clear();
        }
    }

    /**
     * Resets the internal list of FactoryObjectProvider to have the
     * list of FactoryObjectProvider's specified.
     * <p>
     &lowast;WARNING:&lowast; this method clears out the providers defined
     * by the property resource bundle!
     */
    public static void resetFactoryObjectProviders(FactoryObjectProvider[] providers)
        throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
    {
        synchronized(MONITOR){
            AccessControlContext context = getAccessControlContext();
            PROVIDER_LIST.resetServiceProviders(context, providers);
            ENTITY_CACHE.clear();
        }
    }


    /**
     * Inserts the set of providers specified at the beginning of the
     * providers already present.
     *
     * @throws NullPointerException if the specified array (or array entry)
     *                              of providers is null.
     * @throws IllegalArgumentException if any of the objects specified
     *                                  are not FactoryObjectProvider
     *                                  instances.
     * @throws IllegalStateException if the defaults have not yet been
     *                               applied.
     */
    public static void prependFactoryObjectProviders(FactoryObjectProvider[] providers)
        throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
    {
        synchronized(MONITOR){
            AccessControlContext context = getAccessControlContext();
            PROVIDER_LIST.prependServiceProviders(context, providers);
            ENTITY_CACHE.clear();
        }
    }
    
    /**
     * Appends the set of providers specified to the end of the
     * providers already present.
     *
     * @throws NullPointerException if the specified array (or array entry)
     *                              of providers is null.
     * @throws IllegalArgumentException if any of the objects specified
     *                                  are not FactoryObjectProvider
     *                                  instances.
     * @throws IllegalStateException if the defaults have not yet been
     *                               applied.
     */
    public static void appendFactoryObjectProviders(FactoryObjectProvider[] providers)
        throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
    {
        synchronized(MONITOR){
            AccessControlContext context = getAccessControlContext();
            PROVIDER_LIST.appendServiceProviders(context, providers);
            ENTITY_CACHE.clear();
        }
    }
    
    
    /**
     * A null context lets ServiceProviderList skip privileged access when no security manager is
     * set.
     */
    private static AccessControlContext getAccessControlContext(){
        if(System.getSecurityManager() == null){
            return null;
        }
        return AccessController.getContext();
    }
    
    public static final class  Linker
        implements Serializable
    {
        // Assumes lifecycle is that of a call to getFactoryObjectData(...).
        private boolean valid;
        
        // Not serialized, so a deserialized instance is bound to the reading thread.
        private transient Thread initialThread = null;
        
        // Disable creation except this class
        private Linker(){
            valid = true;
            initialThread = Thread.currentThread();
        }
        
        public FactoryObjectLink createLink(FactoryObjectKey key)
            throws IllegalStateException
        {
            // The thread check comes before the validity check, so a foreign thread always gets
            // the thread error.
            if(Thread.currentThread() != initialThread){
                throw new IllegalStateException(
                    "Cannot access this object from outside the thread in which it was created.");
            }
            
            if(!valid){
                throw new IllegalStateException(
                    "An instance of " + getClass().getName() + " can only accessed within the scope of the " +
                    "call to the getFactoryObjectData(...) method of " + FactoryObjectProvider.class.getName() + ".");
            }
            if(key == null){
                throw new NullPointerException("The specified parameter cannot be null.");
            }
            return new FactoryObjectLink(key);
        }
    
        private void invalidate(){
            valid = false;
        }


        private void writeObject(ObjectOutputStream out)
            throws IOException
        {
            // Clearing the field before writing has no effect on the stream, since the field is
            // transient, but it leaves this instance unusable from any thread afterwards.
            initialThread = null;
            out.defaultWriteObject();
        }

        private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            // A deserialized Linker is bound to the reading thread and keeps whatever valid flag
            // was written.
            initialThread = Thread.currentThread();
        }
        
    }
    
}
