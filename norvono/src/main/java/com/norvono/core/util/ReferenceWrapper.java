package com.norvono.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 *  A convenience class which allows Reference objects to be
 *  stored in Maps, Sets, MultiMaps, etc.
 *
 **/
public class ReferenceWrapper
    implements Serializable
{
    /**
     *  Used during reconstruction of this class from
     *  a serialized form.
     *
     **/
    private static final Class[]        CONSTRUCTOR_PARAMETERS =
    {
      Object.class,
    } ;

    /**
     *  The wrapped Reference object.
     **/
    private transient Reference             reference           = null ;

    /**
     *  The Class object for the wrapped Reference object.
     **/
    private Class                           referenceClass      = null ;

    /**
     *  Creates a new wrapper for the specified {@link Reference}.
     *
     *  @param theReference The {@link Reference} to be wrapped.
     *
     *  @throws NullPointerException If the specified parameter is <code>null</code>.
     **/
    public ReferenceWrapper( Reference theReference )
        throws NullPointerException
    {
        // Only the Reference object is held, not a strong link to its referent, so wrapping does
        // not keep the referent alive.
        super( ) ;

        if ( theReference == null )
        {
            throw new NullPointerException( "The specified Reference object cannot be null." ) ;
        }

        reference       = theReference ;
        // The class is kept as a serialized field because the reference itself is transient.
        // readObject uses it to build a fresh instance of the same Reference type, so that type
        // must offer a public constructor taking one Object, as SoftReference and WeakReference
        // do.
        referenceClass  = reference.getClass( ) ;

    }

    /**
     *  Get the wrapped {@link Reference}.
     *
     *  @return Returns the {@link Reference} object which is wrapped by this class.
     *
     **/
    public Reference getReference( )
    {
        return reference ;
    }

    /**
     *  Get the referent associated with the wrapped {@link Reference}.
     *
     *  @return Returns the <tt>referent</tt> associated with the wrapped {@link Reference}.
     *
     **/
    public Object get( )
    {
        // Returns null once the referent has been cleared, or if it was null from the start.
        return getReference( ).get( ) ;
    }


    /**
     *  Compares the specified object with this {@link ReferenceWrapper}
     *  for equality.  Returns <tt>true</tt> if the given object is
     *  also a {@link ReferenceWrapper} whose wrapped reference has the
     *  same class and a <tt>referent</tt> equal to the <tt>referent</tt>
     *  of this object.
     *  <p>
     *
     *  <i>Note:  If one wishes to determine if two {@link Reference}
     *            objects are actually leading to the same object <u>and</u>
     *            either of the objects is eligible for garbage collection
     *            (because, for example, no strong references to them exist
     *             or the <tt>referent</tt> in each object has been released,
     *             etc.)  then you must first call one of the following
     *             methods of each object:
     *
     *             <ul>
     *             <li> <tt>get( )</tt>
     *             <li> <tt>enqueue( )</tt>
     *             </ul>
     *
     *             If the above methods are not called then we may determine two
     *             objects to be unequal simply because their <tt>referent</tt>
     *             objects were cleared at different times.
     *            </i>
     *
     *  @param obj The object to be compared for equality.
     *
     *  @return Returns <tt>true</tt> if the specified object
     *          equals this {@link ReferenceWrapper}.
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

        ReferenceWrapper    that            = (ReferenceWrapper)obj ;

        Reference           thisReference   = getReference( ) ;
        Reference           thatReference   = that.getReference( ) ;

        /*
         * If the references are the same instance then
         * we know the answer already.
         */
        if ( thisReference == thatReference )
        {
            return true ;
        }

        /*
         * If one of the references is null and the other isn't then
         * they cannot be equal.
         */
        if (
                   ( thisReference != thatReference )
                && ( ( thisReference == null ) || ( thatReference == null ) )
           )
        {
            return false ;
        }

        /*
         * If the Reference object classes are not identical then
         * the wrappers are not considered equal.
         */
        if ( thisReference.getClass( ) != thatReference.getClass( ) )
        {
            return false ;
        }

        // Referents are read at call time, so the answer can change between calls once the
        // collector clears either referent.
        Object      thisReferent    = thisReference.get( ) ;
        Object      thatReferent    = thatReference.get( ) ;

        /*
         * Two cleared referents are equal; otherwise the
         * referents themselves decide.
         */
        if (
                ( thisReferent == null )
                ?
                ( thatReferent != null )
                :
                ( ! thisReferent.equals( thatReferent ) )
           )
        {
            return false ;
        }

        /*
         * All is well.  Return <tt>true</tt> to indicate that
         * the specified object is equal to this object.
         */
        return true ;
    }

    /**
     *  Returns the hash code for this {@link ReferenceWrapper}.
     *
     *  @return Returns the hash code for this {@link ReferenceWrapper}
     *          based on its <tt>referent</tt> hash code.
     *
     **/
    public int hashCode( )
    {
        Reference           thisReference   = getReference( ) ;

        /*
         * If the reference is null then assume the same
         * hashcode as <tt>null</tt>.
         */
        if ( thisReference == null )
        {
            return 0 ;
        }

        // The hash follows the referent's state: while live it is the referent's hash, and after
        // clearing it is 0. This matches equals, which treats two cleared wrappers as equal, but
        // it means a wrapper's hash can change while it sits in a hash-based collection.
        Object              thisReferent    = thisReference.get( ) ;

        /*
         * If the referent is null then assume the same
         * hashcode as <tt>null</tt>.
         */
        if ( thisReferent == null )
        {
            return 0 ;
        }

        /*
         * Everything seems to be pointing at a valid object instance
         * (that can be identified using a hashCode value).  So lets
         * return the <tt>referent's</tt> hash code as representative
         * of this {@link ReferenceWrapper} instance.
         */
        return thisReferent.hashCode( ) ;
    }

    /**
     *  Returns a String representation of this object.
     *
     *  @return Returns a String representation of this object.
     *
     **/
    public String toString( )
    {
        Reference           thisReference   = getReference( ) ;

        /*
         * If the reference is null then return the String
         * representation of <tt>null</tt>.
         */
        if ( thisReference == null )
        {
            // A missing reference and a cleared referent both render as the text null.
            return String.valueOf( thisReference ) ;
        }

        /*
         * Everything seems to be pointing at a valid object instance
         * So lets return the String representation of the referent.
         */
        return String.valueOf( thisReference.get( ) ) ;
    }

    /**
     *  Serialize the wrapped {@link Reference} object
     *  along with some additional attributes.
     *
     **/
    private void writeObject( ObjectOutputStream outputStream )
                    throws IOException
    {
        // The referent is written in place of the transient reference, so a live referent must
        // itself be serializable. A cleared referent is written as null.
        Reference               theReference    = getReference( ) ;
        Object                  theReferent     = ( theReference == null ) ? null : theReference.get( ) ;

        // Default fields, which hold the reference class, are written first and the referent
        // second. readObject reads them back in that same order.
        outputStream.defaultWriteObject( ) ;
        outputStream.writeObject( theReferent ) ;
    }


    /**
     *  De-serialize the wrapped {@link Reference} object
     *  along with some additional attributes.
     *
     **/
    private void readObject( ObjectInputStream inputStream )
                    throws IOException, ClassNotFoundException
    {
        inputStream.defaultReadObject( ) ;

        try
        {
            // getConstructor finds only public constructors. The lookup happens before the
            // referent is read, so when it fails the referent is left unread in the stream.
            Constructor         constructor     = referenceClass.getConstructor( CONSTRUCTOR_PARAMETERS ) ;
            Object              theReferent     = inputStream.readObject( ) ;

            // Only the one-argument constructor is used, so the rebuilt reference has no
            // ReferenceQueue, whatever queue the original had.
            reference = (Reference)constructor.newInstance( new Object[] { theReferent } ) ;
        }
        catch ( InstantiationException caughtException )
        {
            // Every reflection failure surfaces as IOException carrying only the message text of
            // the cause.
            throw new IOException
            (
                "The object could not be deserialized due to an exception."
                + "  exception=[ " + caughtException + " ]"
            ) ;
        }
        catch ( InvocationTargetException caughtException )
        {
            throw new IOException
            (
                "The object could not be deserialized due to an exception."
                + "  exception=[ " + caughtException + " ]"
            ) ;
        }
        catch ( NoSuchMethodException caughtException )
        {
            throw new IOException
            (
                "The object could not be deserialized due to an exception."
                + "  exception=[ " + caughtException + " ]"
            ) ;
        }
        catch ( IllegalAccessException caughtException )
        {
            throw new IOException
            (
                "The object could not be deserialized due to an exception."
                + "  exception=[ " + caughtException + " ]"
            ) ;
        }
    }

    /**
     *  A simple main used to test this class.
     *
     **/
    public static void main( String[] args )
    {
        try
        {
            // Both references wrap the same string, so the first block prints true and the hash of
            // "Hello". After the round trip rw1 holds the deserialized string, which still matches
            // rw2 through String.equals.
            String          referent        = "Hello" ;

            SoftReference               sr1         = new SoftReference( referent ) ;
            SoftReference               sr2         = new SoftReference( referent ) ;

            ReferenceWrapper            rw1         = new ReferenceWrapper( sr1 ) ;
            ReferenceWrapper            rw2         = new ReferenceWrapper( sr2 ) ;

            System.out.println( "rw1.equals( rw2 ) = " + rw1.equals( rw2 ) ) ;
            System.out.println( "rw1.toString( ) = " + rw1 ) ;
            System.out.println( "rw1.hashCode( ) = " + rw1.hashCode( ) ) ;

            ByteArrayOutputStream           bytesOutputStream   = new ByteArrayOutputStream( ) ;
            ObjectOutputStream              objectOutputStream  = new ObjectOutputStream( bytesOutputStream ) ;

            objectOutputStream.writeObject( rw1 ) ;

            byte[]                          theBytes            = bytesOutputStream.toByteArray( ) ;
            ByteArrayInputStream            bytesInputStream    = new ByteArrayInputStream( theBytes ) ;
            ObjectInputStream               objectInputStream   = new ObjectInputStream( bytesInputStream ) ;

            rw1 = (ReferenceWrapper)objectInputStream.readObject( ) ;


            System.out.println( "\n********************\n\n" ) ;


            System.out.println( "rw1.equals( rw2 ) = " + rw1.equals( rw2 ) ) ;
            System.out.println( "rw1.toString( ) = " + rw1 ) ;
            System.out.println( "rw1.hashCode( ) = " + rw1.hashCode( ) ) ;
        }
        catch ( Exception caughtException )
        {
            caughtException.printStackTrace( ) ;
        }
    }

}
