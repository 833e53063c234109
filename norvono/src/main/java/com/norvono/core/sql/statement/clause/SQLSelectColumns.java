package com.norvono.core.sql.statement.clause;

import com.norvono.core.beans.BeanUtilities;
import com.norvono.core.beans.DynamicBean;
import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.statement.SQLExpr;
import com.norvono.core.sql.statement.SQLExpression;
import com.norvono.core.sql.statement.SQLPropertyComparator;
import com.norvono.core.sql.statement.SQLPropertyKey;
import com.norvono.core.sql.statement.SQLReadColumnExpression;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * SQL column names for a SELECT clause.  Once clause() is called on this object, the
 * property map can no longer be changed.
 */
public class SQLSelectColumns extends AbstractSQLClauseBuilder implements SQLClauseBuilder, SQLSelectColumnsClauseable, Serializable {

    /**
     * Sorted column set. Keys are SQLPropertyKey for plain properties, with a null value, or a
     * String meta property name for extra columns, with a SQLReadColumnExpression value. After
     * clause() this field holds the clause's read-only view instead of the original TreeMap.
     */
    private SortedMap propertyMap;

    /**
     * Null until clause() is first called. Once it is non-null the column set is frozen.
     */
    private SQLSelectColumnsClause clause;

    /**
     * Create an empty instance.  Use add ( ) / add ( collection ) to add properties.
     */
    public SQLSelectColumns() {
        // The map holds both SQLPropertyKey and String keys, so the comparator must order the two
        // types against each other. TreeMap also uses it to decide which keys count as duplicates.
        SQLPropertyComparator comparator = SQLPropertyComparator.ASCENDING_STRINGS_FIRST;
        this.propertyMap = new TreeMap( comparator );
        this.clause = null;
    }

    /**
     * Create an instance with a single property in it.
     *
     * @param propertyName the property name for the column name.
     * @throws NullPointerException are not allowed and will result in this exception
     */
    public SQLSelectColumns( String propertyName ) throws NullPointerException {
        // Every overload that leaves out pos uses position 0.
        this( 0, propertyName );
    }

    /**
     * Create an instance with a single property in it.
     *
     * @param pos the position number of these columns, used for ordering in the resulting SQL statement.
     * @param propertyName the property name for the column name.
     * @throws IllegalArgumentException if the position is invalid
     * @throws NullPointerException are not allowed and will result in this exception
     */
    public SQLSelectColumns( int pos, String propertyName ) throws IllegalArgumentException, NullPointerException {
        this();
        // The value stays null because a plain property has no read expression, unlike the extra
        // columns added under a meta property name.
        this.propertyMap.put( new SQLPropertyKey( pos, propertyName ), null );
    }

    /**
     * Create an instance with the properties in the provided Set object.
     *
     * @param propertyNames The property names for column names.
     * @throws NullPointerException are not allowed and will result in this exception
     */
    public SQLSelectColumns( Set propertyNames ) throws NullPointerException {
        this( 0, propertyNames );
    }

    /**
     * Create an instance with the properties in the provided Set object.
     *
     * @param pos the position number of these columns, used for ordering in the resulting SQL statement.
     * @param propertyNames The property names for column names.
     * @throws IllegalArgumentException if the position is invalid
     * @throws NullPointerException are not allowed and will result in this exception
     */
    public SQLSelectColumns( int pos, Set propertyNames ) throws IllegalArgumentException, NullPointerException {
	this();
        // Every element must be a String, or the cast throws ClassCastException. An empty set
        // yields no columns, a null set throws NullPointerException here, and names that compare
        // equal collapse into one entry.
        Iterator iter = propertyNames.iterator();
        while( iter.hasNext() ) {
            this.propertyMap.put( new SQLPropertyKey( pos, ( ( String )iter.next() ) ), null );
        }
    }

    /**
     * Create an instance with the properties from this DynamicBean object.
     * The column names will match those in the DynamicBean as returned from dynamicBean.beanProperties ( ).
     * This constructor only adds dirty properties.
     *
     * @param bean the DynamicBean for getting properties from.
     * @throws NullPointerException if the DynamicBean is null
     */
    public SQLSelectColumns( DynamicBean bean ) throws NullPointerException {
        this( 0, bean, true );
    }

