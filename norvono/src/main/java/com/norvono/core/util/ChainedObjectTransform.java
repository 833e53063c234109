/*
 * Applies a fixed, non-empty sequence of ObjectTransforms in order, feeding each result into the
 * next, so a chain of t1 then t2 maps x to t2.transform(t1.transform(x)). Every constructor
 * rejects null elements and stores its own list wrapped as unmodifiable, which getChain exposes
 * and doTransform walks. The inherited transform returns null for a null input first when
 * nullIdentity is set; otherwise null enters the chain. Equality and hashing add the chain's
 * contents to the base's class and null-identity checks.
 */
package com.norvono.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChainedObjectTransform extends AbstractObjectTransform implements ObjectTransform
{
    private List transforms;
    
    
    public ChainedObjectTransform(final boolean nullIdentity, final ObjectTransform transform1, final ObjectTransform transform2) 
        throws NullPointerException
    {
        super(nullIdentity);
        
        
        this.transforms = new ArrayList(2);
        this.transforms.add(transform1);
        this.transforms.add(transform2);

        // Wrapping the private list as unmodifiable fixes the chain's order and length; callers of
        // getChain get UnsupportedOperationException on any change.
        this.transforms = Collections.unmodifiableList(this.transforms);
        
        // Positions in these messages count from 1, so a null transform2 reports "Transform number
        // 2"; the array and list constructors instead report a 0-based index.
        int index = 1;
        
        for (Iterator i = this.transforms.iterator(); i.hasNext(); ++index)
        {
            final Object nextObject = i.next();
            
            // The check runs after the list is built, but throwing still aborts construction, so
            // these constructors never yield an instance holding a null transform.
            if (nextObject == null)
            {
                throw new NullPointerException(
                    new StringBuilder(100)
                    .append("Transform number ")
                    .append(index)
                    .append(" was null and ")
                    .append("none of the specified transforms can be null.")
                    .toString()
                );
            }
        }        
    }

    
    public ChainedObjectTransform(final boolean nullIdentity, final ObjectTransform transform1, final ObjectTransform transform2, final ObjectTransform transform3) 
        throws NullPointerException
    {
        super(nullIdentity);
    
    
        // An initial capacity of two is only a hint; the ArrayList grows to take the third and any
        // later element.
        this.transforms = new ArrayList(2);
        this.transforms.add(transform1);
        this.transforms.add(transform2);
        this.transforms.add(transform3);

        this.transforms = Collections.unmodifiableList(this.transforms);
        
        int index = 1;
        
        for (Iterator i = this.transforms.iterator(); i.hasNext(); ++index)
        {
            final Object nextObject = i.next();
            
            if (nextObject == null)
            {
                throw new NullPointerException(
                    new StringBuilder(100)
                    .append("Transform number ")
                    .append(index)
                    .append(" was null and ")
                    .append("none of the specified transforms can be null.")
                    .toString()
                );
            }
        }        
    }

    
    public ChainedObjectTransform(final boolean nullIdentity, final ObjectTransform transform1, final ObjectTransform transform2, final ObjectTransform transform3, final ObjectTransform transform4) 
        throws NullPointerException
    {
        super(nullIdentity);
    
    
        this.transforms = new ArrayList(2);
        this.transforms.add(transform1);
        this.transforms.add(transform2);
        this.transforms.add(transform3);
        this.transforms.add(transform4);

        this.transforms = Collections.unmodifiableList(this.transforms);
        
        int index = 1;
        
        for (Iterator i = this.transforms.iterator(); i.hasNext(); ++index)
        {
            final Object nextObject = i.next();
            
            if (nextObject == null)
            {
                throw new NullPointerException(
                    new StringBuilder(100)
                    .append("Transform number ")
                    .append(index)
                    .append(" was null and ")
                    .append("none of the specified transforms can be null.")
                    .toString()
                );
            }
        }        
    }

    
    public ChainedObjectTransform(final boolean nullIdentity, final ObjectTransform[] transformArray)
        throws NullPointerException, IllegalArgumentException
    { 
        super(nullIdentity);
        
        
        // Make sure that the array is non-null.
        
        if (transformArray == null)
        {
            // A null array throws NullPointerException and an empty one IllegalArgumentException,
            // so this constructor never yields an empty chain.
            throw new NullPointerException("The specified transform array cannot be null.");
        }
        
        else if (transformArray.length == 0)
        {
            throw new IllegalArgumentException("The specified transform array cannot be empty.");
        }


        // Load the array into a list ensuring that no NULLs are present along the way.

        this.transforms = new ArrayList(transformArray.length);

        // Elements are copied one by one, so replacing entries in the caller's array afterwards
        // does not change this chain.
        for (int index = 0; index < transformArray.length; ++index)
        {
            final ObjectTransform nextTransform = transformArray[index];

            if (nextTransform == null)
            {
                throw new NullPointerException(
                    new StringBuilder(100)
                    .append("None of the transforms in the specified array can be null.  ")
                    .append("index=[ ").append(index).append(" ]")
                    .toString()
                );
            }

            this.transforms.add(nextTransform);
        }
        
        this.transforms = Collections.unmodifiableList(this.transforms);
    }

    
    public ChainedObjectTransform(final boolean nullIdentity, final List transformList)
        throws NullPointerException, IllegalArgumentException
    { 
        super(nullIdentity);
        
        
        // Make sure that the list is non-null.
        
        if (transformList == null)
        {
            throw new NullPointerException("The specified transform list cannot be null.");
        }
        
        else if (transformList.size() == 0)
        {
            throw new IllegalArgumentException("The specified transform list cannot be empty.");
        }


        // Copy the list ensuring that no NULLs are present along the way.

        final Iterator iterator = transformList.iterator();
        
        // The copy is taken through the iterator instead of keeping the caller's list, so later
        // changes to that list do not reach this chain.
        this.transforms = new ArrayList(transformList.size());

        for (int index = 0; iterator.hasNext(); ++index)
        {
            // Each element is cast to ObjectTransform, so a list holding any other type fails here
            // with ClassCastException before the null check.
            final ObjectTransform nextTransform = (ObjectTransform) iterator.next();

            if (nextTransform == null)
            {
                throw new NullPointerException(
                    new StringBuilder(100)
                    .append("None of the transforms in the specified list can be null.  ")
                    .append("index=[ ").append(index).append(" ]")
                    .toString()
                );
            }

            this.transforms.add(nextTransform);
        }
        
        this.transforms = Collections.unmodifiableList(this.transforms);
    }
    

    public List getChain() 
    {
        return this.transforms;
    }


    protected Object doTransform(Object input) 
        throws NullPointerException, ClassCastException, IllegalArgumentException
    {
        final List chain = getChain();
        
        // A null input arrives here only when nullIdentity is false; it is passed to the first
        // transform as is.
        Object result = input;

        for (Iterator i = chain.iterator(); i.hasNext(); )
        {
            final ObjectTransform nextTransform = (ObjectTransform) i.next();

            // Each step calls the inner transform's public transform method, so an inner
            // AbstractObjectTransform applies its own null-identity rule to a null intermediate
            // result.
            result = nextTransform.transform(result);
        }

        return result;
    }

    
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        // super.equals checks for null, matching class and matching nullIdentity, so the cast
        // below cannot fail once it passes.
        if (!super.equals(obj)) return false;

        final ChainedObjectTransform that = (ChainedObjectTransform) obj;
        
        final List thisChain = getChain();
        final List thatChain = that.getChain();
        
        // List.equals compares the transforms pairwise with their own equals, so two chains match
        // only with the same length and equal transforms in the same order.
        final boolean chainsAreEqual = thisChain == null ? thatChain == null : thisChain.equals(thatChain);

        return chainsAreEqual;
    }

    
    public int hashCode()
    {
        final List chain = getChain();

        // Mixing in the list's hash keeps hashCode consistent with equals, since equal chains give
        // equal list hashes.
        final int hash = super.hashCode() ^ (chain == null ? 0 : chain.hashCode());

        return hash;
    }
}
