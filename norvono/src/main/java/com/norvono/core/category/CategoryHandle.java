package com.norvono.core.category;

import com.norvono.core.handle.AbstractHandle;
import com.norvono.core.handle.Handle;

import java.io.Serializable;

/**
 *  The CategoryHandle class contains a category value from a category
 *  provider.  Extending the AbstractHandle class, it provides tracking
 *  of the last modification time and the modified status.
 *
 *  <p>Instances of this class are serializable, provided that the
 *  value objects managed by it are as well.
 */
public class CategoryHandle extends AbstractHandle implements Handle, Cloneable, Serializable
    {
    //************************************************************************
    //* Instance Data
    //************************************************************************

    // State -----------------------------------------------------------------

    private Category value;

    /**
     * Defines which categories this handle accepts. It may be a sub-provider narrower than the
     * full categorization.
     */
    private CategoryProvider provider;

    //************************************************************************
    //* Constructors
    //************************************************************************

    /**
     *  Constructs a new nullable CategoryHandle with an unspecified
     *  initial value bound to the specified Categorization's provider.
     *
     *  @param categorization   The Categorization in which this handle is
     *                          contained.
     *
     *  @throws NullPointerException
     *    If the specified Categorization is <code>null</code>.
     */
    public CategoryHandle(Categorization categorization)
        throws NullPointerException
        {
        // The categorization is dereferenced before delegating, so a null one throws
        // NullPointerException here.
        this(null, true, categorization.getProvider());

        }  //  end constructor()

    /**
     *  Constructs a new nullable CategoryHandle with an unspecified
     *  initial value bound to the specified CategoryProvider.
     *
     *  @param provider         The CategoryProvider bound to this handle.
     *
     *  @throws NullPointerException
     *    If the specified provider is <code>null</code>.
     */
    public CategoryHandle(CategoryProvider provider)
        throws NullPointerException
        {
        this(null, true, provider);

        }  //  end constructor()

    /**
     *  Constructs a new nullable CategoryHandle with the
     *  specified initial Category value.
     *
     *  @param value            The initial value of this handle.
     *
     *  @throws NullPointerException
     *    If the specified value is <code>null</code>.
     */
    public CategoryHandle(Category value)
        throws NullPointerException
        {
        // The value is dereferenced to find the provider, so a null value throws
        // NullPointerException even though the handle is nullable.
        this(value, true, value.getCategorization().getProvider());

        }  //  end constructor()

    /**
     *  Constructs a new CategoryHandle with the specified
     *  initial CategoryValue and nullability.
     *
     *  @param value            The initial value of this handle.
     *
     *  @param nullable         The nullability flag of this handle.
     *
     *  @throws NullPointerException
     *    If the specified value is <code>null</code>.
     */
    public CategoryHandle(Category value, boolean nullable)
        throws NullPointerException
        {
        // As above, a null value fails here whatever the nullable flag says.
        this(value, nullable, value.getCategorization().getProvider());

        }  //  end constructor()

    /**
     *  Constructs a new CategoryHandle with the specified initial
     *  CategoryValue, nullability, and underlying CategoryProvider.
     *
     *  @param value            The initial value of this handle.
     *
     *  @param nullable         The nullability flag of this handle.
     *
     *  @param provider         The initial set of allowed Category objects.
     *
     *  @throws NullPointerException
     *    If the specified CategoryProvider is <code>null</code> or, if the
     *    specified handle is not nullable, if the specified value is
     *    <code>null</code>.
     *
     *  @throws IllegalArgumentException
     *    If the specified value is not <code>null</code> and is not in the
     *    specified CategoryProvider.
     */
    public CategoryHandle(Category value, boolean nullable, CategoryProvider provider)
        throws NullPointerException, IllegalArgumentException
        {
        super(nullable);

        if (provider == null)
            {
            throw(
                new NullPointerException(
                    "The specified CategoryProvider cannot be null."));
            }  //  end if()

        if (    (!nullable)
             && (value == null) )
            {
            throw(
                new NullPointerException(
                    "The specified initial value vannot be null if the "
                  + "specified nullability flag is false."));
            }  //  end if()

        // A null value skips the membership check.
        if (    (value != null)
             && (!provider.getCategorySet().contains(value)) )
            {
            throw(
                new IllegalArgumentException(
                    "The specified value is not provided by the specified provider.  "
                  + "value=[ " + value + " ], "
                  + "provider=[ " + provider + " ]"));
            }  //  end if()

        this.value    = value;
        this.provider = provider;

        }  //  end constructor()

    //************************************************************************
    //* Public Methods
    //************************************************************************

    /**
     *  Returns the Category object currently held by this handle.
     *
     *  @return The handle's value.
     */
    @Override
    public Object getValue()
        {
        return (getCategoryValue());

        }  //  end getValue()

    /**
     *  Returns the Category class.
     *
     *  @return The object's value's class.
     */
    @Override
    public Class getValueType()
        {
        return (Category.class);

        }  //  end getValueType()

    /**
     *  Exposes the Categorization to which all values of this handle belong.
     *
     *  @return The Categorization of this handle.
     */
    public Categorization getCategorization()
        {
        return (provider.getCategorization());

        }  //  end getCategorization()

    /**
     *  Returns whether or not the value of this generic handle is
     *  currently <code>null</code>, or possibly empty.
     *
     *  @return Whether or not the handle is <code>null</code>,
     *
     */
    @Override
    public boolean isNull()
        {
        // Goes through getValue(), so an override of getValue() changes what counts as null.
        return (getValue() == null);

        }  //  end isNull()

    /**
     *  Returns the Category object currently held by this handle.
     *
     *  @return The handle's value.
     */
    public Category getCategoryValue()
        {
        return (this.value);

        }  //  end getCategoryValue()

    /**
     *  Returns the CategoryProvider providing the Category objects
     *  held by this handle.
     *
     *  @return The handle's provider.
     */
    public CategoryProvider getProvider()
        {
        return (this.provider);

        }  //  end getProvider()

    /**
     *  Sets this handle's value directly; this should be called only
     *  by subclasses that have insured that the handle's value is
     *  of the correct type if not <code>null</code>.
     *
     *  @param value            The new value.
     */
    @Override
    protected void doSetValue(Object value)
        throws NullPointerException, IllegalArgumentException
        {
        // Set the value to null if null or an empty string was set.
        if (value == null)
            {
            this.value = null;

            return;
            }  //  end if()

        if (    (value instanceof String)
             && value.toString().equals("") )
            {
            this.value = null;

            return;
            }  //  end if()

        // Get the current category provider.
        CategoryProvider provider =
            getProvider();

        // Check for the specific type.
        if (value instanceof Category)
            {
            // A Category is checked against the provider's set. Any other non-Category value is
            // treated as a key: its toString() is passed to provider.find(), and the held value
            // changes only if that call returns.
            Category category =
                (Category)value;

            // A category outside the provider's set is rejected and the held value is left
            // unchanged.
            if (!provider.getCategorySet().contains(category))
                {
                throw(
                    new IllegalArgumentException(
                        "The specified Category value is not allowed.  "
                      + "value=[ " + value + " ], "
                      + "provider=[ " + provider + " ]"));
                }  //  end if()

            this.value = category;

            return;
            }  //  end if()

        // Assume the caller wants to get at the category by its key.
        this.value =
            provider.find(value.toString());

        }  //  end doSetValue()

    /**
     *  Creates a copy of this handle.
     *
     *  @return The new copy.
     */
    @Override
    public Object clone()
        {
        CategoryHandle handle = null;

        try
            {
            // Shallow copy: the clone shares the same Category and provider instances. The class
            // implements Cloneable, so the catch below is not expected to run.
            handle =
                (CategoryHandle)super.clone();

            }  //  end try()
        catch (CloneNotSupportedException exception)
            {
            // It should always work.
            }  //  end catch()

        // Done.
        return (handle);

        }  //  end clone()

    /**
     *  Exposes the string representation of this handle.
     *
     *  @return The string rendering of this handle.
     */
    @Override
    public String toString()
        {
        return (super.toString() + ", " +
                "provider=[ " + getProvider() + " ]");

        }  //  end toString()

    }  //  end class
