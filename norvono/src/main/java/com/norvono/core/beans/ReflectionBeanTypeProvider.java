package com.norvono.core.beans;

import com.norvono.core.CoreUtilities;
import com.norvono.core.beans.spi.AbstractDynamicBeanTypeProvider;
import com.norvono.core.beans.spi.DynamicBeanTypeProvider;
import com.norvono.core.beans.spi.DynamicBeanTypeProviderSupport;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class is a service provider (aka plugin) that creates
 *	object types based on a reflection-based descriptor.
 * @see DynamicBeanTypeProvider
 */
public class ReflectionBeanTypeProvider
	extends AbstractDynamicBeanTypeProvider
	implements DynamicBeanTypeProvider
{

    /**
     * The key base used in the initialization properties used
     *	to specify supplemental classes.
     */
    public static final String SUPPLEMENTAL_CLASS_KEY_BASE = "supplemental";

    /**
     * The class logger.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(ReflectionBeanTypeProvider.class);

    /**
     * The set of supplemental classes.
     * The actual set of classes used is equal to this
     *	set combined with the <em>target</em> class.
     */
    private Set classSet = new HashSet();

    /**
     * The internal support instance.
     */
    private DynamicBeanTypeProviderSupport support = new DynamicBeanTypeProviderSupport();

    /**
     * This method adds a supplemental class to use in conjunction
     *	with the target class.
     * @param supplementalClass The supplemental class
     *	to add.
     *	@throws IllegalStateException The state of this
     *	instance does not allow this operation to be performed.
     */
    protected void addSupplementalClass(Class supplementalClass)
		throws IllegalStateException
    {

	// Supplemental classes can be added only before the provider is marked initialized. initialize
	// calls doInitialize before markInitialized, so additions made there are allowed.
	this.assertNotInitialized();
	this.classSet.add(supplementalClass);

    } // End addSupplementalClass(java.lang.Class)

    /**
     * This method parses the specified initialization
     *	parameter into properties and initializes this
     *	provider with them.
     *	@param initParameter The per-service initialization parameter.
     *	@throws ProviderInitializationException The initialization
     *	parameter could not be parsed or applied.
     */
    @Override
    protected void doInitialize(String initParameter)
		throws ProviderInitializationException
    {

	// A null parameter is not parsed and initializes defaults through the Properties overload.
	if (initParameter == null)
	{
	    this.doInitialize((Properties)null);
	}
	else // if (initParameter != null)
	{
	    // Any failure, whether in parsing or in applying the properties, is wrapped in a new
	    // ProviderInitializationException with the raw parameter in the message. This includes one
	    // thrown by the Properties overload.
	    try
	    {
		Properties initProperties;

		/* Parse String-based configurations to
		 * properties, using strict rules.
		 */
		initProperties =
		    AbstractServiceProvider.parseConfiguration(initParameter, true);	

		this.doInitialize(initProperties);
	    }
	    catch (Exception fault)
	    {
		throw new ProviderInitializationException
		    (
			"Failed to initialize." +
			"  initParameter=[ " + initParameter + " ]", fault
		    );
	    }

	} // End if-else (initParameter == null)

    } // End protected doInitialize(String)

    /**
     * This method initializes this type provider using
     *	the specified initialization parameters.
     * This method understands the following:
     * <ul>
     *	    <li>
     * name support parameters
     *	    </li>
     *
     *	    <li>
     * parameters of the internal support instance
     *	    </li>
     *
     *	    <li>
     * supplemental class(es)
     *	    </li>
     * </ul>
     *
     *	@param properties The initialization properties to
     * use.
     *
     *	@throws IllegalStateException The state of this
     *	instance does not allow this operation to be performed.
     *	@throws ProviderInitializationException An exception occurred
     *	during initialization,
     */
    public void initialize(Properties properties)
			throws IllegalStateException, ProviderInitializationException
    {

	synchronized (this.monitor)
	{
	    this.assertNotInitialized();
	    this.doInitialize(properties);
	    this.markInitialized();

	} // End synchronized

    } // End initialize(java.util.Properties)

    /**
     * This method is called internally to perform the actual
     *	initialization of this service.
     *	@param properties The initialization properties to
     * use.
     *	@throws ProviderInitializationException An exception occurred
     *	during initialization,
     */
    protected void doInitialize(Properties properties) throws ProviderInitializationException
    {

	// With no properties, name support and the support instance receive null and no supplemental
	// classes are added.
	if (properties == null)
	{
	    this.initializeNameSupport(properties);
	    this.support.initialize(properties);
	    LOGGER.fine("Initialized with default setting.");
	}
	else // if (properties != null)
	{
	    int index;

	    try
	    {
		this.initializeNameSupport(properties);
		this.support.initialize(properties);
	
		/* Look for supplemental class keys:
		 * key: supplemental.<index>
		 */
		index = 1; // Indexing is 1-based.
		// Keys are read as supplemental.1, supplemental.2 and so on, and scanning stops at the
		// first missing index. Given only supplemental.1 and supplemental.3, supplemental.3 is
		// never read.
		while (true)
		{
		    String classKey;	
		    String className;
	
		    classKey = SUPPLEMENTAL_CLASS_KEY_BASE + '.' + index;
		    className = properties.getProperty(classKey);
		    if (className != null)
		    {
			// The one-argument Class.forName resolves through the loader of this provider class
			// and initializes the class. doLoadType instead tries the context class loader first.
			this.addSupplementalClass(Class.forName(className));
		    }
		    else
		    {
			break;
		    }
	
		    index ++;
	
		} // End while (true)
	    }
	    catch (ProviderInitializationException fault)
	    {
		// This exception is rethrown as is so that failures from name support or the support
		// instance are not wrapped twice.
		throw fault;
	    }
	    catch (Exception fault)
	    {
		throw new ProviderInitializationException
		    ("Failed to initialize.", fault);
	    }

	} // End if-else (properties == null)

    } // End doInitialize(java.util.Properties)

    /** 
     * This method is called internally to perform the actual
     *	type loading process.
     * It resolves the class name for the type and defines the type
     *	using the (cached) reflection-based descriptor for that class.
     *	@param typeDefiner The definition used to define the type.
     *	@param context The context for the type using the
     * name-based scheme supported by this implementation.
     *	@return	a boolean flag indicating whether the type was loaded.
     *	@throws ProviderImplementationException	an error occurred during type loading,
     *	specifically resolving the type name.
     */
    @Override
    protected boolean doLoadType(DynamicBeanType.Definer symbolicTypeDef, ProcessedName context)
		throws ProviderImplementationException
    {

	String typeName;
	String className;
	ClassLoader classLoader;

	typeName = symbolicTypeDef.getTypeName();
	className = this.getDefaultSubstitute(context);

	// This uses the same lookup order as ReflectionBeanDescriptor: the context loader when set,
	// otherwise the loader of this class.
	classLoader = Thread.currentThread().getContextClassLoader();
	// Only a missing target class yields false. Failures while building the descriptor, such as
	// inconsistent accessor types or unloadable method types, propagate as runtime exceptions. The
	// explicit type map from support is copied by the two-argument getDescriptor, so later changes
	// there do not reach the descriptor.
	try
	{
	    Class targetClass;

	    if (classLoader != null)
	    {
		targetClass = Class.forName(className, true, classLoader);
	    }
	    else
	    {
		targetClass = Class.forName(className);
	    }

	    /* Add the descriptor to the type instance.
	     */
	    symbolicTypeDef.defineType
		(
		    ReflectionBeanDescriptor.getDescriptor
			(
			    this.getClassArray(targetClass),
			    this.support.getExplicitTypeMap(typeName)
			),
		    null,
		    this.support.getInitialValueMap(typeName)
		);

	    return true;

	}
	catch (ClassNotFoundException fault)
	{
	    // The class could not be found, so no type is loaded.
	    return false;

	} // End try-catch

    } // End doLoadType(DynamicBeanType.Definer, com.norvono.core.spi.ProcessedName)

    /**
     * This method returns an array of supporting
     *	classes.
     * The array contains the specified class along
     *	with all supplemental classes.
     *	@param targetClass The target class.
     * @return An array of supporting classes defined for
     *	this provider.
     * The last element in the array contains the specified
     *	target class.
     */
    protected Class[] getClassArray(Class targetClass)
    {

	Class[] classes;

	// The array is sized one larger than the supplemental set. toArray fills slots 0 to n-1, sets
	// slot n to null because the array has room to spare, and returns the same array, so the
	// target goes in that last slot. With two supplemental classes the length is 3 and the target
	// sits at index 2.
	classes = new Class[this.classSet.size() + 1];
	classes = (Class[])(this.classSet.toArray(classes));
	// Supplemental order follows HashSet iteration and does not matter, since getDescriptor turns
	// the array into a set. A target that is also a supplemental class appears twice there and
	// collapses to one.
	classes[classes.length - 1] = targetClass;

	return classes;

    } // End getClassArray(java.lang.Class)

}