    /**
     * Create an instance with the properties from this DynamicBean object.
     * This constructor only adds dirty properties.
     *
     * @param pos the position number of these columns, used for ordering in the resulting SQL statement.
     * @param bean the DynamicBean for getting properties from.
     * @throws IllegalArgumentException if the position is invalid
     * @throws NullPointerException if the DynamicBean is null
     */
    public SQLSelectColumns( int pos, DynamicBean bean ) throws IllegalArgumentException, NullPointerException {
        this( pos, bean, true );
    }

    /**
     * Create an instance with the properties from this DynamicBean object.
     * The column names will match those in the DynamicBean as returned from dynamicBean.beanProperties ( ).
     * The dirtyOnly parameter specifies that only the dirty properties will be used.
     *
     * @param bean the DynamicBean for getting properties from.
     * @param dirtyOnly true if only the dirty properties are to be included.
     * @throws NullPointerException if the DynamicBean is null
     */
    public SQLSelectColumns( DynamicBean bean, boolean dirtyOnly ) throws NullPointerException {
        this( 0, bean, dirtyOnly );
    }

    /**
     * Create an instance with the properties from this DynamicBean object.
     * The column names will match those in the DynamicBean as returned from dynamicBean.beanProperties ( ).
     *
     * @param pos the position number of these columns, used for ordering in the resulting SQL statement.
     * @param bean the DynamicBean for getting properties from.
     * @param dirtyOnly true if only the dirty properties are to be included.
     * @throws IllegalArgumentException if the position is invalid
     * @throws NullPointerException if the DynamicBean is null
     */
    public SQLSelectColumns( int pos, DynamicBean bean, boolean dirtyOnly ) throws IllegalArgumentException, NullPointerException {
        // Only the key sets are used, so property values never reach the column list. With
        // dirtyOnly, a bean with no dirty properties yields an empty column set.
        this( pos, dirtyOnly ? BeanUtilities.getDirtyProperties( bean ).keySet() : bean.beanProperties().keySet() );
    }

    /**
     * Create an instance with a single extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param expressionText the SQL expression text to read the column.
     * @throws NullPointerException if the metaPropertyName or expressionText are null
     */
    public SQLSelectColumns( String metaPropertyName, String expressionText, SQLReader reader ) throws NullPointerException {
        this( metaPropertyName, new SimpleSQLTextFragment( expressionText ), reader );
    }

    /**
     * Create an instance with a single extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param fragment the SQL expression text fragment to read the column.
     * @throws NullPointerException if the metaPropertyName or fragment are null
     */
    public SQLSelectColumns( String metaPropertyName, SQLTextFragment fragment, SQLReader reader ) throws NullPointerException {
        this( metaPropertyName, new SQLExpr( fragment ), reader );
    }

    /**
     * Create an instance with a single extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param expr the SQL expression text fragment to read the column.
     * @throws NullPointerException if the metaPropertyName or SQLExpr are null
     */
    public SQLSelectColumns( String metaPropertyName, SQLExpr expr, SQLReader reader ) throws NullPointerException, IllegalStateException {
        this( metaPropertyName, expr.expression(), reader );
    }

    /**
     * Create an instance with a single extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param expression the SQL expression to read the column.
     * @throws NullPointerException if the metaPropertyName or SQLExpression are null
     */
    public SQLSelectColumns( String metaPropertyName, SQLExpression expression, SQLReader reader ) throws NullPointerException {
        this( metaPropertyName, new SQLReadColumnExpression( expression, reader ) );
    }

