package com.norvono.core.util;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

/**
 *  A type-safe enumerated constant which represents
 *  the different kinds of vertical alignment settings
 *  which may be applied onto a given object.
 *
 **/
public final class VerticalAlignment
    extends EnumeratedConstant
{
    /**
     *  Used to align objects to the top.
     *
     **/
    public static final     VerticalAlignment           TOP                         ;

    /**
     * Keys and ids must each be unique among the constants. The same literals are repeated in
     * Constants and must stay in step with these.
     */
    public static final     String                      TOP_KEY                     = "TOP" ;

    public static final     int                         TOP_ID                      = 0 ;

    /**
     *  Used to align objects to the middle.
     *
     **/
    public static final     VerticalAlignment           MIDDLE                      ;

    public static final     String                      MIDDLE_KEY                  = "MIDDLE" ;

    public static final     int                         MIDDLE_ID                   = 1 ;

    /**
     *  Used to align objects to the bottom.
     *
     **/
    public static final     VerticalAlignment           BOTTOM                      ;

    public static final     String                      BOTTOM_KEY                  = "BOTTOM" ;

    public static final     int                         BOTTOM_ID                   = 2 ;

    static
    {
        try
        {
            // Every constant is built before the provider is obtained from sealEnumeration.
            TOP             = new VerticalAlignment( TOP_KEY, TOP_ID ) ;
            MIDDLE          = new VerticalAlignment( MIDDLE_KEY, MIDDLE_ID ) ;
            BOTTOM          = new VerticalAlignment( BOTTOM_KEY, BOTTOM_ID ) ;

            // PROVIDER is declared further down as a blank final with no initializer. This
            // assignment is therefore its only value, regardless of textual order.
            PROVIDER        = sealEnumeration( VerticalAlignment.class ) ;
        }
        catch ( Exception caughtException )
        {
            // The rethrown error aborts class initialization. After that the class is unusable,
            // and later uses of it fail with NoClassDefFoundError.
            caughtException.printStackTrace( ) ;
            throw new ExceptionInInitializerError( caughtException ) ;
        }
    }

    /**
     *  Creates a new vertical alignment.
     *
     *  @param key The key which uniquely identifies this
     *             constant among all vertical alignment settings.
     *
     *  @param id The internal id which represents this constant
     *            instance.  Like the key, this value must also
     *            be unique among all vertical alignment settings.
     *
     **/
    private VerticalAlignment( String key, int id )
    {
        // The constructor is private, so these three constants are the only instances the class
        // creates.
        super( key, id ) ;
    }

    /**
     *  The dictionary which may be used to access
     *  this enumeration type.
     *
     **/
    private static final EnumerationProvider PROVIDER    ;

    /**
     *  Get the enumeration provider associated with this
     *  enumeration class.
     *
     *  @return Returns a reference to the {@link EnumerationProvider}
     *          instance which can be used to access all enumerated
     *          constants associated with this enumeration type.
     *
     **/
    public static EnumerationProvider getProvider( )
    {
        return PROVIDER ;
    }


    /**
     *  Finds the specified enumeration constant
     *  based on the specified key value.
     *
     *  @param key The key whose enumeration equivalent is desired.
     *
     *  @return Returns the VerticalAlignment instance associated
     *          with the specified key or <tt>null</tt> if that
     *          key is not valid.
     */
    public static VerticalAlignment lookup( String key )
    {
        return (VerticalAlignment)getProvider( ).lookup( key ) ;
    }

    /**
     *  Finds the specified enumeration constant
     *  based on the specified ID value.
     *
     *  @param id The ID whose enumeration equivalent is desired.
     *
     *  @return Returns the VerticalAlignment instance associated
     *          with the specified ID or <tt>null</tt> if that
     *          ID is not valid.
     */
    public static VerticalAlignment lookup( int id )
    {
        return (VerticalAlignment)getProvider( ).lookup( id ) ;
    }

    /**
     *  Finds the specified enumeration constant
     *  based on the specified key value or throw
     *  an exception.
     *
     *  @param key The key whose enumeration equivalent is desired.
     *
     *  @throws NullPointerException If the specified key is <tt>null</tt>.
     *  @throws IllegalArgumentException If the specified key doesn't correspond
     *          to any registered enumeration constant.
     *
     *  @return Returns the VerticalAlignment instance associated
     *          with the specified key.
     */
    public static VerticalAlignment find( String key )
        throws NullPointerException, IllegalArgumentException
    {
        return (VerticalAlignment)getProvider( ).find( key ) ;
    }

    /**
     *  Finds the specified enumeration constant
     *  based on the specified ID value or throw
     *  an exception.
     *
     *  @param id The ID whose enumeration equivalent is desired.
     *
     *  @throws IllegalArgumentException If the specified ID doesn't correspond
     *          to any registered enumeration constant.
     *
     *  @return Returns the VerticalAlignment instance associated
     *          with the specified ID.
     */
    public static VerticalAlignment find( int id )
        throws IllegalArgumentException
    {
        return (VerticalAlignment)getProvider( ).find( id ) ;
    }

    /**
     *  Interface used to identify references to all
     *  of the static constants defined on the primary
     *  class.
     *
     **/
    public interface Constants
    {
        /**
         *  Used to align objects to the top.
         *
         **/
        public static final     VerticalAlignment           TOP                         = VerticalAlignment.TOP ;

        /**
         * The key and id fields here are compile-time constants, so code that uses them has the
         * values built in and must be recompiled if they change. The object fields are not; they
         * are read from VerticalAlignment when this interface initializes.
         */
        public static final     String                      TOP_KEY                     = "TOP" ;

        public static final     int                         TOP_ID                      = 0 ;

        /**
         *  Used to align objects to the middle.
         *
         **/
        public static final     VerticalAlignment           MIDDLE                      = VerticalAlignment.MIDDLE ;

        public static final     String                      MIDDLE_KEY                  = "MIDDLE" ;

        public static final     int                         MIDDLE_ID                   = 1 ;

        /**
         *  Used to align objects to the bottom.
         *
         **/
        public static final     VerticalAlignment           BOTTOM                      = VerticalAlignment.BOTTOM ;

        public static final     String                      BOTTOM_KEY                  = "BOTTOM" ;

        public static final     int                         BOTTOM_ID                   = 2 ;

    }

}
