package com.norvono.core.category;

import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.util.ThreadLocalHybrid;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  <p>
 *  A <code>CategoryProvider</code> is used by an application component to
 *  obtain category-related information from the <code>Categorization</code>.
 *  A <code>CategoryProvider</code> object may be geared toward the needs of
 *  the client by specifying included or excluded categories.
 *  </p>
 *
 */
public final class CategoryProvider implements Serializable {

    /*==================
     * Private Fields
     *==================*/

    private Categorization categorization;
    /**
     * Null means no inclusion restriction: every category of the categorization is provided. An
     * empty, non-null set means nothing is provided. As built here, at most one of includeSet and
     * excludeSet is ever non-null.
     */
    private Set includeSet;
    /**
     * Null means nothing is excluded; the constructor stores an empty exclude set as null.
     */
    private Set excludeSet;

    /**
     * There is one instance of this anonymous class per provider, so provBody and previousBody
     * belong to the provider and are not per thread.
     */
    private transient ThreadLocalHybrid bodyRef = new ThreadLocalHybrid() {

        private CategorizationBody provBody = null;
        private CategorizationBody previousBody = null;

        protected synchronized Object initialValue () {

            final CategoryProvider provider = CategoryProvider.this;
            final CategorizationBody mainBody = provider.categorization.getBody(true);

            // The categorization's body is compared by identity, so the restricted body is rebuilt
            // only when a different body object is returned. Otherwise the body built earlier is
            // reused.
            if ( previousBody != mainBody ) {
                provBody = createBody(mainBody, provider.includeSet, provider.excludeSet);
                previousBody = mainBody;
            }

            return provBody;
        }

        public Object get () {
            // Discard the cached value whenever the categorization's body has changed.
            final CategorizationBody mainBody = CategoryProvider.this.categorization.getBody(true);
            synchronized (this) {
                if ( previousBody != mainBody ) reset();
                return super.get();
            }
        }

    };

    private transient ThreadLocalCache excludeCache = new ThreadLocalCache() {

        protected CachedValue obtainValue (final Object arg) {
            final Set includeArg = (Set) arg;
            final CategoryProvider provider = CategoryProvider.this;
            final Set validArg = provider.validateSet(includeArg);
            Set childIncludeSet = null;
            // validArg is a fresh set from validateSet, so the addAll below changes neither the
            // caller's set nor this provider's unmodifiable exclude set.
            Set childExcludeSet = validArg;

            // With an include set, the child is expressed as "include minus argument" and has no
            // exclude set. For example, include {A,B,C} with argument {B} gives include {A,C}.
            // Only one of the two sets is ever non-null, so no exclusions are lost here.
            if ( provider.includeSet != null ) {
                // Copied because this.includeSet is unmodifiable.
                childIncludeSet = new HashSet(provider.includeSet);
                childIncludeSet.removeAll(validArg);
                childExcludeSet = null;
            } else if ( provider.excludeSet != null ) {
                childExcludeSet.addAll(provider.excludeSet);
            }

            final CategoryProvider child =
                    new CategoryProvider(provider.getCategorization(), childIncludeSet, childExcludeSet);
            return new SimpleCachedValue(child);
        }

    };

    /**
     * The child includes (argument ∩ this include) minus this exclude, and has no exclude set. For
     * example, exclude {D} with argument {A,D} gives include {A}. An empty result is kept, and the
     * child then provides no categories.
     */
    private transient ThreadLocalCache includeCache = new ThreadLocalCache() {

        protected CachedValue obtainValue (final Object arg) {
            final Set includeArg = (Set) arg;
            final CategoryProvider provider = CategoryProvider.this;
            final Set validArg = provider.validateSet(includeArg);
            Set childExcludeSet = null;

            // validArg is a private copy, so narrowing it in place is allowed.
            if ( provider.includeSet != null ) validArg.retainAll(provider.includeSet);
            if ( provider.excludeSet != null ) validArg.removeAll(provider.excludeSet);

            final CategoryProvider child =
                    new CategoryProvider(provider.getCategorization(), validArg, childExcludeSet);
            return new SimpleCachedValue(child);
        }

    };

    /*==================
     * Constructors
     *==================*/

    CategoryProvider (final Categorization cat) {
        this(cat, null, null);
    }

    /**
     * The sets are wrapped, not copied; every caller passes a set it built itself.
     */
    private CategoryProvider (final Categorization cat, final Set includeSet, final Set excludeSet) {
        super();
        this.categorization = cat;
        this.includeSet = null;
        this.excludeSet = null;

        if ( includeSet != null ) this.includeSet = Collections.unmodifiableSet(includeSet);
        // An empty exclude set is stored as null, so equals and hashCode treat it the same as no
        // exclusions. An empty include set is kept, because it means nothing is included.
        if ( excludeSet != null && excludeSet.size() > 0 ) this.excludeSet = Collections.unmodifiableSet(excludeSet);
    }