    /**
     * Create an instance with a single extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param expression the column expression to read the column.
     * @throws NullPointerException if the metaPropertyName or SQLReadColumnExpression are null
     */
    public SQLSelectColumns( String metaPropertyName, SQLReadColumnExpression expression ) throws NullPointerException {
        this();
        // Checked explicitly because TreeMap would otherwise store a null expression without any
        // error.
        if ( metaPropertyName == null || expression == null ) {
            throw new NullPointerException( "None of the specified parameters may be null.  metaPropertyName=[ " + metaPropertyName + " ], columnExpression=[ " + expression + " ]" );
        }
        // The bare String key marks this as an extra column. Adding the same name again replaces
        // the earlier expression.
        this.propertyMap.put( metaPropertyName, expression );
    }

    public SortedMap getPropertyMap( ) {
        // Both branches return a read-only map, so callers can never change the column set through
        // this method.
        if ( isCompleted( ) ) {
            return this.clause.getPropertyMap( );
        }
        return Collections.unmodifiableSortedMap( this.propertyMap );
    }

    /**
     * Adds new property names to the set of column names.
     *
     * @param propertyName the property name for the new column name.
     * @return this SQLSelectColumns object (for chaining add/add calls).
     * @throws NullPointerException if the property name value is null
     * @throws IllegalStateException if clause ( ) has been called
     */
    public SQLSelectColumns add( String propertyName ) throws NullPointerException, IllegalStateException {
        return add( 0, propertyName );
    }

    /**
     * Adds new property names to the set of column names.
     *
     * @param pos the position number of these columns, used for ordering in the resulting SQL statement.
     * @param propertyName the property name for the new column name.
     * @return this SQLSelectColumns object (for chaining add/add calls).
     * @throws IllegalArgumentException if the position is invalid
     * @throws NullPointerException if the property name value is null
     * @throws IllegalStateException if clause ( ) has been called
     */
    public SQLSelectColumns add( int pos, String propertyName ) throws IllegalArgumentException, NullPointerException, IllegalStateException {
        // Throws once clause() has run. The check comes before the put, so a frozen set is never
        // touched.
        assertNotCompleted( );
	this.propertyMap.put( new SQLPropertyKey( pos, propertyName ), null );
        return this;
    }

    /**
     * Adds new property names to the set of column names.
     *
     * @param propertyNames Set of property names to set as column names.
     * @return this SQLSelectColumns object (for chaining add/add calls).
     * @throws NullPointerException if the Set value is null
     * @throws IllegalStateException if clause ( ) has been called
     */
    public SQLSelectColumns add( Set propertyNames ) throws NullPointerException, IllegalStateException {
        return add( 0, propertyNames );
    }

    /**
     * Adds new property names to the set of column names.
     *
     * @param pos the position number of these columns, used for ordering in the resulting SQL statement.
     * @param propertyNames Set of property names to set as column names.
     * @return this SQLSelectColumns object (for chaining add/add calls).
     * @throws IllegalArgumentException if the position is invalid
     * @throws NullPointerException if the Set value is null
     * @throws IllegalStateException if clause ( ) has been called
     */
    public SQLSelectColumns add( int pos, Set propertyNames ) throws IllegalArgumentException, NullPointerException, IllegalStateException {
        // The completion check runs before the set is iterated, so a frozen builder fails before
        // any element is read.
        assertNotCompleted( );
        Iterator iter = propertyNames.iterator();
        while( iter.hasNext() ) {
            this.propertyMap.put( new SQLPropertyKey( pos, ( ( String )iter.next() ) ), null );
        }
        return this;
    }

    /**
     * Adds new property names to the set of column names.
     * This method only adds dirty properties.
     *
     * @param bean DynamicBean to set as column names.
     * @return this SQLSelectColumns object (for chaining add/add calls).
     * @throws NullPointerException if the DynamicBean value is null
     * @throws IllegalStateException if clause ( ) has been called
     */
    public SQLSelectColumns add( DynamicBean bean ) throws NullPointerException, IllegalStateException {
        return add( 0, bean, true );
    }

