package com.norvono.core.category;

import com.norvono.core.text.TextUtilities;

import java.io.InvalidObjectException;
import java.io.Serializable;

/**
 * Identity is the categorization name plus the key. Rank affects only ordering, so two categories
 * can be equal yet compare non-zero when one came from parse() with rank Integer.MAX_VALUE.
 */
public final class Category implements Serializable, Comparable
    {
    //************************************************************************
    //* Instance Data
    //************************************************************************

    // State -----------------------------------------------------------------

    private Categorization categorization;

    private String key;

    /**
     * Position within the categorization; Integer.MAX_VALUE for categories the categorization does
     * not list.
     */
    private int rank;

    //************************************************************************
    //* Constructors
    //************************************************************************

    Category(Categorization categorization, String key, int rank)
        throws NullPointerException
        {
        if (    (categorization == null)
             || (key == null)   )
            {
            throw(
                new NullPointerException(
                    "Neither parameter may be null.  "
                  + "categorization=[ " + categorization + " ], "
                  + "key=[ " + key + " ]"  ));
            }  //  end if()

        this.categorization = categorization;
        this.key            = key;
        this.rank           = rank;

        // Done.
        return;
        }

    //************************************************************************
    //* Public Methods
    //************************************************************************

    /**
     *  Exposes the Categorization to which this category belongs.
     *
     *  @return The Categorization of this category.
     */
    public Categorization getCategorization()
        throws IllegalStateException
        {
        return (this.categorization);
        }

    /**
     *  Exposes the unique key of this category within its Categorization.
     *
     *  @return The key of this category.
     */
    public String getKey()
        {
        return (this.key);
        }

    /**
     *  Returns whether or not this category belongs to a currently valid
     *  categorization, and also is included in that categorization's full
     *  set of categories.
     *
     *  @return Whether or not this object is valid.
     *
     *  @throws IllegalStateException
     *    If the underlying Categorization is no longer valid.
     */
    public boolean isValid()
        throws IllegalStateException
        {
        // Also throws IllegalStateException when the categorization is invalid, because contains()
        // checks validity first.
        return (getCategorization().contains(this));
        }

    /**
     *  Returns whether or not this object is equal to the specified one;
     *  equality is judged by equality of Categorization and key.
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

        Category category =
            (Category)object;

        // Categorizations compare by name, so categories from a rebuilt categorization still equal
        // the old ones.
        if ((getCategorization() == null ?
                category.getCategorization() != null :
                !this.getCategorization().equals(category.getCategorization()))
            ||
            (getKey() == null ?
                category.getKey() != null :
                !this.getKey().equals(category.getKey()))  )
            {
            return (false);
            }  //  end if()

        return (true);
        }

    /**
     *  Compares this object to the specified one; throws an exception if
     *  the other is not a Category.
     *
     *  @param object           The object to compare.
     *
     *  @return The equality indication.
     *
     *  @throws NullPointerException
     *    If the specified object is <code>null</code>.
     *
     *  @throws ClassCastException
     *    If the specified object is not a Category.
     */
    @Override
    public int compareTo(Object object)
        throws NullPointerException, ClassCastException
        {
        if (this == object)
            {
            return (0);
            }  //  end if()

        // Perform the actual comparison.
        Category category =
            (Category)object;

        // Orders by categorization name first, then rank, then key.
        int result =
            this.getCategorization().compareTo(category.getCategorization());

        if (result != 0)
            {
            return (result);
            }  //  end if()

        // With ranks from 10 upward plus Integer.MAX_VALUE, the difference stays within int range;
        // for example, 10 - Integer.MAX_VALUE is -2147483637.
        result =
            this.rank - category.rank;

        if (result != 0)
            {
            return (result);
            }  //  end if()

        result =
            this.getKey().compareTo(category.getKey());

        // Done.
        return (result);
        }

    /**
     *  Returns the hash code value of this object, based on its key and
     *  categorization.
     *
     *  @return The hash code for this object.
     */
    @Override
    public int hashCode()
        {
        int code = 0;

        // XOR of the two hash codes. This matches equals, since Categorization hashes by name.
        code ^=
            (getCategorization() == null) ?
                 0 : this.getCategorization().hashCode();

        code ^=
            (getKey() == null) ?
                 0 : this.getKey().hashCode();

        // Done.
        return (code);
        }

    /**
     *  Returns the string representation of this object.
     *
     *  @return This object rendered as text.
     */
    @Override
    public String toString()
        {
        return (getKey());
        }

    //************************************************************************
    //* Private Methods
    //************************************************************************

    /**
     *  Resolves a deserialized Category object to the corresponding
     *  current Category object instance.
     *
     *  @return The resolved object.
     *
     *  @throws InvalidObjectException
     *    If the resolved object is invalid.
     */
    private Object readResolve()
        throws InvalidObjectException
        {
        // Get the Category of the Categorization associated with the
        // serialized values.
        Object resolved =
            getCategorization().parse(this.getKey());

        // Returns the instance for this key from the registered categorization. A key that is no
        // longer listed comes back as an unranked category rather than an error.
        return (resolved);
        }

    //************************************************************************
    //* Static Methods
    //************************************************************************

    /**
     *  Parses the given string into a Category object of the corresponding
     *  Categorization.
     *
     *  @param text             The category text to parse.
     *
     *  @return The parsed category.
     *
     *  @throws NullPointerException
     *    If the specified text is <code>null</code>.
     */
    public static Category parse(String text)
        {
        // Find the colon's indexOf.
        int indexOfColon =
            text.indexOf(':');

        String fields[] =
            TextUtilities.parseTokens(text, ':');

        // The text must be exactly "name:key", for example "color:red"; more or fewer fields are
        // rejected.
        if (fields.length != 2)
            {
            throw(
                new IllegalArgumentException(
                    "The specified text must be two fields separated by a colon.  "
                  + "encodedText=[ " + text + " ]"));
            }  //  end if()

        Categorization categorization =
            Categorization.getCategorization(fields[0]);

        Category category =
            categorization.parse(fields[1]);

        return (category);
        }

    }  //  end class