    /*=====================
     * Private Methods
     *=====================*/

    private Object readResolve () {
        return new CategoryProvider(this.categorization, this.includeSet, this.excludeSet);
    }

    private static CategorizationBody createBody (
            final CategorizationBody mainBody, final Set includeSet, final Set excludeSet) {
        CategorizationBody provBody;
        // With no restriction, the categorization's own body is returned unchanged.
        if ( includeSet == null && ( excludeSet == null || excludeSet.size() == 0 ) ) {
            provBody = mainBody;
        } else {
            // Copied because getCategorySet returns the body's internal set, and
            // retainAll/removeAll would otherwise modify it.
            final Set catSet = new HashSet(mainBody.getCategorySet());

            if ( includeSet != null ) catSet.retainAll(includeSet);

            if ( excludeSet != null ) catSet.removeAll(excludeSet);

            final Categorization cat = mainBody.getCategorization();
            provBody = new CategorizationBody(cat, catSet);
        }

        return provBody;
    }

    /**
     * Gets the <code>CategorizationBody</code> of the encapsulated <code>Categorization</code>,
     * restricted to this provider's included and excluded categories.
     */
    CategorizationBody getBody () throws IllegalStateException {
        return (CategorizationBody) this.bodyRef.get();
    }

    Set getIncludedCategories () {
        return this.includeSet;
    }

    Set getExcludedCategories () {
        return this.excludeSet;
    }

    /*==================
     * Public Methods
     *==================*/

    /**
     * <p>
     * Gets the <code>Categorization</code> for which this provider is defined.
     * </p>
     */
    public Categorization getCategorization () {
        return this.categorization;
    }

    /**
     * <p>
     * Gets the <code>Category</code> having the specified key if the key matches
     * the key of some <code>Category</code> in this <code>CategoryProvider</code>.
     * Otherwise, <code>null</code> is returned.
     * </p>
     *
     * @param key The key of some <code>Category</code> in this <code>CategoryProvider</code>.
     *
     */
    public Category lookup (final String key) {
        // The map comes from the restricted body, so keys of excluded or non-included categories
        // give null.
        final Map map = getBody().getCategoryMap();
        return (Category) map.get(key);
    }

    /**
     *  <p>
     *  Gets the <code>Category</code> having the specified key.
     *  Raises <code>IllegalArgumentException</code> if the specified key is not an element of the
     *  set returned by {@link #getCategorySet}.
     *  </p>
     */
    public Category find (final String key) throws IllegalArgumentException {
        final Category cat = lookup(key);
        if ( cat == null ) {
            throw new IllegalArgumentException(
                    "The specified category key is not recognized by this CategoryProvider.  key=[ "
                    + key + " ], " + "this=[ " + this + " ]");
        }
        return cat;
    }

    /**
     * <p>
     * Gets a <code>Set</code> containing all of the categories for this provider.
     * </p>
     * <p>
     * Note: the returned set is the actual set that is maintained internally, not
     * a copy of the set.  To prevent any unexpected side effects, clients should
     * <I>not</I> modify the returned set; if the set must be modified, clients
     * should make a defensive copy and modify the copy.
     * </p>
     *
     */
    public Set getCategorySet () {
        return getBody().getCategorySet();
    }

    /**
     * <p>
     * Gets a <code>List</code> containing all of the categories for this provider.
     * </p>
     */
    public List getCategoryList () {
        return getBody().getCategoryList();
    }

    /**
     * <p>
     * Creates a new <code>CategoryProvider</code> that returns all of the categories in the encapsulated
     * <code>Categorization</code> except for the specified <code>Category</code>.
     * </p>
     * <p>
     * This is a convenience method for {@link #exclusiveSubProvider(Set)}.
     * </p>
     *
     */
    public CategoryProvider exclusiveSubProvider (final Category cat) throws NullPointerException {
        return exclusiveSubProvider(Collections.singleton(cat));
    }

    /**
     * <p>
     * Creates a new <code>CategoryProvider</code> that returns all of the categories in the encapsulated
     * <code>Categorization</code> except for the <code>Category</code>
     * instances that are elements of the specified <code>Set</code>.
     * An empty set returns this provider.
     * </p>
     * <p>
     * If the specified <code>Set</code> contains null elements, elements that are not
     * <code>Category</code> objects, or categories of another <code>Categorization</code>,
     * a <code>NullPointerException</code>, <code>ClassCastException</code>,
     * or <code>IllegalArgumentException</code> is raised when the sub-provider is created.
     * </p>
     *
     */
    public CategoryProvider exclusiveSubProvider (final Set categorySet)
            throws NullPointerException {
        CategoryProvider result;
        // An empty set returns this provider without validating anything. A null set throws
        // NullPointerException here.
        if ( categorySet.size() == 0 ) {
            result = this;
        } else {
            // The child is obtained from excludeCache with the argument set as the key, so
            // validation and construction run in obtainValue.
            result = (CategoryProvider) this.excludeCache.get(categorySet).getValue();
        }
        return result;
    }