    /**
     * Adds new property names to the set of column names.
     * This method only adds dirty properties.
     *
     * @param pos the position number of these columns, used for ordering in the resulting SQL statement.
     * @param bean DynamicBean to set as column names.
     * @return this SQLSelectColumns object (for chaining add/add calls).
     * @throws IllegalArgumentException if the position is invalid
     * @throws NullPointerException if the DynamicBean value is null
     * @throws IllegalStateException if clause ( ) has been called
     */
    public SQLSelectColumns add( int pos, DynamicBean bean ) throws IllegalArgumentException, NullPointerException, IllegalStateException {
        return add( pos, bean, true );
    }

    /**
     * Adds new property names to the set of column names.
     *
     * @param bean DynamicBean to set as column names.
     * @param dirtyOnly true if only dirty properties are to be included
     * @return this SQLSelectColumns object (for chaining add/add calls).
     * @throws NullPointerException if the DynamicBean value is null
     * @throws IllegalStateException if clause ( ) has been called
     */
    public SQLSelectColumns add( DynamicBean bean, boolean dirtyOnly ) throws NullPointerException, IllegalStateException {
        return add( 0, bean, dirtyOnly );
    }

    /**
     * Adds new property names to the set of column names.
     *
     * @param pos the position number of these columns, used for ordering in the resulting SQL statement.
     * @param bean DynamicBean to set as column names.
     * @param dirtyOnly true if only dirty properties are to be included
     * @return this SQLSelectColumns object (for chaining add/add calls).
     * @throws NullPointerException if the DynamicBean value is null
     * @throws IllegalStateException if clause ( ) has been called
     */
    public SQLSelectColumns add( int pos, DynamicBean bean, boolean dirtyOnly ) throws NullPointerException, IllegalStateException {
        // Also checked here, before the bean is read, so a completed builder fails without calling
        // into the bean.
        assertNotCompleted( );
        return add( pos, dirtyOnly ? BeanUtilities.getDirtyProperties( bean ).keySet() : bean.beanProperties().keySet() );
    }

    /**
     * Add a single additional extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param expressionText the SQL expression text to read the column.
     * @throws UnsupportedOperationException if clause ( ) has been called
     * @throws NullPointerException if the metaPropertyName or expressionText are null
     */
    public SQLSelectColumns add( String metaPropertyName, String expressionText, SQLReader reader ) throws NullPointerException {
        return add( metaPropertyName, new SimpleSQLTextFragment( expressionText ), reader );
    }

    /**
     * Add a single additional extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param fragment the SQL expression text fragment to read the column.
     * @throws NullPointerException if the metaPropertyName or fragment are null
     * @throws UnsupportedOperationException if clause ( ) has been called
     */
    public SQLSelectColumns add( String metaPropertyName, SQLTextFragment fragment, SQLReader reader ) throws NullPointerException {
        return add( metaPropertyName, new SQLExpr( fragment ), reader );
    }

    /**
     * Add a single additional extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param expr the SQL expression text fragment to read the column.
     * @throws NullPointerException if the metaPropertyName or SQLExpr are null
     * @throws UnsupportedOperationException if clause ( ) has been called
     */
    public SQLSelectColumns add( String metaPropertyName, SQLExpr expr, SQLReader reader ) throws NullPointerException, IllegalStateException {
        return add( metaPropertyName, expr.expression(), reader );
    }

    /**
     * Add a single additional extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param expression the SQL expression to read the column.
     * @throws NullPointerException if the metaPropertyName or SQLExpression are null
     * @throws UnsupportedOperationException if clause ( ) has been called
     */
    public SQLSelectColumns add( String metaPropertyName, SQLExpression expression, SQLReader reader ) throws NullPointerException {
        return add( metaPropertyName, new SQLReadColumnExpression( expression, reader ) );
    }

    /**
     * Add a single additional extra column for it.
     *
     * @param metaPropertyName the column name.
     * @param expression the column expression to read the column.
     * @return this SQLSelectColumns object (for chaining add/add calls).
     * @throws NullPointerException if the metaPropertyName or SQLReadColumnExpression are null
     * @throws UnsupportedOperationException if clause ( ) has been called
     */
    public SQLSelectColumns add( String metaPropertyName, SQLReadColumnExpression expression ) throws NullPointerException {
        // After clause() the field holds a read-only view, so the put below throws
        // UnsupportedOperationException, the documented failure for this overload.
        if ( metaPropertyName == null || expression == null ) {
            throw new NullPointerException( "None of the specified parameters may be null.  metaPropertyName=[ " + metaPropertyName + " ], columnExpression=[ " + expression + " ]" );
        }
        this.propertyMap.put( metaPropertyName, expression );
        return this;
    }

