package com.norvono.core.category;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.category.spi.CategorizationData;
import com.norvono.core.category.spi.CategorizationProvider;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.text.TextUtilities;
import com.norvono.core.util.ThreadLocalHybrid;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Categorizations are looked up by name through a shared cache. Every instance with a given name
 * shares one body reference, so a provider change applied by rebindCache reaches all of them.
 * Equality, ordering and hashing use only the name.
 */
public final class Categorization implements CoreConstants, Serializable, Comparable
    {
    //************************************************************************
    //* Constants
    //************************************************************************

    public static final String CATEGORIZATION_PROVIDER_PROPERTY_BASE =
        "com.norvono.category.provider";

    public static final String CATEGORIZATION_PROPERTIES_FILE =
        "category.properties";

    public static final String SERVICE_NAME =
        "com.norvono.category";

    //************************************************************************
    //* Instance Data
    //************************************************************************

    // Shared ----------------------------------------------------------------

    private static final Logger LOGGER =
        CoreUtilities.getLogger(Categorization.class);

    /**
     * Holds the registered CategorizationProvider objects. Their order decides which provider
     * answers a name first.
     */
    private static final ServiceProviderList PROVIDER_LIST =
        new ServiceProviderList(SERVICE_NAME, CategorizationProvider.class,
            CATEGORIZATION_PROVIDER_PROPERTY_BASE, CATEGORIZATION_PROPERTIES_FILE);

    /**
     * Guards CATEGORIZATION_CACHE and every change to the provider list, so a lookup never runs
     * against a half-reconfigured list.
     */
    private static final Object MONITOR =
        new Object();

    /**
     * Maps a categorization name to its body reference, not to a Categorization. A rebind can then
     * replace the body in place and existing holders pick it up. Entries are only ever added,
     * never removed.
     */
    private static final Map CATEGORIZATION_CACHE =
        new HashMap();

    // State -----------------------------------------------------------------

    private String name;

    /**
     * Transient, so a deserialized copy has no body; readResolve replaces that copy with the
     * registered instance.
     */
    private transient ThreadLocalHybrid bodyRef;

    /**
     * Transient for the same reason as bodyRef.
     */
    private transient CategoryProvider provider;

    //************************************************************************
    //* Initializer
    //************************************************************************

    static
        {
        // Get the service providers, initializing them if not configured.
        boolean initializationRequested = true;

        // If the first reset throws, initializationRequested stays true. The finally block then
        // still installs the default configuration, and the exception does not leave the
        // initializer.
        try
            {
            initializationRequested =
                PROVIDER_LIST.resetServiceProviders(null);

            }  //  end try()
        catch (RuntimeException e)
            {
            //  initializationRequested stays true, so the defaults are installed below.
            }  //  end catch()
        finally
            {
            if (initializationRequested)
                {
                CategorizationProvider[] providers =
                    getDefaultProviderConfiguration();

                // Do the initialization.
                PROVIDER_LIST.resetServiceProviders(null, providers);

                }  //  end if()

            }  //  end finally()

        }  //  end static{}

    //************************************************************************
    //* Constructors
    //************************************************************************

    Categorization(String name, ThreadLocalHybrid bodyRef, Set categoryKeys)
        throws NullPointerException
        {
        // Building an instance also publishes a fresh body into bodyRef. Constructing one on an
        // existing reference is how rebindCache refreshes a categorization.
        if (    (name == null)
             || (bodyRef == null)
             || (categoryKeys == null))
            {
            throw(
                new NullPointerException(
                    "None of the specified parameters may be null.  "
                  + "name=[ " + name + " ], "
                  + "bodyRef=[ " + bodyRef + " ], "
                  + "categories=[ " + categoryKeys + " ]"
                  )
                );
            }  //  end if()

        this.name = name;
        this.bodyRef = bodyRef;

        // Parse and sort the category keys.
        Set categories =
            new LinkedHashSet();

        Category category = null;
        // Ranks follow the iteration order of categoryKeys in steps of 10: keys a, b, c get ranks
        // 10, 20, 30. Categories made by parse() for unknown keys get Integer.MAX_VALUE, so they
        // sort after all of these.
        int rank = 10;

        Iterator keysIterator = categoryKeys.iterator();

        while (keysIterator.hasNext())
            {
            category = new Category(this, (String)keysIterator.next(), rank);

            categories.add(category);

            rank += 10;

            }  //  end while()

        // Update the body ref.
        this.bodyRef.set(
            new CategorizationBody(this, categories));

        this.provider =
            new CategoryProvider(this);

        // Done.
        return;
        }

    //************************************************************************
    //* Factory Methods
    //************************************************************************

    /**
     *  Exposes the Categorization registered under the exact specified
     *  name, if any, or, optionally, creates a new one and returns it.
     *
     *  @param name              The name of the requested categorization.
     *
     *  @return The registered Categorization, or <code>null</code> if no
     *          provider supplies data for the name.
     *
     *  @throws NullPointerException
     *    If the specified name is <code>null</code>.
     */
    public static Categorization getCategorization(String name)
        throws NullPointerException
        {
        if (name == null)
            {
            throw(
                new NullPointerException(
                    "The specified categorization name cannot be null."));
            }  //  end if()

        // The check, create and put below all run under MONITOR, so two threads asking for the
        // same new name cannot create two body references.
        synchronized (MONITOR)
            {
            // Try to find a categorization associated with the specific name.
            ThreadLocalHybrid bodyRef =
                (ThreadLocalHybrid)CATEGORIZATION_CACHE.get(name);

            if (bodyRef != null)
                {
                // The instance held by the current body is returned. After a rebind this is the
                // newest instance, not the first one created.
                CategorizationBody body =
                    (CategorizationBody)bodyRef.get();

                return ((body == null) ? null : body.getCategorization());
                }  //  end if()

            // No existing one found.
            // Try to create one of the specified name, if appropriate.
            CategorizationData catData =
                getCategorizationData(name);

            // No provider knows the name and nothing is cached, so a later call queries the
            // providers again.
            if (catData == null)
                {
                return (null);
                }  //  end if()

            // Create a new Categorization.
            bodyRef =
                new ThreadLocalHybrid();

            Categorization categorization =
                new Categorization(name, bodyRef, catData.getCategoryKeys());

            // Cached only after the constructor succeeded, so a failed construction leaves no
            // entry.
            CATEGORIZATION_CACHE.put(name, bodyRef);

            // Done.
            return (categorization);

            }  //  end synchronized()

        }  //  end getCategorization()

    /**
     *  Loads and returns a CategorizationData object for the categorization
     *  with the specified unique name.  Loading is done by querying the
     *  registered CategorizationProviders one at a time for their response
     *  to the request.  This method is always called from within a
     *  synchronized(MONITOR){} block;
     *
     *
     *  @param name              The name of the categorization for which
     *                           data is to be gotten.
     *
     *  @return The CategorizationData.
     */
    private static CategorizationData getCategorizationData(String name)
        {
        List providers =
            PROVIDER_LIST.getServiceProviders(null);

        LOGGER.finer("Got provider list: " + providers.size() + " providers");



        // Load the categorization data corresponding to the name.
        CategorizationData catData = null;

        // The first provider returning non-null data wins and later providers are not asked. An
        // empty provider list yields null.
        for (   Iterator i = providers.iterator();
                i.hasNext() && (catData == null);  )
            {
            CategorizationProvider provider =
                (CategorizationProvider)i.next();



            LOGGER.finer("Provider: " + provider);



            catData =
                provider.getCategorizationData(name);



            LOGGER.finer("Categorization loaded by provider: " + (catData != null));



            }  //  end for()


        LOGGER.fine("Categorization found: " + (catData != null));
        LOGGER.fine("Categorization: " + catData);
 
        // Done.
        return (catData);
        }

    //************************************************************************
    //* Public Methods
    //************************************************************************

    /**
     *  Returns the unique name of this Categorization.
     *
     *  @return The name of the categorization.
     */
    public String getName()
        {
        return (name);
        }

    /**
     *  Returns the category, if any, corresponding to the specified key,
     *  otherwise creates a new category not having any rank (or, more
     *  precisely, having <code>Integer.MAX_VALUE</code> as its rank).
     *
     *  @param key              The key of the category to get.
     *
     *  @return The category object.
     *
     *  @throws IllegalStateException
     *    If the object has become invalid since it was created or loaded.
     */
    public Category parse(String key)
        throws IllegalStateException
        {
        // Try to find an existing category corresponding to the key.
        Category category =
            lookup(key);

        // A known key returns the shared instance with its assigned rank. An unknown key yields a
        // new Category that is not added to the body, so lookup() and contains() still do not find
        // it.
        if (category != null)
            {
            return (category);
            }  //  end if()

        // Not found, so create one without a rank.
        category =
            new Category(this, key, Integer.MAX_VALUE);

        // Done.
        return (category);
        }

    /**
     *  Exposes the category corresponding to the specified key,
     *  <code>null</code> if there is no such category in this categorization.
     *
     *  @param key              The key of the category to get.
     *
     *  @return The category object, or <code>null</code> if not found.
     *
     *  @throws IllegalStateException
     *    If the object has become invalid since it was created or loaded.
     */
    public Category lookup(String key)
        throws IllegalStateException
        {
        // Lookup the category by its key in the category map.
        Category category =
            (Category)getBody(true).getCategoryMap().get(key);

        // Done.
        return (category);
        }

    /**
     *  Exposes the category corresponding to the specified key,
     *  throws an exception if it does not exist.
     *
     *  @param key              The key of the category to get.
     *
     *  @return The category object.
     *
     *  @throws IllegalArgumentException
     *    If the specified key is not recognized by this Categorization.
     *
     *  @throws IllegalStateException
     *    If the object has become invalid since it was created or loaded.
     */
    public Category find(String key)
        throws IllegalArgumentException, IllegalStateException
        {
        // Lookup the category by its key in the category map.
        Category category =
            lookup(key);

        // Check if found.
        if (category == null)
            {
            throw(
                new IllegalArgumentException(
                    "The specified category key is not recognized by this "
                  + "Categorization.  "
                  + "key=[ " + key + " ], "
                  + "this=[ " + this + " ]"
                  ));
            }  //  end if()

        // Done.
        return (category);
        }

    /**
     *  Returns the Set of categories belonging to this categorization that
     *  are allowed; this is an immutable sorted set.
     *
     *  @return The categories of this categorization.
     *
     *  @throws IllegalStateException
     *    If the object has become invalid since it was created or loaded.
     */
    public Set getCategorySet()
        throws IllegalStateException
        {
        Set categories =
            getBody(true).getCategorySet();

        return (categories);
        }

    /**
     *  Returns the List of categories belonging to this categorization that
     *  are allowed, in order of their rank within the categorization; this
     *  is an immutable List.
     *
     *  @return The categories of this categorization.
     *
     *  @throws IllegalStateException
     *    If the object has become invalid since it was created or loaded.
     */
    public List getCategoryList()
        throws IllegalStateException
        {
        List categories =
            getBody(true).getCategoryList();

        return (categories);
        }

    /**
     *  Returns whether or not this Categorization contains the specified
     *  category.
     *
     *  @param category         The category to test.
     *
     *  @throws NullPointerException
     *    If the specified category is <code>null</code>.
     *
     *  @throws IllegalArgumentException
     *    If the category does not belong to this Categorization.
     *
     *  @throws IllegalStateException
     *    If the object has become invalid since it was created or loaded.
     */
    public boolean contains(Category category)
        throws NullPointerException, IllegalArgumentException, IllegalStateException
        {
        // Validity is checked before the argument, so an invalid categorization reports
        // IllegalStateException even when the category is null.
        assertValid();

        // Check arguments.
        if (category == null)
            {
            throw(
                new NullPointerException(
                    "The specified category cannot be null."));
            }  //  end if()

        // A category of another categorization is rejected rather than reported as absent.
        // Membership is decided by key, so a category built by parse() for an unlisted key tests
        // false.
        if (!equals(category.getCategorization()))
            {
            throw(
                new IllegalArgumentException(
                    "The specified Category is not of this Categorization.  "
                  + "category=[ " + category + " ], "
                  + "this=[ " + this + " ]"));
            }  //  end if()

        // Return whether or not the categorization lists this category.
        return (lookup(category.getKey()) != null);
        }

    /**
     *  Returns the providing manager that exposes and manages categories
     *  within this categorization.
     *
     *  @return The category provider.
     *
     *  @throws IllegalStateException
     *    If the object has become invalid since it was created or loaded.
     */
    public CategoryProvider getProvider()
        {
        assertValid();

        return (this.provider);
        }

    /**
     *  Returns whether or not this Categorization is currently valid.
     *
     *  @return Whether or not this categorization is valid.
     */
    public boolean isValid()
        {
        // getBody(false) returns null instead of throwing, and that null is the validity test.
        return (getBody(false) != null);
        }

    /**
     *  Returns whether or not this object is equal to the specified one;
     *  equality is judged by identity of categorization names.
     *
     *  @param object           The object to compare.
     *
     *  @return Whether or not this object is equal to the other.
     */
    @Override
    public boolean equals(Object object)
        {
        if (object == null)
            {
            return (false);
            }  //  end if()

        if (this == object)
            {
            return (true);
            }  //  end if()

        if (getClass() != object.getClass())
            {
            return (false);
            }  //  end if()

        Categorization categorization =
            (Categorization)object;

        // Only names are compared, so an instance rebuilt by rebindCache or resolved on
        // deserialization equals the earlier one.
        return (this.getName().equals(categorization.getName()));
        }

    /**
     *  Compares this object to the specified one; throws an exception if
     *  the other is not a Categorization.  Only the categorization names
     *  need to match for two categorizations to be considered equal.
     *
     *  @param object           The object to compare.
     *
     *  @return The equality indication.
     *
     *  @throws NullPointerException
     *    If the specified object is <code>null</code>.
     *
     *  @throws ClassCastException
     *    If the specified object is not a Categorization.
     */
    @Override
    public int compareTo(Object object)
        throws NullPointerException, ClassCastException
        {
        // A null argument fails on getName() with NullPointerException, and a non-Categorization
        // fails the cast with ClassCastException. The order is by name alone, matching equals.
        if (this == object)
            {
            return (0);
            }  //  end if()

        // Perform the actual comparison.
        Categorization categorization =
            (Categorization)object;

        int result =
            this.getName().compareTo(categorization.getName());

        return (result);
        }

    /**
     *  Returns the hash code value of this object, based on its name.
     *
     *  @return The hash code for this object.
     */
    @Override
    public int hashCode()
        {
        return (this.getName().hashCode());
        }

    /**
     *  Returns the string representation of this object.
     *
     *  @return This object rendered as text.
     */
    @Override
    public String toString()
        {
        // Uses getBody(false) so an invalid instance can still be rendered, as the exception
        // messages in this class do.
        CategorizationBody body =
            getBody(false);

        String value = "class=[ " + getClass().getName() + " ], " +
                       "categorization=[ " + getName() + " ], " +
                       "categories=[ " + ((body == null) ?
                            "NOT AVAILABLE" :
                            body.getCategoryList().toString()) + " ]";

        return (value);
        }

    //************************************************************************
    //* Protected Methods
    //************************************************************************

    void assertValid()
        throws IllegalStateException
        {
        // This fails once bodyRef holds null, which rebindCache sets when no provider still
        // supplies the name.
        if (!isValid())
            {
            throw(
                new IllegalStateException(
                    "This Categorization is no longer valid."));
            }  //  end if()

        return;
        }

    CategorizationBody getBody(boolean checkValid)
        throws IllegalStateException
        {
        CategorizationBody body =
            (CategorizationBody)this.bodyRef.get();

        // With checkValid false, an invalid categorization yields null here instead of an
        // exception.
        if (checkValid && (body == null))
            {
            throw(
                new IllegalStateException(
                    "This Categorization is no longer valid."));
            }  //  end if()

        return (body);
        }

    //************************************************************************
    //* Private Methods
    //************************************************************************

    /**
     *  Resolves a deserialized Categorization object to the corresponding
     *  current Categorization object instance.
     *
     *  @return The resolved object.
     *
     *  @throws InvalidObjectException
     *    If the resolved object is invalid.
     */
    private Object readResolve()
        throws InvalidObjectException
        {
        // Get the Categorization associated with the serialized values.
        // This will throw an IOException if the categorization is invalid.
        String name =
            getName();

        // Returns the registered instance, so the deserialized copy, whose transient body and
        // provider are null, is never used directly.
        Categorization categorization =
            getCategorization(name);

        if (categorization == null)
            {
            throw(
                new InvalidObjectException(
                    "The Categorization by the specified name could not be "
                  + "obtained.  name=[ " + name + " ]"));
            }  //  end if()

        // Done.
        return (categorization);
        }

    //************************************************************************
    //* Static Methods
    //************************************************************************

    /**
     *  Encodes the specified CategoryProvider as a string.  The encoded
     *  representation has the form:
     *
     *  <pre>
     *  <i>categorizationName</i>:[+,-]<i>categoryKey</i>[,<i>categoryKey</i>,...]
     *  </pre>
     *
     *  @param provider         The provider to encode.
     *
     *  @return The String encoding of the provider.
     *
     *  @throws NullPointerException
     *    If the specified provider is <code>null</code>.
     */
    public static String encodeProvider(CategoryProvider provider)
        throws NullPointerException
        {
        if (provider == null)
            {
            throw(
                new NullPointerException(
                    "The specified provider cannot be null."));
            }  //  end if()

        // The getCategorySet() call after this throws IllegalStateException if the categorization
        // is no longer valid, before anything is encoded.
        Categorization categorization =
            provider.getCategorization();

        // Create the appropriate indicator and set of categories.
        categorization.getCategorySet();

        Set includedCategories =
            provider.getIncludedCategories();

        Set excludedCategories =
            provider.getExcludedCategories();

        char indicator = 'X';

        Set categories = null;

        // A non-null included set wins even when empty, giving "name:+". An excluded set is used
        // only if it is non-empty. Otherwise the result is just "name:", which parseProvider reads
        // back as the full provider.
        if (includedCategories != null)
            {
            indicator = '+';

            categories = includedCategories;
            }  //  end if()
        else if (   (excludedCategories != null)
                 && (excludedCategories.size() != 0))
            {
            indicator = '-';

            categories = excludedCategories;
            }  //  end if()
        else
            {
            return (categorization.getName() + ":");
            }  //  end else()

        // Create a generously-sized string buffer to hold the category keys.
        int size =
            (categories != null) ?
                categories.size() :
                ((excludedCategories != null) ?
                    excludedCategories.size() :
                    0);

        // This is only the initial capacity: 100 plus 50 per key, so 3 keys reserve 250
        // characters. The buffer grows if the keys are longer.
        StringBuffer value =
            new StringBuffer(100 + (size * 50));

        value.append(categorization.getName());

        value.append(":");

        value.append(indicator);

        // Append each category key to the buffer.
        String separator = "";

        // Keys are escaped and comma-separated in the iteration order of the provider's set. For
        // example, categorization "color" including red and blue encodes as "color:+red,blue".
        for (   Iterator i = categories.iterator();
                i.hasNext();           )
            {
            String key =
                ((Category)i.next()).getKey();

            value.append(separator);

            value.append(
                TextUtilities.escape(key));

            separator = ",";

            }  //  end for()

        // Done.
        return (value.toString());
        }

    /**
     *  Parses the given string into the CategoryProvider of the named
     *  categorization, optionally restricted to the listed categories.
     *
     *  @param text             The text to parse.
     *
     *  @return The parsed provider.
     *
     *  @throws NullPointerException
     *    If the specified text is <code>null</code>.
     */
    public static CategoryProvider parseProvider(String text)
        throws NullPointerException
        {
        if (text == null)
            {
            throw(
                new NullPointerException(
                    "The specified text cannot be null."));
            }  //  end if()

        // Split off the categorization name at the colon, if any.
        int indexOfColon =
            text.indexOf(':');

        String categorizationName =
            text;

        // A colon at index 0 is not taken as a separator, so the whole text, colon included, is
        // looked up as the name.
        if (indexOfColon > 0)
            {
            categorizationName =
                text.substring(0, indexOfColon);
            }  //  end if()

        // Unlike getCategorization, an unknown name here is an error rather than a null result.
        Categorization categorization =
            getCategorization(categorizationName);

        if (categorization == null)
            {
            throw(
                new IllegalArgumentException(
                    "Unrecognized categorization name.  "
                  + "categorizationName=[ " + categorizationName + " ]"));
            }  //  end if()

        // Text without a colon, or ending in the colon, returns this full provider unchanged;
        // "color" and "color:" behave alike.
        CategoryProvider provider =
            categorization.getProvider();

        // After the provider itself, only the following are possible:
        // -> : -
        // -> : -categoryKey
        // -> : -categoryKey,categoryKey,...
        // -> : +
        // -> : +categoryKey
        // -> : +categoryKey,categoryKey,...
        if (    (indexOfColon >= 0)
             && (indexOfColon != (text.length() - 1)) )
            {
            // Check the mode.
            char mode =
                text.charAt(indexOfColon + 1);

            // Only + and - are accepted right after the colon.
            if (   (mode != '+')
                && (mode != '-')  )
                {
                throw(
                    new IllegalArgumentException(
                        "A plus or minus must follow the colon character.  "
                      + "text=[ " + text + " ]"));
                }  //  end if()

            Set categories =
                Collections.EMPTY_SET;

            // Get the text of the category keys if present.
            String categoryText =
                null;

            // Keys exist only if at least one character follows the mode. "color:+" therefore
            // gives an empty set and an inclusive sub-provider of nothing.
            if (indexOfColon < (text.length() - 2))
                {
                categoryText =
                    text.substring(indexOfColon + 2);
                }  //  end if()

            // Parse out the categories if any were specified.
            if (categoryText != null)
                {
                // A TreeSet orders the categories by Category.compareTo: categorization name, then
                // rank, then key.
                categories =
                    new TreeSet();

                String[] tokens =
                    TextUtilities.parseTokens(categoryText);

                Category category;

                for (int i = 0; i < tokens.length; i++)
                    {
                    category =
                        provider.lookup(tokens[i]);

                    // Unknown keys are dropped silently rather than rejected.
                    if (category != null)
                        {
                        categories.add(category);
                        }  //  end if()

                    }  //  end for()

                }  //  end if()

            // Create the appropriate subprovider.
            switch (mode)
                {
                case '+':
                    provider =
                        provider.inclusiveSubProvider(categories);

                    break;

                case '-':
                    provider =
                        provider.exclusiveSubProvider(categories);

                    break;

                // Not reached, since the mode was already checked above.
                default:
                    throw(
                        new IllegalArgumentException(
                            "A plus or minus must follow the colon character.  "
                          + "text=[ " + text + " ]"));

                }  //  end switch

            }  //  end if()

        // Done.
        return (provider);
        }

    /**
     *  Returns a List of all of the categorization providers that are
     *  currently registered with the runtime.
     *
     *  @return The List of providers.
     *
     *  @throws SecurityException
     *    If the caller is not allowed to access the providers.
     */
    public static List getCategorizationProviders()
        {
        AccessControlContext accessControlContext =
            getAccessControlContext();

        List providerList =
            PROVIDER_LIST.getServiceProviders(accessControlContext);

        return (providerList);
        }

    /**
     *  Resets the registered categorization providers to their default
     *  configuration.
     *
     *  @throws ProviderConfigurationException
     *    If the specified providers could not be configured correctly.
     *
     *  @throws SecurityException
     *    If the caller is not allowed to configure the providers.
     */
    public static void resetCategorizationProviders()
        throws ProviderConfigurationException, SecurityException
        {
        // Holding MONITOR across the reset and the rebind stops getCategorization from caching a
        // name against a half-changed provider list. rebindCache re-enters the same monitor.
        synchronized (MONITOR)
            {
            AccessControlContext accessControlContext =
                getAccessControlContext();

            // Same two steps as the static initializer: reset first, then install the defaults
            // only if the list asks for them.
            boolean initializationRequested =
                PROVIDER_LIST.resetServiceProviders(accessControlContext);

            if (initializationRequested)
                {
                CategorizationProvider[] providers =
                    getDefaultProviderConfiguration();

                // Do the initialization.
                PROVIDER_LIST.resetServiceProviders(accessControlContext,
                    providers);

                }  //  end if()

            // Rebind the categories for all Categorizations.
            rebindCache();

            }  //  end synchronized(){}

        // Done.
        return;
        }

    /**
     *  Resets the registered categorization providers to the set given
     *  by the invoker.
     *
     *  @param providers        The array of new providers.
     *
     *  @throws NullPointerException
     *    If the array of providers is <code>null</code>.
     *
     *  @throws IllegalArgumentException
     *    If the array of providers contains no non-<code>null</code> elements.
     *
     *  @throws IllegalStateException
     *    If a Category has only one serialization for the application and it
     *    is not set by one of the currently installed providers.
     *
     *  @throws SecurityException
     *    If the caller is not allowed to configure the providers.
     */
    public static void resetCategorizationProviders(CategorizationProvider[] providers)
        throws NullPointerException, IllegalArgumentException, IllegalStateException,
               SecurityException
        {
        synchronized (MONITOR)
            {
            AccessControlContext accessControlContext =
                getAccessControlContext();

            // Do the initialization.
            PROVIDER_LIST.resetServiceProviders(accessControlContext, providers);

            // Rebind the categories for all Categorizations.
            rebindCache();

            }  //  end synchronized(){}

        // Done.
        return;
        }

    /**
     *  Prepends a new set of categorization providers to the beginning of
     *  the providers list.  If an invalid set of providers is specified,
     *  the current list is left unchanged.
     *
     *  @param providers        The array of new providers.
     *
     *  @throws NullPointerException
     *    If the array of providers is <code>null</code>.
     *
     *  @throws IllegalArgumentException
     *    If the array of providers contains no non-<code>null</code> elements.
     *
     *  @throws IllegalStateException
     *    If a Category has only one serialization for the application and it
     *    is not set by one of the currently installed providers.
     *
     *  @throws SecurityException
     *    If the caller is not allowed to configure the providers.
     */
    public static void prependCategorizationProviders(CategorizationProvider[] providers)
        throws NullPointerException, IllegalArgumentException, IllegalStateException,
               SecurityException
        {
        // Prepended providers are asked first, so they take precedence over existing ones for the
        // same name.
        synchronized (MONITOR)
            {
            AccessControlContext accessControlContext =
                getAccessControlContext();

            // Do the initialization.
            PROVIDER_LIST.prependServiceProviders(accessControlContext, providers);

            // Rebind the categories for all Categorizations.
            rebindCache();

            }  //  end synchronized(){}

        // Done.
        return;
        }

    /**
     *  Appends a new set of categorization providers to the end of
     *  the providers list.  If an invalid set of providers is specified,
     *  the current list is left unchanged.
     *
     *  @param providers        The array of new providers.
     *
     *  @throws NullPointerException
     *    If the array of providers is <code>null</code>.
     *
     *  @throws IllegalArgumentException
     *    If the array of providers contains no non-<code>null</code> elements.
     *
     *  @throws IllegalStateException
     *    If a Category has only one serialization for the application and it
     *    is not set by one of the currently installed providers.
     *
     *  @throws SecurityException
     *    If the caller is not allowed to configure the providers.
     */
    public static void appendCategorizationProviders(CategorizationProvider[] providers)
        throws NullPointerException, IllegalArgumentException, IllegalStateException,
               SecurityException
        {
        // Appended providers answer only names for which every earlier provider returns null.
        synchronized (MONITOR)
            {
            AccessControlContext accessControlContext =
                getAccessControlContext();

            // Do the initialization.
            PROVIDER_LIST.appendServiceProviders(accessControlContext, providers);

            // Rebind the categories for all Categorizations.
            rebindCache();

            }  //  end synchronized(){}

        // Done.
        return;
        }


    private static AccessControlContext getAccessControlContext()
        {
        // Without a security manager no context is captured, and null is passed to the provider
        // list.
        if (System.getSecurityManager() == null)
            {
            return (null);
            }  //  end if()

        return (AccessController.getContext());
        }

    private static CategorizationProvider[] getDefaultProviderConfiguration()
        {
        // The default configuration registers no providers.
        CategorizationProvider[] providers =
            new CategorizationProvider[]
                {
                };

        return (providers);
        }

    private static void rebindCache()
        {
        // Re-entrant: every caller already holds MONITOR.
        synchronized (MONITOR)
            {
            Map.Entry mapping;

            String name;

            ThreadLocalHybrid bodyRef;

            CategorizationData catData;

            // Only the referenced bodies change and no entries are added or removed, so iterating
            // the entry set during the rebind is undisturbed.
            for (   Iterator i = CATEGORIZATION_CACHE.entrySet().iterator();
                    i.hasNext();  )
                {
                mapping =
                    (Map.Entry)i.next();

                name =
                    (String)mapping.getKey();

                bodyRef =
                    (ThreadLocalHybrid)mapping.getValue();

                // Each cached name is re-queried against the current providers. A non-null answer
                // is rebuilt by constructing a new Categorization on the same reference, which
                // stores the fresh body in it.
                catData =
                    getCategorizationData(name);

                if (catData == null)
                    {
                    // Invalidates every instance sharing this reference, while the cache entry
                    // itself stays.
                    bodyRef.set(null);

                    continue;
                    }  //  end if()

                // Create a new Categorization with the reference.
                new Categorization(name, bodyRef, catData.getCategoryKeys());

                }  //  end for()

            }  //  end synchronized(){}

        // Done.
        return;
        }

    //************************************************************************
    //* Test Method
    //************************************************************************

    public static void main(String[] args)
        {
        try
            {
            // Each argument is parsed and then encoded again, showing the round trip.
            for (int i = 0; i < args.length; i++)
                {
                CategoryProvider provider =
                    Categorization.parseProvider(args[i]);

                System.out.println("\n\n");

                System.out.println("--------------------------------------");

                System.out.println(Categorization.encodeProvider(provider));

                System.out.println(provider);


                }  //  end for()

            }  //  end try()
        catch (Exception exception)
            {
            exception.printStackTrace();
            }  //  end catch()

        }  //  end main()

    }  //  end class
