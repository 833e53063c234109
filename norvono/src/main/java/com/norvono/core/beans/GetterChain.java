package com.norvono.core.beans;

import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.primitive.BooleanPrimitive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* A <tt>GetterChain</tt> is an immutable object that indicates a linear list of
* {@link Getter}s.
*
* GetterChain instances are used to extract property values from an object in a structured
* way based on the property "name" and how those property names resolve to a Getter chain.
*/
public final class GetterChain implements Serializable {
    /**
     * Per-thread cache of parsed chains keyed by expression. A parse yielding no getters throws
     * instead of caching an empty chain.
     */
    private static final ThreadLocalCache GETTER_CHAIN_CACHE =
        new ThreadLocalCache() {
            @Override
            protected CachedValue obtainValue(Object key) {
                List list = Getter.parseGetters( key.toString() );
                if( list == null || (list.size()==0) )
                    throw new IllegalArgumentException(
                        "The returned list of getters was null or empty for the specified property expression." +
                        "  expr=[ " + key + " ]" +
                        ", list=[ " + list + " ]" );

                // Skips the public constructor's copying and null checks, which is why the parsed
                // list must be non-empty here.
                GetterChain value = new GetterChain( list, false );
                return new SimpleCachedValue( value );
            }
        };

    /**
    * The {@link java.util.List List} of {@link Getter}s.
    */
    private List getters;

    /**
    * The string expression parsed into an instance of this class.
    */
    private String expression;

    /*=====================================================================================*
     *  CONSTRUCTORS
     *=====================================================================================*/
    /** 
    * Constructs a chain parsed from the specified property expression.
    */
    public GetterChain( String propertyName )
        throws IllegalArgumentException {

        // Copies the fields of the cached chain, so this instance shares its getters list with
        // every chain parsed from the same expression.
        GetterChain value =
            (GetterChain)GETTER_CHAIN_CACHE.get( propertyName ).getValue();
        this.getters = value.getters;
        this.expression  = value.expression;
    }

    /**
    * Constructs a new path with a <code>List</code> instance of type elements 
    * of {@link Getter}.  This GetterChain will contain an immutable list copy
    * of the specified parameter 
    *
    * @param getters the non-empty list of non-null Getter instances.
    * @exception NullPointerException if the specified parameter is null or if there are
    * any null elements
    * @exception IllegalArgumentException if the specified list is empty
    * @exception ClassCastException if an element is not of type {@link Getter}
    */
    public GetterChain( List getters )
        throws NullPointerException, IllegalArgumentException, ClassCastException {

        if( getters == null ) {
            throw new NullPointerException( 
                "The specified parameter cannot be null.");
        }

        if( getters.size() == 0 ) {
            throw new IllegalArgumentException(
                "The specified list cannot be empty.");
        }

        // Copied and wrapped as unmodifiable so later changes by the caller cannot alter this
        // immutable chain.
        this.getters = new ArrayList( getters.size() );
        int i = 0;
        Iterator iter = getters.iterator();
        while( iter.hasNext() ) {
            Getter getter = (Getter)iter.next();

            if( getter == null ) {
                throw new NullPointerException( 
                    "The specified list cannot contain null elements." +
                    "  index=[ " + i + " ]" +
                    ", list=[ " + getters + " ]" );
            }

            this.getters.add( getter );
            i++;
        }

        this.getters = Collections.unmodifiableList( this.getters );
        this.expression = asExpression( this.getters );
    }

    private GetterChain( List getters, boolean sane ) {
        this.getters = getters;
        this.expression = asExpression( this.getters );
    }

    /*=====================================================================================*
     *  PUBLIC METHODS
     *=====================================================================================*/
    /**
    * Gets the property extracted from the object passed in, or <code>null</code> if 
    * any of the expressions were not satisfied.  If an intermediate expression yields null, then
    * the subsequent getters are not called and null is returned immediately.
    *
    * @param rootBean the root bean from which to drill down the bean expressions
    * @return the result of one call to the root bean followed by any number of subsequent expressions
    * evaluated.
    */
    public Object getProperty( Object rootBean ) {
        Object bean = rootBean;

        Iterator iter = this.getters.iterator();
        // Stops at the first null, so later getters never receive a null bean.
        while( iter.hasNext() && bean != null ) {
            Getter getter = (Getter)iter.next();
            bean = getter.getProperty( bean );
        }

        return bean;
    }

