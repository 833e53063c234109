package com.norvono.core.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.io.IOUtilities;
import com.norvono.core.util.PropertiesUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.security.AccessControlContext;

/**
 * Holds the service providers configured for one service.  The global list is
 * shared by all threads; each thread caches the list it last saw and picks up
 * a newer global list on the next call to
 * {@link #getServiceProviders(AccessControlContext)}.
 */
public class ServiceProviderList implements java.io.Serializable, ServiceProviderPermission.Constants {
    private final static java.lang.Class CLASS = ServiceProviderList.class;

    private final static java.util.logging.Logger LOGGER = CoreUtilities.getLogger(CLASS);

    private final String propertyBase;

    private final String propertyFile;

    /**
     * Null until the first reset, prepend or append that succeeds. Every update assigns a new list
     * object and never changes the old one. getServiceProviders depends on this, because it spots
     * a change only by reference.
     */
    private java.util.List globalProviders = null;

    /**
     * Guards every write and every read of globalProviders.
     */
    private final transient Object monitor = new Object();

    /**
     * Holds, per thread, the list reference that thread last got from getServiceProviders. A
     * thread keeps using that reference until getServiceProviders sees a different global list.
     */
    private final transient java.lang.ThreadLocal threadProviders =
            new java.lang.ThreadLocal() {
                /**
                 * Starts each thread with the current global provider list.
                 */
                protected final java.lang.Object initialValue() {
                    // Runs once per thread, on its first get(). The thread starts with whatever
                    // global list exists at that moment, which is null if nothing has been
                    // configured yet.
                    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                            "threadProviders.initialValue()");

                    java.util.List initialList = null;

                    try {
                        synchronized (monitor) {
                            initialList = globalProviders;
                        }

                        return initialList;
                    } finally {
                        logUtilities.exiting(LOGGER, CLASS,
                                "threadProviders.initialValue()");
                    }
                }
            };

    private final java.lang.Class providerInterface;

    private final String serviceName;

    /**
     * Creates a new <code>ServiceProviderList</code> instance.
     * 
     *
     * @param serviceName The service name used in the {@link
     * ServiceProviderPermission} instances created by this class.
     * @param aProviderInterface The class of the provider's base interface.  A
     * provider class must implement this interface.
     * @param theBasePropertyName The base of the property name for this service.
     * For example, a supplied value of <var>com.norvono.service</var> means that
     * the first provider will be specified by the <var>com.norvono.service.1</var>
     * property.
     *
     * @exception java.lang.NullPointerException This will be thrown if
     * <var>theBasePropertyName</var> is the <code>null</code> object.
     */
    public ServiceProviderList(final String serviceName, final Class aProviderInterface,
        final String theBasePropertyName)
        throws java.lang.NullPointerException {
        // With no properties-file name, only system properties are ever read for this list.
        this(serviceName, aProviderInterface, theBasePropertyName, null);
    }

    /**
     * Creates a new <code>ServiceProviderList</code> instance.
     * 
     *
     * @param serviceName The service name used in the {@link
     * ServiceProviderPermission} instances created by this class.
     * @param aProviderInterface The class of the provider's base interface.  A
     * provider class must implement this interface.
     * @param theBasePropertyName The base of the property name for this service.
     * For example, a supplied value of <var>com.norvono.service</var> means that
     * the first provider will be specified by the <var>com.norvono.service.1</var>
     * property.
     * @param thePropertiesFileName The base name of a file that will be used in
     * conjunction with a value supplied from the CORE-level {@link
     * CoreUtilities#getSRDHome() getSRDHome()} method to determine
     * a...properties file.  See {@link
     * #processProviderConfiguration(java.security.AccessControlContext)
     * processProviderConfiguration()}.
     */
    public ServiceProviderList(final String serviceName, final Class aProviderInterface,
        final String theBasePropertyName, final String thePropertiesFileName)
        throws java.lang.NullPointerException {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "ServiceProviderList(...)");

        try {
            // All three are checked before the interface test, so a null class never reaches
            // isAssignableFrom. The message shows all three values, not just the null one.
            if (
                (theBasePropertyName == null) || (aProviderInterface == null) ||
                    (serviceName == null)) {
                throw new java.lang.NullPointerException(
                    "The service name, provider interface class, and the base system property cannot be null.  " +
                    "serviceName=[ " + serviceName + " ], providerInterface=[ " +
                    aProviderInterface + " ], propertyBase=[ " + theBasePropertyName +
                    " ]");
            }

            // If the supplied class is _not_ derived from ServiceProvider _or_
            // is not an interface, complain.
            if (!ServiceProvider.class.isAssignableFrom(aProviderInterface) ||
                    !aProviderInterface.isInterface()) {
                // A concrete class that implements ServiceProvider is also rejected here. Only
                // interfaces that extend ServiceProvider are accepted.
                throw new java.lang.IllegalArgumentException(
                    "The specified provider interface class must be an interface that extends from " +
                    "ServiceProvider.  providerInterface=[ " + aProviderInterface +
                    " ]");
            }

            this.serviceName = serviceName;
            this.propertyBase = theBasePropertyName;
            // May be null. processProviderConfiguration then never looks for a properties file.
            this.propertyFile = thePropertiesFileName;
            this.providerInterface = aProviderInterface;

            if (logUtilities.isLoggable(LOGGER, java.util.logging.Level.FINE)) {
                logUtilities.fine(LOGGER, "Contructed " + getClass().getName() +
                    ".  " + "serviceName=[ " + serviceName + " ], " +
                    "propertyBase=[ " + theBasePropertyName + " ], " +
                    "propertyFile=[ " + thePropertiesFileName + " ], " +
                    "providerInterface=[ " + aProviderInterface + " ]");
            }
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "ServiceProviderList(...)");
        }
    }

    /**
     * Retrieves the name of this service.
     * 
     *
     * @return the name of this service.
     */
    public String getServiceName() {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "getServiceName()");

        try {
            return serviceName;
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "getServiceName()");
        }
    }

    /**
     * Retrieves the system-property base used to set the provider list.  This is
     * the exact value that was supplied on construction.
     * 
     *
     * @return the system-property base for this service.
     */
    public String getSystemPropertyBase() {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "getSystemPropertyBase()");

        try {
            return propertyBase;
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "getSystemPropertyBase()");
        }
    }

    /**
     * If the system-property base does not resolve to any provider instances
     * during {@link #resetServiceProviders(AccessControlContext)}, this method
     * determines if a property file should also be checked.
     * 
     *
     * @return the name of a file that will be used in conjuction with the
     * CORE-level {@link CoreUtilities#getSRDHome() getSRDHome()} value to
     * determine a...properties file.  See
     * {@link #processProviderConfiguration(java.security.AccessControlContext)
     * processProviderConfiguration()}.  This value may be
     * <code>null</code>.
     */
    public String getPropertiesFileName() {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "getPropertiesFileName()");

        try {
            return propertyFile;
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "getPropertiesFileName()");
        }
    }

    /**
     * Retrieves the interface that properties in this list have to implement.
     * 
     *
     * @return the provider interface.
     */
    public Class getProviderInterface() {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "getProviderInterface()");

        try {
            return providerInterface;
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "getProviderInterface()");
        }
    }

    /**
     * Processes the configuration of service providers.  If no providers
     * are specifed, this method will return <code>null</code>.
     * 
     *
     * @param acc The access-control context.  This parameter can be
     * <code>null</code>, in which case no access-control context is used.
     *
     * @return the list of providers, if any, as specified by a) the system
     * properties of the local virtual machine, or b) the properties file
     * found under {@link CoreUtilities#getSRDHome()} with the supplied
     * properties-file name.  This method can return <code>null</code>.
     *
     * @exception com.norvono.core.spi.ProviderConfigurationException This
     * exception will be thrown if the configuration was specified but resulted
     * in an error.
     */
    protected java.util.List processProviderConfiguration(final java.security.AccessControlContext acc)
        throws ProviderConfigurationException {
        java.util.List retValue;
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "processProviderConfiguration(...)");

        try {
            logUtilities.fine(LOGGER, "Processing provider configuration...");

            String propPath;
            Throwable cause;
            java.io.InputStream inStream = null;
            final String propBase = getSystemPropertyBase();
            // Raw property values in suffix order: element 0 comes from base.1. It is declared
            // outside the try so the error handler below can list the values in its message.
            java.util.List propList = new java.util.LinkedList();
            java.util.List providerList = null;

            try {
                /*
                 * Read the numbered system properties, starting at 1 and
                 * stopping at the first one that is missing.
                 */
                for (int i = 0; propList.size() == i; ++i) {
                    // This _must_ be final so that AccessController will work.
                    final String propKey = propBase + "." + (i + 1);

                    String str;

                    // With a context, the read runs with this code's privileges narrowed to those
                    // of acc. Without one, the caller's own stack decides whether the read is
                    // allowed.
                    if (acc != null) {
                        str = (String) java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
                                    /**
                                     * Reads the system property.
                                     *
                                     * @return the property value
                                     */
                                    public final java.lang.Object run() {
                                        return java.lang.System.getProperty(propKey);
                                    }
                                },
                                acc);
                    } else {
                        str = java.lang.System.getProperty(propKey);
                    }

                    // Adding a value only when it is present is what ends the loop. The condition
                    // size() == i fails at the first missing index. With base.1, base.2 and base.4
                    // set, base.4 is never read.
                    if (str != null) {
                        propList.add(str);
                    }
                }

                // File path to search for properties file.
                final String propFileBase = getPropertiesFileName();

                // If no property values were found, check for a properties file.
                if ((propList.size() == 0) && (propFileBase != null)) {
                    // The file is consulted only when no numbered system property exists. Values
                    // from both sources are never mixed.
                    String srdHome;

                    if (acc != null) {
                        srdHome = (String) java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
                                    /**
                                     * Looks up the SRD home location.
                                     *
                                     * @return the SRD home location
                                     */
                                    public final java.lang.Object run() {
                                        return CoreUtilities.getSRDHome();
                                    }
                                },
                                acc);
                    } else {
                        srdHome = CoreUtilities.getSRDHome();
                    }

                    logUtilities.fine(LOGGER, "SRD-Home Location: " + srdHome);

                    // For example, a home of /opt/srd and a file name of providers.properties give
                    // /opt/srd/providers.properties on a system whose separator is "/".
                    propPath = srdHome + java.io.File.separator + propFileBase;

                    logUtilities.fine(LOGGER, "Config Properties Path: " +
                        propPath);

                    // A missing file is not an error. FileNotFoundException is swallowed,
                    // including when it is unwrapped from the privileged action, so propList stays
                    // empty and the method returns null. Other I/O failures reach the generic
                    // handler and become a ProviderConfigurationException.
                    try {
                        // This _must_ be final so that AccessController will work.
                        final String theFileName = propPath;

                        try {
                            if (acc != null) {
                                inStream = (java.io.InputStream) java.security.AccessController.doPrivileged(new java.security.PrivilegedExceptionAction() {
                                            /**
                                             * Opens the properties file.
                                             *
                                             * @return the opened stream
                                             *
                                             * @throws java.io.IOException if the file cannot be opened
                                             */
                                            public final java.lang.Object run()
                                                throws java.io.IOException {
                                                return new java.io.FileInputStream(theFileName);
                                            }
                                        },
                                        acc);
                            } else {
                                inStream = new java.io.FileInputStream(theFileName);
                            }
                        } catch (java.security.PrivilegedActionException e) {
                            cause = e.getCause();

                            if (cause instanceof java.io.IOException) {
                                throw (java.io.IOException) cause;
                            } else {
                                throw e;
                            }
                        }

                        // inStream is reassigned to the wrapper, so the close in the finally block
                        // closes the buffered stream and, through it, the file.
                        inStream = new java.io.BufferedInputStream(inStream);

                        java.util.Properties props = new java.util.Properties();

                        props.load(inStream);

                        if (logUtilities.isLoggable(LOGGER,
                                    java.util.logging.Level.FINEST)) {
                            logUtilities.finest(LOGGER,
                                "CONFIGURATION:\n" +
                                PropertiesUtilities.propertiesToString(props));
                        }

                        // The file follows the same rule as the system properties: numbering
                        // starts at 1 and reading stops at the first missing key.
                        for (int i = 0; propList.size() == i; ++i) {
                            String str = props.getProperty(propBase + "." +
                                    (i + 1));

                            if (str != null) {
                                propList.add(str);

                                logUtilities.fine(LOGGER,
                                    "Added provider: " + str);
                            }
                        }
                    } catch (java.io.FileNotFoundException e) {
                        // Ignore this - if the file wasn't there, then there is no implied config.
                    } finally {
                        IOUtilities.close(inStream);
                    }
                }

                // i is the zero-based position in propList, so i + 1 is the property suffix used
                // in error messages.
                int i = 0;
                String key;
                providerList = new java.util.ArrayList(propList.size());

                // Create and initialize a provider for each property value.
                for (java.util.Iterator itr = propList.iterator();
                        itr.hasNext(); ++i) {
                    key = (String) itr.next();

                    ProviderProperty provProp = ProviderProperty.parse(key);
                    String className = provProp.getProviderClassName();
                    String initParam = provProp.getProviderInitParam();

                    // A class that cannot be found raises ClassNotFoundException. The generic
                    // handler below turns it into a ProviderConfigurationException.
                    Class providerCls = Class.forName(className);
                    Class providerInt = getProviderInterface();

                    // If the class doesn't implement the interface we're looking for...
                    if (!providerInt.isAssignableFrom(providerCls)) {
                        // This is caught by the generic handler below and reported as a
                        // ProviderConfigurationException that lists every configured value.
                        throw new java.lang.IllegalArgumentException(
                            "The specified class name for the '" + propBase +
                            "." + (i + 1) + "' property specifies a class that does not " +
                            "implement " + providerInt.getName() +
                            ".  propertyValue=[ " + key + " ]");
                    }

                    // Needs a no-argument constructor this code can access. Instantiation and
                    // access failures are wrapped by the same handler.
                    ServiceProvider provider = (ServiceProvider) providerCls.newInstance();

                    // Each provider is initialized before it is added, so the returned list never
                    // holds a provider whose initialize call failed.
                    provider.initialize(initParam);

                    providerList.add(provider);
                }

                // Return null if no providers were created.
                if (providerList.size() > 0) {
                    // providerList can be empty only when propList was empty. An empty
                    // configuration therefore gives null, not an empty list.
                    retValue = java.util.Collections.unmodifiableList(providerList);
                } else {
                    retValue = null;
                }
            } catch (Error e) {
                // Errors are printed and rethrown unchanged, never wrapped.
                com.norvono.core.exception.ExceptionUtilities.printStackTrace(e);
                destroyProviders(providerList);

                throw e;
            } catch (com.norvono.core.spi.ProviderConfigurationException e) {
                // A ProviderConfigurationException thrown inside the try passes through as is,
                // rather than being wrapped a second time by the handler below.
                destroyProviders(providerList);
                throw e;
            } catch (Exception e) {
                com.norvono.core.exception.ExceptionUtilities.printStackTrace(e);
                destroyProviders(providerList);

                // This is only an initial capacity and the buffer still grows. With three values
                // it is 1024 + 3 * 300 = 1924 characters.
                final StringBuffer errStr = new StringBuffer(1024 +
                        (propList.size() * 300));
                // Counting starts at 1 so each entry shows its real property suffix. With two
                // values the message ends "svc.1=[ a ], svc.2=[ b ]".
                int i = 1;
                String sep = "";

                errStr.append("Failed to create service provider list.  ");

                for (java.util.Iterator itr = propList.iterator();
                        itr.hasNext(); ++i) {
                    errStr.append(sep);

                    errStr.append(propBase);
                    errStr.append(".");
                    errStr.append(i);
                    errStr.append("=[ ");
                    errStr.append(itr.next());
                    sep = " ], ";
                }

                // This closes the last entry. It is appended even when propList is empty.
                errStr.append(" ]");

                throw new com.norvono.core.spi.ProviderConfigurationException(errStr.toString(),
                    e);
            }
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "processProviderConfiguration(...)");
        }

        return retValue;
    }

    /**
     * Configures the service providers as follows:
     *
     * <p>
     * The providers are read from the system properties named after the
     * property base supplied on construction followed by <code>.N</code>
     * (where <code>N</code> counts up from 1 and stops at the first missing
     * property).  Each value names the provider class and may carry an
     * initialization parameter for the provider.
     * </p>
     *
     * <p>
     * When no such system property is found and a properties-file name was
     * supplied on construction, the file with that name under
     * {@link CoreUtilities#getSRDHome()} is loaded <em>if it exists</em> and
     * searched for properties of the same pattern.
     * </p>
     * 
     *
     * @param acc The access-control context.  This parameter can be
     * <code>null</code>, in which case no access-control context is used.
     *
     * @return <code>true</code> if no providers were configured (the current
     * providers are kept) or <code>false</code> if all went well.
     *
     * @exception ProviderConfigurationException Declared for callers; a failed
     * configuration is reported as an {@link IllegalStateException}.
     * @exception SecurityException If the privileges checked by <var>acc</var>
     * are not sufficient.
     */
    public boolean resetServiceProviders(final java.security.AccessControlContext acc)
        throws ProviderConfigurationException, java.lang.SecurityException {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "resetServiceProviders(ver1)");

        try {
            // The permission is checked only when acc is non-null and a security manager is
            // installed. A null acc skips the check entirely.
            if (acc != null) {
                // Test for permission if the checks are supported.
                if (System.getSecurityManager() != null) {
                    acc.checkPermission(new ServiceProviderPermission(
                            getServiceName(), RESET_PROVIDERS));
                }
            }

            java.util.List aList = null;

            try {
                // Providers are built and initialized outside the lock, before any old provider is
                // destroyed.
                aList = processProviderConfiguration(acc);

                if (aList == null) {
                    // true means nothing was configured. The current global list is kept and its
                    // providers are not destroyed.
                    return true;
                }
            } catch (Exception e) {
                com.norvono.core.exception.ExceptionUtilities.printStackTrace(e);

                // Only the message is carried into the IllegalStateException; the stack trace is
                // printed first. Errors are not Exceptions, so they propagate unchanged.
                throw new java.lang.IllegalStateException(e.getMessage());
            }

            // Old providers are destroyed under the lock, just before the replacement is
            // installed. A thread that already holds the old list keeps that reference until its
            // next getServiceProviders call.
            synchronized (monitor) {
                if (globalProviders != null) {
                    // Iterate over the global providers and drop them.
                    for (java.util.Iterator itr = globalProviders.iterator();
                            itr.hasNext();) {
                        ServiceProvider element = (ServiceProvider) itr.next();

                        element.destroy();
                    }
                }

                // A new wrapper object is installed, which gives a new reference for the
                // comparison in getServiceProviders.
                globalProviders = java.util.Collections.unmodifiableList(aList);
            }

            return false;
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "resetServiceProviders(ver1)");
        }
    }

    /**
     * Configures the service providers based on the supplied parameters.  This
     * method does not allow for <code>null</code> values (whether for
     * <var>serviceProviders</var> or its elements).
     *
     * All elements in the array must implement the interface supplied for the
     * <code>providerInterface</code> parameter to the constructor of this
     * class.
     * 
     *
     * @param acc The access-control context.  This parameter can be
     * <code>null</code>, in which case no access-control context is used.
     * @param serviceProviders An array of service-providers.  An array with a
     * zero-length value is permitted.
     *
     * @exception java.lang.NullPointerException This will be thrown if
     * <var>serviceProviders</var> or one of its elements is the
     * <code>null</code> object.
     * @exception java.lang.ClassCastException This will be thrown if an element
     * in the array passed to this process does not implement the 
     * <var>aProviderInterface</var> parameter used in the constructor for this
     * object.
     * @exception java.lang.IllegalStateException This will be thrown if a
     * provider in <var>serviceProviders</var> had not yet been initialized
     * by calling {@link ServiceProvider#initialize(String)} (or the supplied
     * string did not properly initalize the provider).
     * @exception java.lang.SecurityException If the privileges checked by
     * <var>acc</var> are not sufficient.
     */
    public void resetServiceProviders(final java.security.AccessControlContext acc,
        final ServiceProvider[] serviceProviders)
        throws java.lang.NullPointerException, java.lang.ClassCastException,
            java.lang.IllegalStateException, java.lang.SecurityException {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "resetServiceProviders(ver2)");

        try {
            if (acc != null) {
                // Test for permission if the checks are supported.
                if (System.getSecurityManager() != null) {
                    acc.checkPermission(new ServiceProviderPermission(
                            getServiceName(), RESET_PROVIDERS));
                }
            }

            // Every check runs before the lock is taken, so a rejected array or element leaves the
            // current providers untouched.
            if (serviceProviders == null) {
                throw new java.lang.NullPointerException(
                    "The specified ServiceProvider array cannot be null.");
            }

            // We'll need the interface which derived object's must implement.
            final java.lang.Class providerInterface = getProviderInterface();

            // Create a list for elements in the array.
            java.util.List aList = new java.util.ArrayList(serviceProviders.length);

            // For all of the elements in the array...
            for (int i = 0; i < serviceProviders.length; ++i) {
                ServiceProvider aProvider = serviceProviders[i];

                // If the element is null, throw an exception.
                if (aProvider == null) {
                    throw new java.lang.NullPointerException(
                        "One of the elements in the specified array is null.  arrayIndex=[ " +
                        i + " ]");
                }
                // If the element does not implement the correct interface, bail.
                else if (!providerInterface.isInstance(aProvider)) {
                    throw new java.lang.ClassCastException(
                        "At least one element in the specified array does not implement " +
                        providerInterface.getName() + ".  " + "providerClass=[ " +
                        aProvider.getClass().getName() + " ], " + "index=[ " +
                        i + " ]");
                }
                // If the element is not initialized, complain.
                else if (!aProvider.isInitialized()) {
                    throw new java.lang.IllegalStateException(
                        "At least one of the specified providers is not initialied. " +
                        "arrayIndex=[ " + i + " ], " + "providerClass=[ " +
                        aProvider.getClass().getName() + " ]");
                }

                // Otherwise, add the provider to the list.
                aList.add(aProvider);
            }

            // Every old provider is destroyed, including any that also appear in serviceProviders.
            // A zero-length array installs an empty list, so getServiceProviders then returns an
            // empty list rather than null.
            synchronized (monitor) {
                if (globalProviders != null) {
                    // Before resetting the global providers, we need to destroy
                    // the old ones...
                    for (java.util.Iterator itr = globalProviders.iterator();
                            itr.hasNext();) {
                        ServiceProvider provider = (ServiceProvider) itr.next();

                        provider.destroy();
                    }
                }

                globalProviders = java.util.Collections.unmodifiableList(aList);
            }
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "resetServiceProviders(ver2)");
        }
    }

    /**
     * Prepends the supplied service-providers to the global list.  This method
     * does not allow for <code>null</code> values (whether for
     * <var>serviceProviders</var> or its elements).
     * <var>serviceProviders</var> cannot be <code>null</code> and also
     * cannot have a zero-length value.
     *
     * All elements in the array must implement the interface supplied for the
     * <code>providerInterface</code> parameter to the constructor of this
     * class.
     * 
     *
     * @param acc The access-control context.  This parameter can be
     * <code>null</code>, in which case no access-control context is used.
     * @param serviceProviders An array of service-providers.  An array with a
     * zero-length value is not permitted.
     *
     * @exception java.lang.NullPointerException This will be thrown if
     * <var>serviceProviders</var> or one of its elements is the
     * <code>null</code> object.
     * @exception java.lang.IllegalArgumentException This will be thrown if
     * <var>serviceProviders</var> has a length of zero.
     * @exception java.lang.ClassCastException This will be thrown if an element
     * in the array passed to this process does not implement the 
     * <var>aProviderInterface</var> parameter used in the constructor for this
     * object.
     * @exception java.lang.IllegalStateException This will be thrown if a
     * provider in <var>serviceProviders</var> had not yet been initialized
     * by calling {@link ServiceProvider#initialize(String)} (or the supplied
     * string did not properly initalize the provider).
     * @exception java.lang.SecurityException If the privileges checked by
     * <var>acc</var> are not sufficient.
     */
    public void prependServiceProviders(final java.security.AccessControlContext acc,
        final ServiceProvider[] serviceProviders)
        throws java.lang.NullPointerException,
            java.lang.IllegalArgumentException, java.lang.ClassCastException,
            java.lang.IllegalStateException, java.lang.SecurityException {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "prependServiceProviders(...)");

        try {
            if (acc != null) {
                // Test for permission if the checks are supported.
                if (System.getSecurityManager() != null) {
                    acc.checkPermission(new ServiceProviderPermission(
                            getServiceName(), PREPEND_PROVIDERS));
                }
            }

            // Nothing is changed until every element has passed the checks below. The sizing call
            // to getServiceProviders(null) performs no permission check, but it does refresh this
            // thread's cached list.
            if (serviceProviders == null) {
                throw new java.lang.NullPointerException(
                    "The specified ServiceProvider array cannot be null.");
            } else if (serviceProviders.length == 0) {
                throw new java.lang.IllegalArgumentException(
                    "The specified array cannot have a length of zero.");
            }

            // The current providers, used to size the new list.
            final java.util.List threadLocalList = getServiceProviders(null);

            // Create a list for elements in the array.  The maximum size will
            // be the provider array plus the existing provider count.
            final java.util.List aList = new java.util.ArrayList(serviceProviders.length +
                    ((threadLocalList == null) ? 0 : threadLocalList.size()));

            // We'll need the interface which derived object's must implement.
            final java.lang.Class providerInterface = getProviderInterface();

            // For all of the elements in the array...
            for (int i = 0; i < serviceProviders.length; ++i) {
                final ServiceProvider aProvider = serviceProviders[i];

                // If the element is null, throw an exception.
                if (aProvider == null) {
                    throw new java.lang.NullPointerException(
                        "One of the elements in the specified array is null.  arrayIndex=[ " +
                        i + " ]");
                }
                // If the element does not implement the correct interface, bail.
                else if (!providerInterface.isInstance(aProvider)) {
                    throw new java.lang.ClassCastException(
                        "At least one element in the specified array does not implement " +
                        providerInterface.getName() + ".  " + "providerClass=[ " +
                        aProvider.getClass().getName() + " ], " + "index=[ " +
                        i + " ]");
                }
                // If the element is not initialized, complain.
                else if (!aProvider.isInitialized()) {
                    throw new java.lang.IllegalStateException(
                        "At least one of the specified providers is not initialied. " +
                        "arrayIndex=[ " + i + " ], " + "providerClass=[ " +
                        aProvider.getClass().getName() + " ]");
                }

                //  Otherwise, add the provider to the list.
                aList.add(aProvider);
            }

            synchronized (monitor) {
                // Put the existing global providers after the new ones.
                if (globalProviders != null) {
                    // The global list is read again here under the lock and may differ from the
                    // snapshot used for sizing; ArrayList grows if needed. With a global list of
                    // [A, B], prepending [C] gives [C, A, B]. Old providers are not destroyed, and
                    // duplicates are not checked.
                    aList.addAll(globalProviders);
                }
                globalProviders = java.util.Collections.unmodifiableList(aList);
            }
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "prependServiceProviders(...)");
        }
    }

    /**
     * Appends the supplied service-providers to the global list.  This method
     * does not allow for <code>null</code> values (whether for
     * <var>serviceProviders</var> or its elements).
     * <var>serviceProviders</var> cannot be <code>null</code> and also
     * cannot have a zero-length value.
     *
     * All elements in the array must implement the interface supplied for the
     * <code>providerInterface</code> parameter to the constructor of this
     * class.
     * 
     *
     * @param acc The access-control context.  This parameter can be
     * <code>null</code>, in which case no access-control context is used.
     * @param serviceProviders An array of service-providers.  An array with a
     * zero-length value is not permitted.
     *
     * @exception java.lang.NullPointerException This will be thrown if
     * <var>serviceProviders</var> or one of its elements is the
     * <code>null</code> object.
     * @exception java.lang.IllegalArgumentException This will be thrown if
     * <var>serviceProviders</var> has a length of zero.
     * @exception java.lang.ClassCastException This will be thrown if an element
     * in the array passed to this process does not implement the 
     * <var>aProviderInterface</var> parameter used in the constructor for this
     * object.
     * @exception java.lang.IllegalStateException This will be thrown if a
     * provider in <var>serviceProviders</var> had not yet been initialized
     * by calling {@link ServiceProvider#initialize(String)} (or the supplied
     * string did not properly initalize the provider).
     * @exception java.lang.SecurityException If the privileges checked by
     * <var>acc</var> are not sufficient.
     */
    public void appendServiceProviders(final java.security.AccessControlContext acc,
        final ServiceProvider[] serviceProviders)
        throws java.lang.NullPointerException,
            java.lang.IllegalArgumentException, java.lang.ClassCastException,
            java.lang.IllegalStateException, java.lang.SecurityException {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "appendServiceProviders(...)");

        try {
            if (acc != null) {
                // Test for permission if the checks are supported.
                if (System.getSecurityManager() != null) {
                    acc.checkPermission(new ServiceProviderPermission(
                            getServiceName(), APPEND_PROVIDERS));
                }
            }

            if (serviceProviders == null) {
                throw new java.lang.NullPointerException(
                    "The specified ServiceProvider array cannot be null.");
            } else if (serviceProviders.length == 0) {
                throw new java.lang.IllegalArgumentException(
                    "The specified array cannot have a length of zero.");
            }

            // The current providers, used to size the new list.
            final java.util.List threadLocalList = getServiceProviders(null);

            // Create a list for elements in the array.  The maximum size will
            // be the provider array plus the existing provider count.
            final java.util.List aList = new java.util.ArrayList(serviceProviders.length +
                    ((threadLocalList == null) ? 0 : threadLocalList.size()));

            // We'll need the interface which derived object's must implement.
            final java.lang.Class providerInterface = getProviderInterface();

            // For all of the elements in the array...
            for (int i = 0; i < serviceProviders.length; ++i) {
                final ServiceProvider aProvider = serviceProviders[i];

                // If the element is null, throw an exception.
                if (aProvider == null) {
                    throw new java.lang.NullPointerException(
                        "One of the elements in the specified array is null.  arrayIndex=[ " +
                        i + " ]");
                }
                // If the element does not implement the correct interface, bail.
                else if (!providerInterface.isInstance(aProvider)) {
                    throw new java.lang.ClassCastException(
                        "At least one element in the specified array does not implement " +
                        providerInterface.getName() + ".  " + "providerClass=[ " +
                        aProvider.getClass().getName() + " ], " + "index=[ " +
                        i + " ]");
                }
                // If the element is not initialized, complain.
                else if (!aProvider.isInitialized()) {
                    throw new java.lang.IllegalStateException(
                        "At least one of the specified providers is not initialied. " +
                        "arrayIndex=[ " + i + " ], " + "providerClass=[ " +
                        aProvider.getClass().getName() + " ]");
                }

                // Otherwise, add the provider to the list.
                aList.add(aProvider);
            }

            synchronized (monitor) {
                // Put the existing global providers before the new ones.
                if (globalProviders != null) {
                    // With a global list of [A, B], appending [C] gives [A, B, C]. As with
                    // prepend, old providers stay alive and duplicates are kept.
                    aList.addAll(0, globalProviders);
                }
                globalProviders = java.util.Collections.unmodifiableList(aList);
            }
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "appendServiceProviders(...)");
        }
    }

    /**
     * Retrieves service providers for which configuration has been processed by
     * invoking either {@link #resetServiceProviders(java.security.AccessControlContext)}
     * or {@link #resetServiceProviders(java.security.AccessControlContext,ServiceProvider[])}.
     *
     * <p>
     * <b>NOTE</b>: This method returns <code>null</code> if no providers have
     * been configured yet.
     * </p>
     *
     * @param acc The access-control context.  This parameter can be
     * <code>null</code>, in which case no access-control context is used.
     *
     * @return a list of service providers.
     *
     * @exception SecurityException If the privileges checked by
     * <var>acc</var> are not sufficient.
     */
    public java.util.List getServiceProviders(final java.security.AccessControlContext acc) {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "getServiceProviders(...)");

        try {
            if (acc != null) {
                // Test for permission if the checks are supported.
                if (System.getSecurityManager() != null) {
                    acc.checkPermission(new ServiceProviderPermission(
                            getServiceName(), GET_PROVIDERS));
                }
            }

            // First check to see if we are using the thread-local providers.
            java.util.List list = (java.util.List) threadProviders.get();

            // Lock in and check to see if we're using the latest global list.
            synchronized (monitor) {
                if (list != globalProviders) {
                    // If we're here, we need to reset the list: reset the thread-local
                    // provider to be the latest and greatest.
                    threadProviders.set(globalProviders);

                    // Return the global (hence, most up-to-date) provider list.
                    list = globalProviders;
                }
            }

            // Returns null until the first update that succeeds. Any list installed by this class
            // is unmodifiable. The comparison and, on a mismatch, the replacement of the thread's
            // cache both run under the lock.
            return list;
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "getServiceProviders(...)");
        }
    }

    /**
     * Destroys every provider in the supplied list, if any.
     */
    private static void destroyProviders(final java.util.List providers) {
        if (providers != null) {
            for (java.util.Iterator itr = providers.iterator(); itr.hasNext();) {
                ((ServiceProvider) itr.next()).destroy();
            }
        }
    }

    /**
     * Rebuilds the transient lock and thread-local cache after deserialization.
     */
    private Object readResolve() throws java.io.ObjectStreamException {
        ServiceProviderList copy = new ServiceProviderList(serviceName,
                providerInterface, propertyBase, propertyFile);

        copy.globalProviders = globalProviders;

        return copy;
    }
}
