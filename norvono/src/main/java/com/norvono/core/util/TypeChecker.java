package com.norvono.core.util;

import java.io.Serializable;
import java.lang.reflect.Modifier;

/**
 *  An object which is used to validate other object types based
 *  on the rules defined by the standard {@link Class#isAssignableFrom(Class)}
 *  method and some additional rules.
 *
 **/
public final class TypeChecker
    implements Serializable
{
    private Class               objectType      ;
    private boolean             exactType       ;

    /**
     * Defaults to accepting the given class and any subtype of it.
     */
    public TypeChecker( Class objectType )
    {
        this( objectType, false ) ;
    }

    /**
     *  Creates a new object which uses the specified
     *  parameters to perform type checking.
     *
     *  @param objectType The <tt>Class</tt> object which represents the
     *                    type of object to be supported.
     *
     *  @param exactTypeMatching If <tt>true</tt> then only exact type matches
     *                    will be considered valid.  If <tt>false</tt> then any
     *                    related class in the derivation chain will be considered
     *                    valid.
     *
     *  @throws NullPointerException If the specified parameter is <code>null</code>.
     **/
    public TypeChecker( Class objectType, boolean exactTypeMatching )
        throws NullPointerException
    {
        super( ) ;

        if ( objectType == null )
        {
            throw new NullPointerException( "The specified object type cannot be <tt>null</tt>." ) ;
        }

        /*
         *  Check to ensure that primitives are not specified.
         */
        if ( objectType.isPrimitive( ) )
        {
            throw new IllegalArgumentException
            (
                "The specified Class object may not represent a primitive type.  objectType=[ " + objectType + " ]"
            ) ;
        }

        /*
         *  If exact type matching is to be used then we need to
         *  make sure that the specified type is instantiatable.
         */
        if ( exactTypeMatching )
        {
            // getClass() of an instance is never an interface or an abstract class, so an exact
            // check against one could never pass.
            int                 modifiers       = objectType.getModifiers( ) ;

            if ( Modifier.isInterface( modifiers ) )
            {
                throw new IllegalArgumentException
                (
                        "If exact type matching is used then the specified object type may not be an interface."
                    +   "  exactType=[ " + exactTypeMatching + " ]"
                    +   ", objectType=[ " + objectType + " ]"
                ) ;
            }

            if ( Modifier.isAbstract( modifiers ) )
            {
                throw new IllegalArgumentException
                (
                        "If exact type matching is used then the specified object type may not be abstract."
                    +   "  exactType=[ " + exactTypeMatching + " ]"
                    +   ", objectType=[ " + objectType + " ]"
                ) ;
            }
        }

        // Neither field changes after construction, so equals and hashCode stay stable.
        this.objectType     = objectType ;
        this.exactType      = exactTypeMatching ;

    }

    /**
     *  Compares the specified object with this {@link TypeChecker}
     *  for equality.  Returns <tt>true</tt> if the given object is
     *  also a {@link TypeChecker} and its <tt>objectType</tt> and
     *  <tt>exactTypeMatching</tt> properties are equal to those
     *  of this object.
     *
     *  @param obj The object to be compared for equality.
     *
     *  @return Returns <tt>true</tt> if the specified object
     *          equals this {@link TypeChecker}.
     **/
    public boolean equals( Object obj )
    {
        /*
         * A null reference does not equal any other object.
         */
        if ( obj == null )
        {
            return false ;
        }

        /*
         * The identity check is the most efficient technique
         * so we might as well use it first.
         */
        if ( this == obj )
        {
            return true ;
        }

        /*
         * If the objects do not share the same class then
         * they are not equal.
         */
        if ( this.getClass( ) != obj.getClass( ) )
        {
            return false ;
        }

        // Class objects are compared by identity, so same-named classes from different class
        // loaders give unequal checkers.
        TypeChecker         that   = (TypeChecker)obj ;

        /*
         *  If the exact type settings are not the same then
         *  the type checkers are not equal.
         */
        if ( this.isExactTypeMatching( ) != that.isExactTypeMatching( ) )
        {
            return false ;
        }

        /*
         *  If the object types are not the same then
         *  the type checkers are not equal.
         */
        if ( this.getObjectType( ) != that.getObjectType( ) )
        {
            return false ;
        }

        /*
         * The objects were identically configured and
         * are therefore equal.
         */
        return true ;
    }

    public int hashCode( )
    {
        // This is consistent with equals, which compares both fields. For a given type, an exact
        // checker hashes to the type's hash and a non-exact one to that hash XOR 1.
        return this.objectType.hashCode( ) ^ ( this.isExactTypeMatching() ? 0 : 1 ) ;
    }

    /**
     *  The {@link Class} object which represents the type of
     *  objects which are valid by this type checker.
     *
     *  @return Returns the class which represents the type of
     *          objects which are valid by this type checker.
     **/
    public Class getObjectType( )
    {
        return objectType ;
    }

    /**
     *  If <tt>true</tt> then only exact type matches will be
     *  considered valid.  If <tt>false</tt> then any related
     *  class in the derivation chain will be considered valid.
     *
     *  @return Returns <tt>true</tt> if exact type matches
     *          are the only ones considered to be valid.
     **/
    public boolean isExactTypeMatching( )
    {
        return exactType ;
    }

    /**
     *  Validate the specified object instance.
     *  <p>
     *
     *  <i>Note:  <tt>null</tt> references are always considered valid
     *            by this method.  If you wish to prevent it then you
     *            must handle that sort of situation explicitly.  This
     *            has been done so since <tt>null</tt> is automatically
     *            assignable to any object type.</i>
     *
     *  @param theObject The object instance to validate against this {@link TypeChecker}.
     *
     *  @return <tt>true</tt> if the specified object may be considered
     *          valid by this {@link TypeChecker} or <tt>false</tt>
     *          if the specified object is not valid.
     **/
    public boolean isValid( Object theObject )
    {
        // null passes every checker, including exact ones, unlike isValidType, which throws on a
        // null type.
        if ( theObject == null )
        {
            return true ;
        }

        Class               objectType      = getObjectType( ) ;
        Class               instanceType    = theObject.getClass( ) ;

        // A non-exact checker on Map.class accepts a HashMap instance. An exact checker on
        // ArrayList.class rejects an instance of any ArrayList subclass.
        return isValidType( instanceType ) ;
    }

    /**
     *  Validate the specified object type.
     *
     *  @param theFacade The object type to validate against this {@link TypeChecker}.
     *
     *  @return <tt>true</tt> if the specified object type may be considered
     *          valid by this {@link TypeChecker} or <tt>false</tt>
     *          if the specified object is not valid.
     *
     *  @throws NullPointerException If the specified parameter is <code>null</code>.
     **/
    public boolean isValidType( Class theFacade )
        throws NullPointerException
    {
        if ( theFacade == null )
        {
            throw new NullPointerException( "The specified Class parameter cannot be null." ) ;
        }

        /*
         *  Obtain the current object type of
         *  this type checker.
         */
        Class           objectType  = getObjectType( ) ;

        /*
         *  If exact type matching is required then we must
         *  do exact Class object matching.  Otherwise we
         *  can use the <code>Class.isAssignableFrom( )</code>
         *  method.
         *
         *  Refer to the <code>Class.isAssignableFrom( )</code>
         *  method for more information.
         */
        return
            isExactTypeMatching( )
            ?
            ( theFacade == objectType )
            :
            objectType.isAssignableFrom( theFacade )
            ;
    }

    /**
     *  Obtain a String representation of this object.
     *  <p>
     *
     *  <i>Note: The format of this string is subject to change
     *           without notice.  Do not assume any dependency
     *           on this format.</i>
     **/
    public String toString( )
    {
        StringBuilder       buffer      = new StringBuilder( ) ;

        buffer.append( getClass( ).getName( ) ) ;
        buffer.append( "={ " ) ;
        buffer.append( "objectType=[ " ) ;
        buffer.append( getObjectType( ) ) ;
        buffer.append( " ], exactTypeMatching=[ " ) ;
        buffer.append( isExactTypeMatching( ) ) ;
        buffer.append( " ] }" ) ;

        return buffer.toString( ) ;
    }
}