    public String toString( ) {
        // Before completion this lists the property keys. Afterwards it shows the clause's own
        // text.
        return isCompleted( ) ?
                super.toString( ) + ", clause=[ " + this.clause + " ]" :
                super.toString( ) + ", properties=[ " + propertiesString( getPropertyMap( ).keySet( ) ) + " ]";
    }

    private static String propertiesString( Collection propertyNames ) {
        // Null yields an empty string instead of an exception.
        if ( propertyNames == null ) return "";
        int size = propertyNames.size( );
        // This is only a starting capacity of 100 plus 50 per entry; for example, 4 columns
        // reserve 300 characters. The buffer grows if the names are longer.
        StringBuffer buffer = new StringBuffer( 100 + ( size * 50 ) );
        String delim = "";
        Iterator iterator = propertyNames.iterator();
        while( iterator.hasNext() ) {
            // The delimiter is empty before the first name, so the output reads "a, b, c" with no
            // leading or trailing comma.
            buffer.append( delim ).append( iterator.next( ).toString( ) );
            delim = ", ";
        }
        return buffer.toString( );
    }

    /**
     * Runs only once, and later calls return the same clause. The clause is built before the field
     * is swapped, so the original TreeMap stays reachable only through the clause's read-only
     * wrapper.
     */
    public SQLSelectColumnsClause clause( ) {
        if ( this.clause == null ) {
            this.clause = new Clause( this.propertyMap );
            this.propertyMap = this.clause.getPropertyMap( );
            // From here on every assertNotCompleted call fails.
            markCompleted( );
        }
        return this.clause;
    }

    /**
     * Frozen snapshot of the column set. Only SQLSelectColumns.clause() creates instances.
     */
    private static class Clause extends AbstractSQLClause implements SQLSelectColumnsClause, Serializable {

        private SortedMap propertyMap;

        private Clause( SortedMap propertyMap ) throws NullPointerException {
            // Wrapped once here, so every reader, including the builder, sees the same read-only
            // view.
            this.propertyMap = Collections.unmodifiableSortedMap( propertyMap );
        }

        public SortedMap getPropertyMap( ) {
            return this.propertyMap;
        }

        public SQLSelectColumnsClause clause( ) {
            return this;
        }

        /**
         * Equality requires the exact same class and equal property maps, covering both keys and
         * read expressions.
         */
        public boolean equals( Object obj ) {
            if ( obj == null ) {
                return false;
            } else if ( this == obj ) {
                return true;
            } else if ( getClass( ) != obj.getClass( ) ) {
                return false;
            }
            SQLSelectColumnsClause clause = ( SQLSelectColumnsClause )obj;
            SortedMap pm = getPropertyMap( );
            SortedMap cpm = clause.getPropertyMap( );
            return pm == null ? cpm == null : pm.equals( cpm );
        }

        /**
         * Mixes the size with only the first two entries; for example, three entries give 3 ^
         * h(e1) ^ h(e2), and an empty map hashes to 0. Equal clauses still hash alike because
         * their maps share the comparator and so iterate in the same order.
         */
        public int hashCode( ) {
            int hash = 0;
            Map pm = getPropertyMap( );
            if ( pm != null ) {
                hash ^= pm.size( );
                Set entrySet = pm.entrySet( );
                Iterator iter = entrySet.iterator( );
                for( int i = 0; i < 2 && iter.hasNext( ); ++i ) {
                    hash ^= iter.next( ).hashCode( );
                }
            }
            return hash;
        }

        /**
         * Lists the keys only. Read expressions do not appear.
         */
        public String toString( ) {
            return propertiesString( getPropertyMap( ).keySet( ) );
        }
    }
}
