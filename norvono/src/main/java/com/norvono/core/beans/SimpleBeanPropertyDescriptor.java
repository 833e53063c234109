/*
 * Holds the name, type and readable and writable flags that describe one bean property. The values
 * can change only until the descriptor is frozen, because each setter checks the freeze state
 * first. Equality and hashing depend on that state. An unfrozen descriptor is equal only to itself
 * and hashes by identity, while frozen descriptors are compared by their four values. assertValid
 * lets callers check that the name and type are set and at least one access flag is on.
 */
package com.norvono.core.beans;

import com.norvono.core.util.AbstractViewFreezable;

import java.io.Serializable;

/**
 * A simple bean property descriptor.
 *
 */
public class SimpleBeanPropertyDescriptor extends AbstractViewFreezable
    implements BeanPropertyDescriptor, Serializable
{
    private String  name     = null;
    private Class   type     = null;
    private boolean readable = false;
    private boolean writable = false;

    /**
     * Creates a new SimpleBeanPropertyDescriptor instance.
     */
    public SimpleBeanPropertyDescriptor()
    {
    }


    /**
     * Asserts that this descriptor is valid.
     *
     */
    public void assertValid()
    throws IllegalStateException
    {
        // The checks run in order: name, then type, then flags. For example, a descriptor with a
        // name and type but both flags false fails only the third check.
        if ( getName() == null )
        {
            throw new IllegalStateException( "The property name cannot be null. this=[ " + this + " ]" );
        }
        else if ( getType() == null )
        {
            throw new IllegalStateException( "The property type cannot be null.  this=[ " + this + " ]" );
        }
        else if ( isReadable() == false && isWritable() == false )
        {
            throw new IllegalStateException( "The property cannot be non-readable and non-writable or else it is useless.  this=[ " + this + " ]" );
        }
    }


    public String getName()
    {
        return name;
    }


    public void setName( String name )
    throws IllegalStateException
    {
        // The freeze check runs before the assignment, so a frozen descriptor keeps its old name
        // when this throws.
        assertNotFrozen();
        this.name = name;
    }


    public Class getType()
    {
        return type;
    }


    public void setType( Class type )
    throws IllegalStateException
    {
        assertNotFrozen();
        this.type = type;
    }


    public boolean isReadable()
    {
        return readable;
    }


    public void setReadable( boolean readable )
    throws IllegalStateException
    {
        assertNotFrozen();
        this.readable = readable;
    }


    public boolean isWritable()
    {
        return writable;
    }


    public void setWritable( boolean writable )
    throws IllegalStateException
    {
        assertNotFrozen();
        this.writable = writable;
    }


    public BeanPropertyDescriptor getView()
    {
        return ( BeanPropertyDescriptor )getViewProxy();
    }


    /**
     * Two BeanPropertyDescriptor instances are equal if both are frozen and all the values are
     * equal.
     *
     */
    public boolean equals( Object o )
    {
        if ( o == null )
        {
            return false;
        }
        else if ( this == o )
        {
            return true;

        }
        else if ( getClass() != o.getClass() )
        {
            return false;
        }
        else
        {
            SimpleBeanPropertyDescriptor other = ( SimpleBeanPropertyDescriptor )o;
            // Two distinct descriptors with identical values are still unequal unless both are
            // frozen. This matches hashCode, which uses identity hashes for unfrozen descriptors.
            if ( this.isFrozen() && other.isFrozen() )
            {
                String thisName = getName();
                String otherName =  other.getName();
                // The name comparison handles null: two null names count as equal, and one null
                // name does not.
                if ( ( thisName == null ) ? otherName != null : !thisName.equals( otherName ) )
                {
                    return false;
                }
                else if ( getType() != other.getType() )
                {
                    // Types are compared by Class reference, not by class name.
                    return false;
                }
                else if ( isReadable() != other.isReadable() )
                {
                    return false;
                }
                else if ( isWritable() != other.isWritable() )
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
    }


    public int hashCode()
    {
        if ( isFrozen() == false )
        {
            // Unfrozen values can still change, so the identity hash keeps the hash stable for as
            // long as the object lives.
            return System.identityHashCode( this );
        }
        else
        {
            // Coming up with unique hash codes is hard.  Avoid it by being lazy and letting the
            // String and Class implementations of hashCode do the work.

            int hash =   ( isReadable()
                           ? 0x00000001
                           : 0x00000002 );

            // Each flag contributes its own pair of bits, so the four flag combinations start from
            // distinct values. Readable and writable gives 0x1 ^ 0x4 = 0x5, readable only gives
            // 0x9, writable only gives 0x6, and neither gives 0xA.
            hash       ^= ( isWritable()
                           ? 0x00000004
                           : 0x00000008 );

            String name = getName();
            // A null name adds nothing to the hash. This agrees with equals, which treats two null
            // names as equal.
            if ( name != null )
            {
                hash   ^= name.hashCode();
            }

            Class type = getType();
            // A null type likewise adds nothing to the hash.
            if ( type != null )
            {
                hash   ^= type.hashCode();
            }

            return hash;
        }
    }

    public String toString()
    {
        Class type = getType();
        // A null type prints as "null" rather than failing on getName.
        String typeName = ( ( type == null )
                            ? "null"
                            : type.getName() );

        return "class=[ " + getClass().getName() + " ], " +
               "name=[ " + getName() + " ], " +
               "type=[ " + typeName + " ], " +
               "readable=[ " + isReadable() + " ], " +
               "writable=[ " + isWritable() + " ] }";
    }
}