    /**
     * <p>
     * Creates a new <code>CategoryProvider</code> that returns only the categories in the encapsulated
     * <code>Categorization</code> that are elements of the specified <code>Set</code>.
     * </p>
     * <p>
     * The specified set must contain only non-null <code>Category</code> objects
     * of this provider's <code>Categorization</code>; otherwise an exception is raised
     * when the sub-provider is created.
     * </p>
     *
     */
    public CategoryProvider inclusiveSubProvider (final Set categorySet)
            throws NullPointerException {
        // There is no shortcut for an empty set here: it yields a provider with no categories.
        return (CategoryProvider) this.includeCache.get(categorySet).getValue();
    }

    /**
     * Returns a new HashSet holding the validated elements. Callers modify it freely, so it must
     * not be the argument itself. Validation stops at the first bad element.
     */
    private Set validateSet (final Set argSet)
            throws NullPointerException, ClassCastException, IllegalArgumentException {

        if ( argSet == null ) {
            throw new NullPointerException("The specified set cannot be null.");
        }

        final Set result = new HashSet();
        final Iterator iter = argSet.iterator();

        while (iter.hasNext()) {
            final Object element = iter.next();

            if ( element == null ) {
                throw new NullPointerException(
                        "At least one of the elements in the specified Set is null.  set=[ "
                        + argSet + " ]");
            } else if ( ! ( element instanceof Category ) ) {
                throw new ClassCastException(
                        "At least one of the elements in the specified Set is not an inastance of "
                        + "Category.  element=[ " + element + " ], " + "set=[ " + argSet + " ]");
            } else {
                final Categorization argCat = ((Category) element).getCategorization();
                if ( ! argCat.equals(this.getCategorization()) ) {
                    throw new IllegalArgumentException(
                            "At least one of the elements in the specifeid Set is the wrong kind of "
                            + "Category.  " + "categorization=[ " + argCat
                            + " ], " + "expectedCategorization=[ " + this.getCategorization()
                            + " ], " + "category=[ " + element + " ], " + "set=[ " + argSet + " ]");
                }
                result.add(element);
            }
        }

        return result;
    }

    /*==================
     * Object Methods
     *==================*/

    public boolean equals (final Object obj) {
        if ( obj == null ) return false;
        if ( this == obj ) return true;
        if ( this.getClass() != obj.getClass() ) return false;

        final CategoryProvider objPeer = (CategoryProvider) obj;

        Categorization categorization0 = this.getCategorization();
        Categorization categorization1 = objPeer.getCategorization();
        if ( categorization0 == null ? categorization1 != null : ! categorization0.equals(categorization1) )
            return false;

        Set includeSet0 = this.includeSet;
        Set includeSet1 = objPeer.includeSet;
        if ( includeSet0 == null ? includeSet1 != null : ! includeSet0.equals(includeSet1) ) return false;

        Set excludeSet0 = this.excludeSet;
        Set excludeSet1 = objPeer.excludeSet;
        if ( excludeSet0 == null ? excludeSet1 != null : ! excludeSet0.equals(excludeSet1) ) return false;

        return true;
    }


    public int hashCode () {
        // Uses the same three fields as equals, so equal providers have equal hash codes.
        int result = 0;
        Categorization categorization = this.getCategorization();
        result ^= categorization == null ? 0 : categorization.hashCode();
        Set includeSet = this.includeSet;
        result ^= includeSet == null ? 0 : includeSet.hashCode();
        Set excludeSet = this.excludeSet;
        result ^= excludeSet == null ? 0 : excludeSet.hashCode();
        return result;
    }

    public String toString () {
        String catString;
        // find puts this string into its exception message, so failures while reading the
        // categories are caught here rather than propagated.
        try {
            catString = getCategoryList().toString();
        } catch (Exception ex) {
            catString = "NOT AVAILABLE";
        }

        return "class=[ " + this.getClass().getName() + " ], "
                + "categorization=[ " + getCategorization() + " ], "
                + "includes=[ " +  this.getIncludedCategories() + " ], "
                + "excludes=[ " + this.getExcludedCategories() + " ]. "
                + "categories=[ " + catString + " ]";
    }

    /*===================
     * Static Methods
     *===================*/

    public static CategoryProvider parse (final String expression) throws NullPointerException {
        return Categorization.parseProvider(expression);
    }

}
