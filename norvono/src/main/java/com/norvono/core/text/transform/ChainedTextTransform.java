/*
 * Applies a fixed sequence of TextTransforms one after another, feeding each one's output into the
 * next. The constructors accept two to four transforms, an array, or a List. Each copies them into
 * a new list, rejects null entries with a NullPointerException naming the position, and stores an
 * unmodifiable view. doTransformText starts from src.toString() and runs each transform's
 * transformText in order. equals and hashCode extend the superclass versions with the chain's
 * contents.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChainedTextTransform
    extends AbstractTextTransform
    implements TextTransform
{

    /**
     * Assigned only in constructors and replaced there by an unmodifiable view; it holds
     * TextTransform instances in the order they are applied.
     */
    private List transforms;

    /**
     * Positions in the error message count from 1; for example, a null transform2 gives "Transform
     * number 2 was null...". The null scan runs after the list is built, but it only reads the
     * list.
     */
    public ChainedTextTransform(final boolean supportsNull,
                                final TextTransform transform1,
                                final TextTransform transform2
                               )
                         throws NullPointerException
    {
        super(supportsNull);

        transforms = new ArrayList(2);

        transforms.add(transform1);
        transforms.add(transform2);

        transforms = Collections.unmodifiableList(transforms);

        int index=1;
        for(Object transform : transforms)
        {
            if(transform == null)
            {
                throw(new NullPointerException("Transform number " + index + " was null and "
                                               + "none of the specified transforms can be null."
                                              )
                     );
            }
            index++;
        } 
    }

    public ChainedTextTransform(final boolean supportsNull,
                                final TextTransform transform1,
                                final TextTransform transform2,
                                final TextTransform transform3
                               )
                         throws NullPointerException
    {
        super(supportsNull);

        // The capacity of 2 is only a hint; ArrayList grows as the third element is added.
        transforms = new ArrayList(2);

        transforms.add(transform1);
        transforms.add(transform2);
        transforms.add(transform3);

        transforms = Collections.unmodifiableList(transforms);

        int index=1;
        for(Object transform : transforms)
        {
            if(transform == null)
            {
                throw(new NullPointerException("Transform number " + index + " was null and "
                                               + "none of the specified transforms can be null."
                                              )
                     );
            }
            index++;
        } 
    }

    public ChainedTextTransform(final boolean supportsNull,
                                final TextTransform transform1,
                                final TextTransform transform2,
                                final TextTransform transform3,
                                final TextTransform transform4
                               )
                         throws NullPointerException
    {
        super(supportsNull);

        // As in the three-argument form, the list grows past its initial capacity of 2 to hold
        // four elements.
        transforms = new ArrayList(2);

        transforms.add(transform1);
        transforms.add(transform2);
        transforms.add(transform3);
        transforms.add(transform4);

        transforms = Collections.unmodifiableList(transforms);

        int index=1;
        for(Object transform : transforms)
        {
            if(transform == null)
            {
                throw(new NullPointerException("Transform number " + index + " was null and "
                                               + "none of the specified transforms can be null."
                                              )
                     );
            }
            index++;
        } 
    }

    public ChainedTextTransform(final boolean supportsNull,
                                final TextTransform[] transformArray
                               )
                         throws NullPointerException,
                                IllegalArgumentException
    {
        super(supportsNull);

        // A null array is rejected before its length is read; an empty array is rejected next, so
        // a chain always has at least one transform.
        if(transformArray == null)
        {
            throw(new NullPointerException("The specified transform array cannot be null.")
                 );
        }

        if(transformArray.length == 0)
        {
            throw(new IllegalArgumentException("The specified transform array cannot be empty.")
                 );
        }

        transforms = new ArrayList(transformArray.length);

        //make sure that none of them is null
        //we'll expect that null was not meant and that it is a bug
        //if so, report it
        for(int i=0; i<transformArray.length; i++)
        {
            TextTransform transform = transformArray[i];

            if(transform == null)
            {
                throw(new NullPointerException(
                    "None of the transforms in the specified array can be null.  "
                  + "index=[ " + i + " ]")
                     );
            }

            // Elements are copied into a new list, so later writes to the caller's array do not
            // change the chain.
            transforms.add(transform);
        }

        transforms = Collections.unmodifiableList(transforms);
    }

    public ChainedTextTransform(final boolean supportsNull,
                                final List transformList
                               )
                         throws NullPointerException,
                                IllegalArgumentException
    {
        super(supportsNull);

        if(transformList == null)
        {
            throw(new NullPointerException(
                "The specified transform list cannot be null.")
                 );
        }

        if(transformList.size() == 0)
        {
            throw(new IllegalArgumentException(
                "The specified transform list cannot be empty.")
                 );
        }

        // Accepts any List, but each element is cast to TextTransform, so a foreign element raises
        // ClassCastException. Copying means later edits to the caller's list leave the chain
        // unchanged.
        Iterator transformIterator = transformList.iterator();

        transforms = new ArrayList(transformList.size());

        //make sure that none of them is null
        //we'll expect that null was not meant and that it is a bug
        //if so, report it
        int index=0;

        while(transformIterator.hasNext())
        {
            TextTransform transform = (TextTransform) transformIterator.next();

            if(transform == null)
            {
                throw(new NullPointerException(
                    "None of the transforms in the specified list can be null.  "
                  + "index=[ " + index + " ]")
                     );
            }

            transforms.add(transform);
            // Positions here count from 0, unlike the fixed-arity constructors, which count from
            // 1.
            index++;
        }

        transforms = Collections.unmodifiableList(transforms);
    }

    /**
     * Returns the unmodifiable view, so callers can read the chain but cannot reorder or replace
     * it.
     */
    public List getChain()
    {
        return(transforms);
    }

    @Override
    protected String doTransformText(final CharSequence src)
             throws NullPointerException,
                    ClassCastException,
                    IllegalArgumentException
    {
        List transforms = getChain();

        String result = src.toString();

        // Each step calls the public transformText, so every member applies its own handling. For
        // example, TrimTransform then UpperCaseTransform turns "  ab " into "ab" and then "AB".
        for(TextTransform transform : (List<TextTransform>) transforms)
        {
            result = transform.transformText(result);
        }

        return(result);
    }

    @Override
    public boolean equals(final Object object)
    {
        if(this == object) return(true);

        // The cast below requires that super.equals reject objects that are not
        // ChainedTextTransform.
        if(!super.equals(object)) return(false);

        ChainedTextTransform other = (ChainedTextTransform) object;

        List myTransforms    = this.getChain();
        List otherTransforms = other.getChain();

        // List.equals compares elements pairwise in order, so the same transforms in a different
        // order are not equal.
        return((myTransforms == null) ? (otherTransforms == null)
                                      : myTransforms.equals(otherTransforms)
              );
    }

    @Override
    public int hashCode()
    {
        List myTransforms = this.getChain();

        // Mixes the superclass hash with the chain's list hash by XOR, so chains that are equal
        // under equals get equal hashes.
        return(super.hashCode() ^ ((myTransforms == null) ? 0 : myTransforms.hashCode()));
    }
}
