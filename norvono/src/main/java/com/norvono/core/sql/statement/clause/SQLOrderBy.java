package com.norvono.core.sql.statement.clause;

import com.norvono.core.sql.SQLReadColumn;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.statement.SQLPropertyKey;
import com.norvono.core.sql.statement.SQLStatement;
import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class builds the ORDER BY clause portion of an SQL statement.
 * Represent a logical ORDER BY clause portion of an SQL statement.
 * Thread safety for this type is the responsibility of the user of this type.
 */
public final class SQLOrderBy extends AbstractSQLClauseBuilder
    implements SQLClauseBuilder, SQLOrderByClauseable, Serializable {
    /**
     * Mapping of all of the ordering properties to their sort direction.  Is Boolean
     * instance indicating how the particular property should be sorted.  If its value is
     * "true", then the field should be sorted in ascending order.  If "false", then
     * the field should be sorted in descending order.  The map key is an instance of
     * an SQLPropertyKey.
     */
    private Map propertyMap = new LinkedHashMap();

    /** Immutable clause of represent the ORDER BY clause portion of an SQL statement. */
    private SQLOrderByClause clause = null;

    /**
     * Construct empty instance.
     */
    public SQLOrderBy() {
        // Default no-arg constructor.
    }

    /**
     * Construct instance defining a simple ordering on a property in ascending
     * order since the sort direction has not been defined.
     * @param propName  Name of the property on which to order this data.
     * Cannot be null.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLOrderBy( final String propName ) throws NullPointerException {
        // Without a table index the ordering applies to table index 0, and without a direction it
        // sorts ascending.
        this( 0, propName, true );
    }

    /**
     * Construct instance defining a simple ordering on a property.
     * @param propName  Name of the property on which to order this data.
     * Cannot be null.
     * @param asc  True if the data should be ordered in ascending order.
     * False if the data should be ordered in descending order.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLOrderBy( final String propName, final boolean asc ) throws NullPointerException {
        this( 0, propName, asc );
    }

    /**
     * Construct instance defining a simple ordering on a property in ascending
     * order since the sort direction has not been defined.
     * @param tableIndex  Index of the table in the SQL statement where his column exists.
     * @param propName  Name of the property on which to order this data.
     * Cannot be null.
     * @throws IllegalArgumentException  If any of the parameters are invalid.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLOrderBy( final int tableIndex, final String propName )
        throws IllegalArgumentException, NullPointerException {
        this( tableIndex, propName, true );
    }

    /**
     * Construct instance defining a simple ordering on a property.
     * @param tableIndex  Index of the table in the SQL statement where his column exists.
     * @param propName  Name of the property on which to order this data.
     * Cannot be null.
     * @param asc  True if the data should be ordered in ascending order.
     * False if the data should be ordered in descending order.
     * @throws IllegalArgumentException  If any of the parameters are invalid.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLOrderBy( final int tableIndex, final String propName, final boolean asc )
        throws IllegalArgumentException, NullPointerException {
        this();
        // The map is empty at this point, so no duplicate check is needed. Nothing here checks
        // tableIndex or propName, so the declared exceptions can only come from building the
        // SQLPropertyKey.
        propertyMap.put( new SQLPropertyKey( tableIndex, propName ), ( asc ? Boolean.TRUE : Boolean.FALSE ) );
    }

    /**
     * Retrieve the mapping of the ordering properties to their sort direction.
     * @return  Unmodifiable, ordered map of SQLPropertyKey to Boolean; true means ascending.
     */
    public Map getPropertyMap() {
        if( isCompleted() ) {
            return clause.getPropertyMap();
        }
        // This is a live, read-only view: it shows properties added later through then().
        return Collections.unmodifiableMap( propertyMap );
    }

    /**
     * Configure the ordering to fall back to sort on this property in ascending order once all of the criteria
     * properties are met and compared.
     * @param propName  Name of the property on which to order this data.
     * Cannot be null.
     * @return  Reference to this object to assist in further configuration of this.
     * @throws IllegalStateException  If an ordering mechanism is already defined for the specified property.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLOrderBy then( final String propName ) throws NullPointerException, IllegalStateException {
        return this.then( 0, propName, true );
    }

    /**
     * Configure the ordering to fall back to sort on this property once all of the criteria
     * properties are met and compared.
     * @param propName  Name of the property on which to order this data.
     * Cannot be null.
     * @param asc  True if the data should be ordered in ascending order.
     * False if the data should be ordered in descending order.
     * @return  Reference to this object to assist in further configuration of this.
     * @throws IllegalStateException  If an ordering mechanism is already defined for the specified property.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLOrderBy then( final String propName, final boolean asc )
        throws NullPointerException, IllegalStateException {
        return this.then( 0, propName, asc );
    }

    /**
     * Configure the ordering to fall back to sort on this property in ascending order once all of the criteria
     * properties are met and compared.
     * @param tableIndex  Index of the table in the SQL statement where his column exists.
     * @param propName  Name of the property on which to order this data.
     * Cannot be null.
     * @return  Reference to this object to assist in further configuration of this.
     * @throws IllegalArgumentException  If any of the parameter values are invalid.
     * @throws IllegalStateException  If an ordering mechanism is already defined for the specified property.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLOrderBy then( final int tableIndex, final String propName )
        throws IllegalArgumentException, IllegalStateException, NullPointerException {
        return this.then( tableIndex, propName, true );
    }

    /**
     * Configure the ordering to fall back to sort on this property once all of the criteria
     * properties are met and compared.
     * @param tableIndex  Index of the table in the SQL statement where his column exists.
     * @param propName  Name of the property on which to order this data.
     * Cannot be null.
     * @param asc  True if the data should be ordered in ascending order.
     * False if the data should be ordered in descending order.
     * @return  Reference to this object to assist in further configuration of this.
     * @throws IllegalArgumentException  If any of the parameter values are invalid.
     * @throws IllegalStateException  If an ordering mechanism is already defined for the specified property.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLOrderBy then( final int tableIndex, final String propName, final boolean asc )
        throws IllegalArgumentException, IllegalStateException, NullPointerException {
        assertNotCompleted();
        SQLPropertyKey key = new SQLPropertyKey( tableIndex, propName );
        // Duplicates are found by key equality alone, so naming the same property again with the
        // other direction is still rejected.
        if( propertyMap.containsKey( key ) ) {
            throw new IllegalStateException( "A ordering is already defined for the specified property."
                + "  key=[ " + key + " ]" );
        }
        // LinkedHashMap keeps insertion order, and that order is the sort precedence: the first
        // property added is the primary sort key.
        propertyMap.put( key, ( asc ? Boolean.TRUE : Boolean.FALSE ) );
        return this;
    }

    /**
     * This internal method is for obtaining a string representation of this operation.
     * @return  String representation of this object.
     */
    public String toString() {
        if( isCompleted() ) {
            return super.toString()
                + ", clause=[ " + clause + " ]";
        }
        return super.toString()
            + ", orderBy=[ " + orderByString( this.getPropertyMap() ) + " ]";
    }

    /**
     * Build a readable representation of the ordering properties, marking descending ones.
     * @param propertyMap  Mapping of property keys to sort direction.  May be null.
     * @return  String representation of the ordering.
     */
    private static String orderByString( final Map propertyMap ) {
        // A null map renders as an empty string; an empty map also gives an empty string.
        if( propertyMap == null ) {
            return "";
        }
        int mapSize = propertyMap.size();
        // The capacity is only a sizing guess: two entries start the buffer at 100 + 2 * 70 = 240
        // characters.
        StringBuffer sb = new StringBuffer( 100 + mapSize * 70 );
        Map.Entry entry = null;
        String separator = "";
        for( Iterator iter = propertyMap.entrySet().iterator(); iter.hasNext(); ) {
            entry = (Map.Entry)iter.next();
            sb.append( separator )
                .append( entry.getKey() );
            // Ascending is the SQL default and is left unmarked; only descending entries carry
            // DESC.
            if( ! ( (Boolean)entry.getValue() ).booleanValue() ) {
                sb.append( " DESC" );
            }
            separator = ", ";
        }
        return sb.toString();
    }

    /** {@inheritDoc} */
    public SQLOrderByClause clause() {
        if( clause == null ) {
            // The clause wraps the builder's map in an unmodifiable view instead of copying it.
            clause = new Clause( propertyMap );
            // Pointing the field at the view means the builder keeps no modifiable reference, so
            // the clause's ordering cannot change once completed.
            propertyMap = clause.getPropertyMap();
            markCompleted();
        }
        return clause;
    }

    /**
     * This is a private, immutable representation of an ORDER BY clause to manage the {@link #clause()}
     * method call.
     */
    private static class Clause extends AbstractSQLClause
        implements SQLOrderByClause, Serializable {
        /**
         * Mapping of all of the ordering properties to their sort direction.  Is Boolean
         * instance indicating how the particular property should be sorted.  If its value is "true",
         * then the field should be sorted in ascending order.  If "false", then
         * the field should be sorted in descending order.  The map key is an instance of
         * an SQLPropertyKey.
         */
        private Map propertyMap;

        /**
         * Private constructor...it would be inadvisable to construct an object through
         * injected parameters.
         * @param propertyMap  Mapping of all of the ordering properties to their sort
         * direction.  A SQLPropertyKey is the key of the map and the value must be
         * a Boolean instance indicating how the particular property should be sorted.
         * If its value is "true", then the field should be sorted in ascending
         * order.  If "false", then the field should be sorted in descending order.
         * Is never null.
         * @throws NullPointerException  If the property map is null.
         */
        private Clause( final Map propertyMap ) throws NullPointerException {
            // A null map fails here with NullPointerException from Collections.unmodifiableMap.
            this.propertyMap = Collections.unmodifiableMap( propertyMap );
        }

        /** {@inheritDoc} */
        public Map getPropertyMap() {
            return propertyMap;
        }

        /** {@inheritDoc} */
        public StringBuffer append( final StringBuffer sb, final SQLStatement stmt,
            final SQLTranslator xl, final boolean includeTableAliases )
            throws NullPointerException, IndexOutOfBoundsException, IllegalArgumentException {
            Map propertyMap = this.getPropertyMap();
            SQLPropertyKey key = null;
            Boolean sortOrderType = null;
            int tableIndex;
            String propName, tableAlias;
            List readCols;
            SQLTable table;
            String separator = "";
            for( Iterator iter = propertyMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter.next();
                key = (SQLPropertyKey)entry.getKey();
                sortOrderType = (Boolean)entry.getValue();
                tableIndex = key.getTableIndex();
                propName = key.getPropertyName();
                table = stmt.getSQLTable( tableIndex );
                tableAlias = null;
                // When aliases are not wanted, a null alias is passed to each column, which then
                // has no table prefix.
                if( includeTableAliases ) {
                    tableAlias = stmt.getTableAlias( tableIndex );
                }
                readCols = table.getSQLReadColumns( propName );
                // A property the table does not know as a read property is rejected. An empty
                // column list appends nothing and leaves the separator unchanged.
                if( readCols == null ) {
                    throw new IllegalArgumentException( "At least one property is not recognized as a read property."
                        + "  propName=[ " + propName + " ]" );
                }
                // The separator becomes ", " only after a column is written, so the first column
                // has no leading comma. It then carries over to the columns of later properties.
                for( Iterator colIter = readCols.iterator(); colIter.hasNext(); separator = ", " ) {
                    sb.append( separator );
                    ((SQLReadColumn)colIter.next()).appendColumnNameText( sb, xl, tableAlias );
                    // One property may span several columns, and each one gets its own DESC.
                    if( !sortOrderType.booleanValue() ) {
                        sb.append( " DESC" );
                    }
                }
            }
            return sb;
        }

        /** {@inheritDoc} */
        public SQLOrderByClause clause() {
            return this;
        }

        /** {@inheritDoc} */
        public boolean equals( final Object obj ) {
            if( obj == null ) {
                return false;
            } else if( this == obj ) {
                return true;
            } else if( getClass() != obj.getClass() ) {
                return false;
            }
            SQLOrderByClause other = (SQLOrderByClause)obj;
            Map map1 = this.getPropertyMap();
            Map map2 = other.getPropertyMap();
            // Equal sizes ensure the second iterator has an entry for every step of the first.
            if( map1.size() != map2.size() ) {
                return false;
            }
            Iterator iter1 = map1.entrySet().iterator();
            Iterator iter2 = map2.entrySet().iterator();
            for( ; iter1.hasNext(); ) {
                // Entries are compared pairwise in iteration order, so the same properties listed
                // in another order are not equal; the order is the sort precedence.
                if( !((Map.Entry)iter1.next()).equals( (Map.Entry)iter2.next() ) ) {
                    return false;
                }
            }
            return true;
        }

        /** {@inheritDoc} */
        public int hashCode() {
            int h1 = 0;
            Map map1 = this.getPropertyMap();
            if( map1 != null ) {
                // Example: three entries hash as 3 ^ hash(entry0) ^ hash(entry1). This stays
                // consistent with equals, because equal clauses share both size and entry order.
                h1 ^= map1.size();
                // Only the first two entries contribute to the hash.
                Iterator iter1 = map1.entrySet().iterator();
                for( int i = 0; ( i < 2 ) && iter1.hasNext(); i++ ) {
                    Object obj = iter1.next();
                    if( obj != null ) {
                        h1 ^= obj.hashCode();
                    }
                }
            }
            return h1;
        }

        /** {@inheritDoc} */
        public String toString() {
            return orderByString( this.getPropertyMap() );
        }

    }

}
