package com.norvono.core.sql;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
Represents a value that is used to test implications, also
known as <i>'if-then'</i> type statements.  An implication
looks as follows:
<pre>
    if ( (Q and R and S) at least-> (5) ) then (T) ;;
    In this example, if Q, R and S are satisfied and if at least
    5 rules in total exist, then it is implied that T exists.
</pre>
An instance of this <code>class</code> represents the portion
<i>if ( X at least-> (Y) )</i> of an implication statement.  Thus, an
instance of this <code>class</code> can be thought of has
representing a set of required property names and the minimum
number of properties that must be present in order for the
statement to be satisfied.
*/
public final class
ImplicationCondition
implements Serializable, Comparable
{
    /**
    An empty <code>SortedSet</code> which is used to denote
    states such as a prerequisite that has no required
    values.
    */
    private static final SortedSet EMPTY_SORTED_SET = Collections.unmodifiableSortedSet(new TreeSet());





    /**
    The minimum number that must be satisfied in
    order for the requirement condition represented
    by this instance to be true.
    */
    private int minimum;

    /**
    Contains the names of each required property as <code>String</code>
    instances.  An empty <code>Set</code> indicates that no
    prerequisites are required.
    */
    private SortedSet prerequisites;


    /**
    Initializes an instance to represent
    an unconditional existence.
    */
    public
    ImplicationCondition()
    {
        // Minimum zero with no names means isSatisfiedBy holds for any symbol set, even an empty
        // one.
        this(0);
    }


    /**
    Initializes an instance to represent
    an unconditional existence.

    @param minimum
    The minimum number that must be satisfied
    in order for the requirement condition
    represented by this instance to be true.

    @throws IllegalArgumentException
        If the specified minimum is less-than zero.
    */
    public
    ImplicationCondition(
    int minimum
    )
    throws IllegalArgumentException
    {
        // Every constructor keeps the minimum at zero or above, which lets compareTo subtract
        // minimums directly.
        if (minimum < 0)
        {
            throw new IllegalArgumentException("The specified minimum cannot be less-than "
                    + "zero (0)."
                    );
        }

        this.minimum = minimum;
        // Every minimum-only instance shares the one unmodifiable empty set, so none can change
        // what another sees. No names are required and only the count is tested.
        this.prerequisites = EMPTY_SORTED_SET;
    }


    /**
    Initializes an instance to represent
    a conditional existence.

    @param prerequisite
    The name of the required property
    as a <code>String</code>.

    @throws NullPointerException
        If the specified property or key is <code>null</code>.
    */
    public
    ImplicationCondition(
    String prerequisite
    )
    throws NullPointerException
    {
        // One name implies a minimum of one, the smallest value the two-argument form accepts.
        this(1, prerequisite);
    }


    /**
    Initializes an instance to represent
    a conditional existence.

    @param minimum
    The minimum number that must be satisfied
    in order for the requirement condition
    represented by this instance to be true.
    @param prerequisite
    The name of the required property
    as a <code>String</code>.

    @throws IllegalArgumentException
        If the specified minimum is less-than
        one (1).
    @throws NullPointerException
        If the specified property or key is <code>null</code>.
    */
    public
    ImplicationCondition(
    int minimum,
    String prerequisite
    )
    throws NullPointerException
    {
        // The minimum may never be below the number of named prerequisites, since each named one
        // must be present anyway.
        if (minimum < 1)
        {
            // This check runs before the name is read, so a bad minimum is reported even when the
            // name is also null.
            throw new IllegalArgumentException("The specified minimum cannot be less-than "
                    + "one since one prerequisite property name has been specified.  "
                    + "minimum=[ " + minimum + " ]"
                    );
        }

        this.minimum = minimum;

        this.prerequisites = new TreeSet();
        // Calling toString() on a null name throws NullPointerException, which enforces the
        // documented null rule.
        this.prerequisites.add(prerequisite.toString());
        this.prerequisites = Collections.unmodifiableSortedSet(this.prerequisites);
    }


    /**
    Initializes an instance to represent
    a conditional existence.

    @param prerequisite1
    The name of a required
    property as a <code>String</code>.
    @param prerequisite2
    The name of a required
    property as a <code>String</code>.

    @throws NullPointerException
        If the specified property or key is <code>null</code>.
    */
    public
    ImplicationCondition(
    String prerequisite1,
    String prerequisite2
    )
    throws NullPointerException
    {
        this(2, prerequisite1, prerequisite2);
    }


    /**
    Initializes an instance to represent
    a conditional existence.

    @param minimum
    The minimum number that must be satisfied
    in order for the requirement condition
    represented by this instance to be true.
    @param prerequisite1
    The name of a required property
    as a <code>String</code>.
    @param prerequisite2
    The name of a required property
    as a <code>String</code>.

    @throws IllegalArgumentException
        If the specified minimum is less-than two (2).
    @throws NullPointerException
        If the specified property or key is <code>null</code>.
    */
    public
    ImplicationCondition(
    int minimum,
    String prerequisite1,
    String prerequisite2
    )
    throws NullPointerException
    {
        // Passing the same name twice leaves one set entry, yet the minimum must still be at least
        // two.
        if (minimum < 2)
        {
            throw new IllegalArgumentException("The specified minimum cannot be less-than "
                    + "two since two prerequisite property names have been specified.  "
                    + "minimum=[ " + minimum + " ]"
                    );
        }

        this.minimum = minimum;

        this.prerequisites = new TreeSet();
        this.prerequisites.add(prerequisite1.toString());
        this.prerequisites.add(prerequisite2.toString());
        this.prerequisites = Collections.unmodifiableSortedSet(this.prerequisites);
    }


    /**
    Initializes an instance to represent
    a conditional existence.

    @param prerequisite1
    The name of a required property
    as a <code>String</code>.
    @param prerequisite2
    The name of a required property
    as a <code>String</code>.
    @param prerequisite3
    The name of a required property
    as a <code>String</code>.

    @throws NullPointerException
        If the specified property or key is <code>null</code>.
    */
    public
    ImplicationCondition(
    String prerequisite1,
    String prerequisite2,
    String prerequisite3
    )
    throws NullPointerException
    {
        this(3, prerequisite1, prerequisite2, prerequisite3);
    }


    /**
    Initializes an instance to represent
    a conditional existence.

    @param minimum
    The minimum number that must be satisfied
    in order for the requirement condition
    represented by this instance to be true.
    @param prerequisite1
    The name of a required property
    as a <code>String</code>.
    @param prerequisite2
    The name of a required property
    as a <code>String</code>.
    @param prerequisite3
    The name of a required property
    as a <code>String</code>.

    @throws IllegalArgumentException
        If the specified minimum is less-than three (3).
    @throws NullPointerException
        If the specified property or key is <code>null</code>.
    */
    public
    ImplicationCondition(
    int minimum,
    String prerequisite1,
    String prerequisite2,
    String prerequisite3
    )
    throws NullPointerException
    {
        if (minimum < 3)
        {
            throw new IllegalArgumentException("The specified minimum cannot be less-than "
                    + "three since three prerequisite property names have been specified.  "
                    + "minimum=[ " + minimum + " ]"
                    );
        }

        this.minimum = minimum;

        this.prerequisites = new TreeSet();
        this.prerequisites.add(prerequisite1.toString());
        this.prerequisites.add(prerequisite2.toString());
        this.prerequisites.add(prerequisite3.toString());
        this.prerequisites = Collections.unmodifiableSortedSet(this.prerequisites);
    }


    /**
    Initializes an instance to represent
    a conditional existence.

    @param prerequisites
    A <code>Set</code> that contains the names of required
    properties as <code>String</code> instances.  The size of
    this <code>Set</code> is used as the minimum value.

    @throws NullPointerException
        If the specified <code>Set</code>
        or any <code>Set</code> entries are <code>null</code>.
    */
    public
    ImplicationCondition(
    Set prerequisites
    )
    throws NullPointerException
    {
        // size() is evaluated before delegation, so a null set throws NullPointerException here.
        // The minimum equals the set size, for example 3 for {"Q", "R", "S"}.
        this(prerequisites.size(), prerequisites);
    }


    /**
    Initializes an instance to represent
    a conditional existence.

    @param minimum
    The minimum number that must be satisfied
    in order for the requirement condition
    represented by this instance to be true.
    @param prerequisites
    A <code>Set</code> that contains the names of required
    properties or the keys or required external information
    (represented as <code>String</code> instances).

    @throws IllegalArgumentException
        If the specified minimum is less-than the size
        of the specified <code>Set</code>.  This means that
        at least that many values must exist.
    @throws NullPointerException
        If the specified <code>Set</code>
        or any <code>Set</code> entries are <code>null</code>.
    */
    public
    ImplicationCondition(
    int minimum,
    Set prerequisites
    )
    throws NullPointerException
    {
        // Minimum 5 with {"Q", "R", "S"} passes, while minimum 2 with the same set is rejected.
        if (minimum < prerequisites.size())
        {
            throw new IllegalArgumentException("The specified minimum cannot be less-than "
                    + "the size of the specified set since at least this many elements "
                    + "will be required.  "
                    + "minimum=[ " + minimum + " ], "
                    + "setSize=[ " + prerequisites.size()
                    + " ]"
                    );
        }

        this.minimum = minimum;

        // Copying sorts the names by natural ordering and detaches this instance from later
        // changes to the caller's set.
        this.prerequisites = new TreeSet(prerequisites);
        Iterator iterator = prerequisites.iterator();
        while (iterator.hasNext())
        {
            // A non-String element raises ClassCastException, either here or earlier while the
            // copy is sorted.
            String prerequisite = (String) iterator.next();
            this.prerequisites.add(prerequisite.toString());
        }
        this.prerequisites = Collections.unmodifiableSortedSet(this.prerequisites);
    }


    /**
    Indicates the number or the minimum number that
    must be satisfied in order to consider this requirement
    condition true.
    */
    public int
    getRequiredMinimum()
    {
        return (this.minimum);
    }


    /**
    Retrieves a <code>SortedSet</code> of the property
    names that must be satisfied in order to consider
    this requirement condition true.

    @return
    A <code>SortedSet</code> of the names of required
    properties represented as <code>String</code>
    instances that must be satisfied for this
    requirement condition to be true.  The elements
    contained within the <code>SortedSet</code> are sorted
    by their natural ordering.
    */
    public SortedSet
    getPrerequisites()
    {
        return (this.prerequisites);
    }


    /**
    Indicates whether this condition is
    satisfied by the specified symbol set.

    @param symbols
    The symbol set against which the
    condition will be tested.

    @return
    Whether this condition is satisfied
    by the specified symbol set.
    */
    public boolean
    isSatisfiedBy(
    Set symbols
    )
    {
        // The count is tested first. With minimum 5 and names {Q, R, S}, the symbols {Q, R, S, T}
        // fail on size alone, while {Q, R, S, T, U} pass. A null symbol set throws
        // NullPointerException here.
        if (symbols.size() < this.getRequiredMinimum())
        {
            return (false);
        }

        SortedSet prerequisites = this.getPrerequisites();

        // Symbols beyond the named ones count toward the minimum but need not match anything.
        return ((prerequisites != null) ? symbols.containsAll(prerequisites) : true);
    }


    /**
    Returns whether the specified object is equal to this one.

    @param obj
    The object for which equality will be checked.

    @return
    Whether the specified object is equal to this one.
    */
    public boolean
    equals(
    Object obj
    )
    {
        if (obj == null)
        {
            return (false);
        }
        else if (this == obj)
        {
            return (true);
        }
        else if (this.getClass() != obj.getClass())
        {
            return (false);
        }

        ImplicationCondition other = (ImplicationCondition) obj;

        if (this.getRequiredMinimum() != other.getRequiredMinimum())
        {
            return (false);
        }

        SortedSet prerequisites1 = this.getPrerequisites();
        SortedSet prerequisites2 = other.getPrerequisites();
        if (prerequisites1 == null ? (prerequisites2 != null) : (prerequisites2 == null))
        {
            return (false);
        }

        // Equal sizes ensure that iterator2 has an element for every element iterator1 yields.
        if (prerequisites1.size() != prerequisites2.size())
        {
            return (false);
        }

        // Both sets are sorted by natural ordering, so equal contents are visited in the same
        // order and can be compared pair by pair.
        Iterator iterator1 = prerequisites1.iterator();
        Iterator iterator2 = prerequisites2.iterator();
        while (iterator1.hasNext())
        {
            String obj1 = (String) iterator1.next();
            String obj2 = (String) iterator2.next();

            if (obj1 == null ? (obj2 != null) : (!obj1.equals(obj2)))
            {
                return (false);
            }
        }

        return (true);
    }


    /**
    Compares the specified object to this one and determines
    ordering.  The objects must be instances of the same class.
    First the required minimums are compared, then the numbers
    of prerequisites, and then the prerequisite names in their
    sorted order; the first difference found decides the
    ordering, with a <code>null</code> name ordered before any
    other name.

    This method ensures that the ordering is consistent
    with the logic of {@link #equals(Object)}.

    @param obj
    The object against which this one is to be compared.

    @return
    A negative value if this instance is less than the specified
    object, a value of zero if the two are the same, or a
    positive value is this instance is greater than the specified
    object.

    @throws NullPointerException
        If the specified parameter is null.
    @throws ClassCastException
        If the class of the specified object is not
        that of this instance.
    */
    public int
    compareTo(
    Object obj
    )
    throws NullPointerException, ClassCastException
    {
        if (obj == null)
        {
            throw new NullPointerException("The specified parameter may not be null.");
        }
        else if (obj.getClass() != this.getClass())
        {
            throw new ClassCastException("The specified object is not of the same class "
                    + "as this instance.  thisClass=[ " + this.getClass().getName()
                    + " ], specifiedClass=[ " + obj.getClass().getName() + " ]"
                    );
        }


        ImplicationCondition other = (ImplicationCondition) obj;

        // Minimums are never negative, so this subtraction cannot overflow; for example, minimum 2
        // against minimum 3 yields -1.
        int difference = this.getRequiredMinimum() - other.getRequiredMinimum();
        if (difference != 0)
        {
            return (difference);
        }

        SortedSet prerequisites1 = this.getPrerequisites();
        SortedSet prerequisites2 = other.getPrerequisites();

        int numberToCheck = (prerequisites1 == null) ? 0 : prerequisites1.size();
        // Sizes cannot overflow either; with equal minimums, {"A"} orders before {"A", "B"}.
        difference = numberToCheck - ((prerequisites2 == null) ? 0 : prerequisites2.size());
        if (difference != 0)
        {
            return (difference);
        }

        Iterator iterator1 = (prerequisites1 == null) ? null : prerequisites1.iterator();
        Iterator iterator2 = (prerequisites2 == null) ? null : prerequisites2.iterator();
        // This loop is reached only with equal sizes, so both iterators supply numberToCheck
        // names.
        for (int counter = 0; counter < numberToCheck; counter++)
        {
            String string1 = (String) iterator1.next();
            String string2 = (String) iterator2.next();

            if ((string1 == null) && (string2 == null))
            {
                // same - skip.
                continue;
            }
            else if (string1 == null)
            {
                return (-1);
            }
            else if (string2 == null)
            {
                return (1);
            }

            // The first differing name decides the order, so {"A", "C"} orders after {"A", "B"}.
            // Zero is returned only when the minimum, the size and every name match, as equals
            // requires.
            int comparison = string1.compareTo(string2);

            if (comparison != 0)
            {
                return (comparison);
            }
        }

        return (0);
    }


    /**
    Returns the hash code value for this instance.

    @return
    The hash code value for this instance.
    */
    public int
    hashCode()
    {
        // Equal instances share both the minimum and the set contents, so this hash agrees with
        // equals; for example, minimum 2 with {"A", "B"} gives 2 ^ (65 + 66) = 129.
        return (this.getRequiredMinimum() ^ this.getPrerequisites().hashCode());
    }


    /**
    Generates and returns a <code>String</code> that contains
    the immediate values of properties of this instance for
    debugging and logging purposes.

    @return
    A <code>String</code> representation of this instance.
    */
    public String
    toString()
    {
        Set prerequisites1 = this.getPrerequisites();
        int countPrerequisites = (prerequisites1 == null) ? 0 : prerequisites1.size();

        // Capacity hint only: 300 plus 50 per name.
        StringBuffer buffer = new StringBuffer(300 + (countPrerequisites * 50));

        buffer.append("class=[ ");
        buffer.append(this.getClass().getName());
        buffer.append(" ]");

        buffer.append(", requiredMinimum=[ ");
        buffer.append(this.getRequiredMinimum());
        buffer.append(" ]");

        buffer.append(", prerequisiteCount=[ ");
        buffer.append(countPrerequisites);
        if (prerequisites1 != null)
        {
            buffer.append(" ], prerequisites=[ ");

            // Starting with an empty separator puts ", " only between names, as in
            // "prerequisites=[ Q, R, S ]".
            String separator = "";
            int counter = 0;
            Iterator iterator = prerequisites1.iterator();
            while (iterator.hasNext())
            {
                buffer.append(separator);
                buffer.append(iterator.next());
                separator = ", ";

                counter++;
            }
        }
        // This closes the count bracket, or the names bracket when names are listed.
        buffer.append(" ]");

        return (buffer.toString());
    }
}

// End of ImplicationCondition.java
