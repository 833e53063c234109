package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
Represents SQL text implemented by several SQL text
fragments.
*/
public class
CompoundSQLTextFragment
extends AbstractSQLTextFragment
implements SQLTextFragment, Serializable
{
    /**
    The embedded SQLTextFragemnt instances
    that provide the text implementation.
    */
    private List fragments;


    /**
    Initializes an instance to represent the
    specified fragments.

    @param fragment1
    An instance representing one of the fragments.
    @param fragment2
    An instance representing one of the fragments.

    @throws NullPointerException
        If the specified parameters are null.
    */
    public
    CompoundSQLTextFragment(
    SQLTextFragment fragment1,
    SQLTextFragment fragment2
    )
    throws NullPointerException
    {
        if ((fragment1 == null) || (fragment2 == null))
        {
            throw new NullPointerException("Neither of the specified parameters can "
                    + "be null. fragment1=[ " + fragment1 + " ], fragment2=[ " + fragment2
                    + " ]"
                    );
        }

        // Capacity is exact for two fragments, and the argument order is the order the SQL text is
        // rendered in.
        this.fragments = new ArrayList(2);
        this.fragments.add(fragment1);
        this.fragments.add(fragment2);

        // The unmodifiable view fixes the fragment sequence for the life of the instance, which
        // keeps equals and hashCode stable.
        this.fragments = Collections.unmodifiableList(this.fragments);
    }


    /**
    Initializes an instance to represent the
    specified fragments.

    @param fragment1
    An instance representing one of the fragments.
    @param fragment2
    An instance representing one of the fragments.
    @param fragment3
    An instance representing one of the fragments.

    @throws NullPointerException
        If the specified parameters are null.
    */
    public
    CompoundSQLTextFragment(
    SQLTextFragment fragment1,
    SQLTextFragment fragment2,
    SQLTextFragment fragment3
    )
    throws NullPointerException
    {
        if ((fragment1 == null) || (fragment2 == null) || (fragment3 == null))
        {
            throw new NullPointerException("Neither of the specified parameters can "
                    + "be null. fragment1=[ " + fragment1 + " ], fragment2=[ " + fragment2
                    + " ], fragment3=[ " + fragment3 + " ]"
                    );
        }

        // Capacity is exact for three fragments, and the argument order is the rendering order.
        this.fragments = new ArrayList(3);
        this.fragments.add(fragment1);
        this.fragments.add(fragment2);
        this.fragments.add(fragment3);

        this.fragments = Collections.unmodifiableList(this.fragments);
    }


    /**
    Initializes an instance to represent the
    specified fragments.

    @param fragment1
    An instance representing one of the fragments.
    @param fragment2
    An instance representing one of the fragments.
    @param fragment3
    An instance representing one of the fragments.
    @param fragment4
    An instance representing one of the fragments.

    @throws NullPointerException
        If the specified parameters are null.
    */
    public
    CompoundSQLTextFragment(
    SQLTextFragment fragment1,
    SQLTextFragment fragment2,
    SQLTextFragment fragment3,
    SQLTextFragment fragment4
    )
    throws NullPointerException
    {
        if ((fragment1 == null) || (fragment2 == null) || (fragment3 == null) || (fragment4 == null))
        {
            throw new NullPointerException("Neither of the specified parameters can "
                    + "be null. fragment1=[ " + fragment1 + " ], fragment2=[ " + fragment2
                    + " ], fragment3=[ " + fragment3 + " ], fragment4=[ " + fragment4
                    + " ]"
                    );
        }

        // Capacity is exact for four fragments, and the argument order is the rendering order.
        this.fragments = new ArrayList(4);
        this.fragments.add(fragment1);
        this.fragments.add(fragment2);
        this.fragments.add(fragment3);
        this.fragments.add(fragment4);

        this.fragments = Collections.unmodifiableList(this.fragments);
    }


    /**
    Initializes an instance to represent the
    specified fragments.

    @param fragments
    A <code>List</code> of {@link SQLTextFragment}
    instances that constitute this compound fragment.

    @throws NullPointerException
        If the specified parameter or an element contained within it
        is null.
    @throws ClassCastException
        If the specifeid <code>List</code> contains elements that
        are not of the type {@link SQLTextFragment}.
    */
    public
    CompoundSQLTextFragment(
    List fragments
    )
    throws NullPointerException, ClassCastException
    {
        if (fragments == null)
        {
            throw new NullPointerException("The specified list may not be null.");
        }

        // The caller's list is copied, so later changes to it do not reach this instance. An empty
        // list is accepted and renders no text.
        this.fragments = new ArrayList(fragments.size());

        int counter = 0;
        Iterator iterator = fragments.iterator();
        while (iterator.hasNext())
        {
            Object element = iterator.next();
            // Elements are checked in iteration order, so the reported index is the first
            // offending one and no instance is created.
            if (element == null)
            {
                throw new NullPointerException("The specified list may not contain null "
                        + "elements.  index=[ " + counter + " ]"
                        );
            }
            else if (!(element instanceof SQLTextFragment))
            {
                throw new ClassCastException("The specifeid list may only contain elements "
                        + "that are instances of SQLTextFragment.  index=[ " + counter
                        + " ], elementClass=[ " + element.getClass().getName()
                        + " ]"
                        );
            }

            this.fragments.add(element);
            counter++;
        }

        this.fragments = Collections.unmodifiableList(this.fragments);
    }


    /**
    Appends the SQL text represented by this
    instance to the specified buffer.

    @param buffer
    The buffer to which the SQL text
    is to be appended.
    @param translator
    The <code>SQLTranslator</code> that
    is passed on to each embedded fragment
    to render its SQL text.

    @return
    The specified buffer.

    @throws NullPointerException
        If the specified buffer is null.
    */
    public StringBuffer
    appendSQLText(
    StringBuffer buffer,
    SQLTranslator translator
    )
    throws NullPointerException
    {
        if (buffer == null)
        {
            throw new NullPointerException("The specified StringBuffer cannot be null.");
        }

        // Fragments write straight into the shared buffer in list order. If one throws, text from
        // earlier fragments stays in the buffer.
        Iterator iterator = getFragments().iterator();
        while (iterator.hasNext())
        {
            SQLTextFragment fragment = (SQLTextFragment) iterator.next();
            // The translator is passed on unchecked, so a null one is accepted here and left to
            // each fragment.
            fragment.appendSQLText(buffer, translator);
        }

        return buffer;
    }


    /**
    Retrieves the list of {@link SQLTextFragment} instances
    that are embedded within this instance to perform the text
    implementation.

    @return
    A <code>List</code> of {@link SQLTextFragment} instances
    that constitute this compound fragment.
    */
    public List
    getFragments()
    {
        // The returned list is the unmodifiable view, so callers cannot add, remove or reorder
        // fragments.
        return (this.fragments);
    }


    /**
    Returns whether the specified object is equal
    to this one.  An object is considered to be
    equal if it is an instance of the same class
    and has the same content.

    @param obj
    The object to be checked for equality.

    @return
    Whether an object is equal to this one.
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
        else if (getClass() != obj.getClass())
        {
            // An exact class match means a subclass instance never equals this class, even with
            // the same fragments.
            return (false);
        }

        CompoundSQLTextFragment other = (CompoundSQLTextFragment) obj;

        List fragments1 = this.getFragments();
        List fragments2 = other.getFragments();

        // List equality is order-sensitive, so fragments A then B are not equal to B then A.
        return ((fragments1 == null) ? (fragments2 == null) : fragments1. equals(fragments2));
    }


    /**
    Returns the hash code for this instance.

    @return
    The hash code for this instance.
    */
    public int
    hashCode()
    {
        List fragments1 = this.getFragments();

        // The list hash agrees with the list equality used in equals.
        return ((fragments1 == null) ? 0 : fragments1.hashCode());
    }


    /**
    Returns a string representation of this instance.

    @return
    A string representation of this instance.
    */
    public String
    toString()
    {
        List fragments1 = this.getFragments();
        int fragmentCount = (fragments1 == null) ? 0 : fragments1.size();

        // Capacity hint only: 300 plus 200 per fragment, e.g. 900 for three fragments.
        StringBuffer buffer = new StringBuffer(300 + (fragmentCount * 200));

        buffer.append("class=[ ");
        buffer.append(this.getClass().getName());
        buffer.append(" ], fragmentCount=[ ");
        buffer.append(fragmentCount);
        if (fragments1 != null)
        {
            int counter = 0;
            Iterator iterator = fragments1.iterator();
            while (iterator.hasNext())
            {
                // Each entry opens with " ], " to close the bracket before it, giving e.g.
                // "fragmentCount=[ 2 ], fragment( 0 )=[ a ], fragment( 1 )=[ b ]".
                buffer.append(" ], fragment( ");
                buffer.append(counter);
                buffer.append(" )=[ ");
                buffer.append(iterator.next());

                counter++;
            }
        }
        // This closes the count bracket when there are no fragments, otherwise the last fragment's
        // bracket.
        buffer.append(" ]");

        return (buffer.toString());
    }
}

// End of CompoundSQLTextFragment.java
