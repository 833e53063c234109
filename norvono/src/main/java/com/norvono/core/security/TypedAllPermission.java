/*
 * Defines a permission that implies any other permission whose runtime class name matches a
 * wildcard type pattern, whatever that permission's name or actions are. Equality, hash code and
 * ordering all come from the pattern alone, and the generated name is only a label. Its
 * PermissionCollection keeps instances in a sorted set and implies a permission as soon as any
 * member does.
 */
package com.norvono.core.security;

import com.norvono.core.text.WildcardPattern;

import java.io.Serializable;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Comparable is needed because PermCollection stores instances in a TreeSet.
 */
public final class TypedAllPermission extends Permission
    implements Serializable, Comparable
{

    // ........................................................................
    // Variables.
    // ........................................................................

    private final WildcardPattern pattern;


    // ........................................................................
    // Constructors.
    // ........................................................................

    /**
     * @param  typePattern  This pattern must match the class's name for implied
     *                      permission.
     * @throws  NullPointerException  If the specified typePattern is null.
     */
    public TypedAllPermission( String typePattern )
        throws NullPointerException
    {
        // For the pattern "java.io.*", the name becomes "<all of type: java.io.*>".
        super( "<all of type: " + typePattern + ">" );
        System.out.println( getName() );
        this.pattern = new WildcardPattern( typePattern );
    }

    /**
     * Simply calls the other constructor and ignores the actions parameter.
     * @throws  NullPointerException  If the specified typePattern is null.
     * @see  #TypedAllPermission(String)
     */
    public TypedAllPermission(
        String typePattern, String actions )
        throws NullPointerException
    {
        // The actions string is discarded; this permission has no actions.
        this( typePattern );
    }

    // ........................................................................
    // Public Methods.
    // ........................................................................

    /*[ Object Methods ]======================================================*/
    
    public boolean equals( Object o )
    {
        // a null is equal to nothing.
        if ( o == null ) { return false; }
        
        // Identity short-circuits before the class check and cast.
        if ( this == o ) { return true; }
        
        // If not of the correct class, not equal.
        if ( this.getClass() != o.getClass() ) { return false; }
        
        // This cast is safe because the exact-class check above has passed.
        TypedAllPermission p = (TypedAllPermission) o;
        
        // Compares by pattern only, in line with hashCode and compareTo, so permissions with equal
        // patterns are interchangeable.
        return ( this.pattern.equals( p.pattern ) );
    }

    /**
     * Passing anything that is not a TypedAllPermission fails at the cast with ClassCastException.
     */
    public int compareTo( Object o )
        throws ClassCastException, NullPointerException
    {
        if ( this == o ) { return 0; }
        
        TypedAllPermission p = (TypedAllPermission) o;
        if ( p == null ) {
            throw new NullPointerException(
                "The specified parameter cannot be null." );
        }
        
        // Use the pattern's values.
        return this.pattern.compareTo( p.pattern );
    }

    public int hashCode()
    {
        return pattern.hashCode();
    }
    
    /*[ Permission Methods ]===================================================*/

    public boolean implies( Permission p )
    {
        // A null permission is never implied.
        if ( p == null ) { return false; }

        // The match uses the fully qualified class name, for example "java.io.FilePermission", so
        // the other permission's name and actions play no part.
        String className = p.getClass().getName();

        System.out.print("Checking.... ");
        System.out.println(  this.pattern + " versus " + className );
        return ( this.pattern.matches( className ) );
    }

    public String getActions()
    {
        // Empty, because the constructor ignores any actions given.
        return "";
    }

    /*[ Java Security Related Methods ]========================================*/


    public PermissionCollection newPermissionCollection()
    {
        // Gives the policy machinery a collection that can check several type patterns together.
        return new PermCollection();
    }
    

    // ........................................................................
    // Inner Classes.
    // ........................................................................

    private static final class PermCollection
        extends PermissionCollection
        implements Serializable
    {

        /**
         * The set is ordered by compareTo, so two permissions with equal patterns are stored only
         * once.
         */
        private SortedSet permSet = new TreeSet();

        public PermCollection()
        {
        }

        public void add( Permission p )
            throws IllegalArgumentException,
                   SecurityException ,
                   NullPointerException
        {
            // Requires the exact class; a null argument fails here with NullPointerException, as
            // declared.
            if ( p.getClass() != TypedAllPermission.class ) {
                throw new IllegalArgumentException(
                    "The specified permission must be an instance of " +
                    TypedAllPermission.class.getName() );
            }

            // The read-only flag comes from PermissionCollection.setReadOnly, after which every
            // add is refused.
            if ( this.isReadOnly() ) {
                throw new SecurityException(
                    "Attempt to add a permission to a read-only " +
                    "PermissionCollection." );
            }
            
            permSet.add( p );
        }
        
        /**
         * Scans the members in order and returns true at the first one whose pattern matches; an
         * empty collection implies nothing.
         */
        public boolean implies( Permission p )
        {
            TypedAllPermission b;
            for( Iterator i = permSet.iterator() ; i.hasNext() ; )
            {
                b = (TypedAllPermission) i.next();
                if ( b.implies( p ) ) { return true; }
            }
            return false;
        }

        public Enumeration elements()
        {
            // The enumeration follows the set's pattern ordering.
            return java.util.Collections.enumeration( permSet );
        }
    }
}