    /**
    * Gets the property extracted from the object passed in or <code>null</code> if 
    * any of the expressions were not satisfied.  Evaluation stops when an intermediate
    * value is null or the specified {@link BooleanPrimitive} is set to <code>true</code>.
    * Afterwards the BooleanPrimitive is set to whether evaluation stopped on an
    * intermediate null before the last getter.
    *
    * @param rootBean the object from which the bean chain is called
    * @param boolPrim the BooleanPrimitive instance to write to and read from the final
    * result for proper null behavior. 
    */
    public Object getProperty( Object rootBean, BooleanPrimitive boolPrim ) {
        Object bean = rootBean;

        Iterator iter = this.getters.iterator();
        // A getter may set boolPrim.value to stop the chain early. The intermediate bean is then
        // returned, and boolPrim.value is reset to false below when that bean is non-null.
        while( iter.hasNext() && bean != null && (boolPrim == null || !boolPrim.value)  ) {
            Getter getter = (Getter)iter.next();
            // If boolPrim.value is already true on entry, no getter runs and rootBean is returned
            // unchanged.
            bean = getter.getProperty( bean , boolPrim );
        }

        if( boolPrim != null ) {
            // True only when evaluation stopped on a null with getters left, meaning the null came
            // from an intermediate step rather than the final value. For a.b.c, a null from a
            // gives true; a null from c gives false.
            boolean ambiguousNull = 
                    iter.hasNext()
                &&  bean == null;
            boolPrim.value = ambiguousNull;
        }

        return bean;
    }

    /**
    * Gets the list of getters that this class is initialized with upon instantiation.
    * This method will return the same value for this instance's lifetime.
    *
    * @return the list of getters used in creating this {@link GetterChain}.
    */
    public List getGetters() {
        return this.getters;
    }

    /**
    * Parses the specified expression and returns the getters
    * within that expression, parsed out into an instance of
    * {@link GetterChain}.
    */
    public static GetterChain parse( String expr ) {
        CachedValue value = GETTER_CHAIN_CACHE.get( expr );
        return (GetterChain)value.getValue();
    }

    /*=====================================================================================*
     *  ANNOTATED METHODS
     *=====================================================================================*/
    @Override
    public boolean equals( Object obj ) {
        if( obj == null )
            return false;

        if( this == obj )
            return true;

        Class objClass = obj.getClass();
        Class thisClass = getClass();
        if( thisClass != objClass )
            return false;

        GetterChain gc = (GetterChain)obj;
        // Same list instance means both came from one cached parse; otherwise equality falls back
        // to the expression text.
        if( this.getters == gc.getters )
            return true;

        return this.expression.equals( gc.expression );
    }

    @Override
    public int hashCode() {
        return this.getters.hashCode();
    }

    /**
     * Joins the getters' toString values with dots; getters printing as a, b and c give "a.b.c".
     * Capacity is a guess of 50 characters per getter.
     */
    private static String asExpression( List getters ) {
        StringBuffer expr = new StringBuffer( getters.size() * 50 );

        Iterator iter = getters.iterator();
        String delim = "";
        while( iter.hasNext() ) {
            expr.append( delim );
            expr.append( iter.next() );
            delim= ".";
        }

        return expr.toString();
    }

    @Override
    public String toString() {
        return this.expression;
    }

    /**
     * Evaluates the expression in the first argument against a small nested structure of maps,
     * lists and arrays, then against nestedArray alone.
     */
    public static void main( String[] argv ) {
        try {
            if( argv.length == 0 ) {
                System.err.println( "Must specify at least one argument.");
                return;
            }

            GetterChain parser = GetterChain.parse( argv[0] );
            List getters = parser.getGetters();
            System.out.println( getters.size() + " : " + parser );

            int[] intArray = { 1, 2, 3 };
            Object[] objArray = { new Integer( 4 ) , new Integer( 5 ) , new Boolean( false ) };
            Object[] nestedArray = { (Object)intArray, (Object)objArray };

            List b1 = new ArrayList();
            b1.add( intArray );
            b1.add( objArray );
            b1.add( nestedArray );

            Map b2 = new HashMap();
            b2.put( "foo", intArray );
            b2.put( "bar", objArray );
            b2.put( "phoo" , b1 );

            Map root = new HashMap();
            root.put( "foox", b2 );
            root.put( "barx", new Date() );

            Object prop = parser.getProperty( root );
            System.out.println( prop );
            System.out.println( " - - - - - - - - - - - -" );
            System.out.println( parser.getProperty( nestedArray ) );
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

}
