/*
 * Holds the description of one SQL table: its lower-cased name, a writable flag, its columns in
 * the order they were added, named indexes, an optional primary key and an optional identity
 * column. A table is built up step by step and then frozen. Columns are kept twice, in a list for
 * lookup by position and in an insertion-ordered map for lookup by name. Each state-changing
 * method runs the freeze check before it touches a field, and freezing swaps the collections for
 * unmodifiable wrappers. Keys, indexes and the identity column can only name columns already
 * added, because getUniqueColumnMap and setIdentityColumnName check names against the table's own
 * column map. Primary keys and indexes share an inner ordered-column-set class that fixes its
 * columns in the given order and keeps the table's view.
 */
package com.norvono.core.sql.metadata;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.AbstractViewFreezable;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simple implementation of the {@link com.norvono.core.sql.metadata.SQLTableMetaData SQLTableMetaData} interface.
 * <p>
 * <b>USAGE NOTES:</b><br>
 * <ul>
 * <li>The methods changing the state of the object throw an <code>IllegalStateException</code>
 * if the object has been frozen.  For more information, please refer to the {@link
 * com.norvono.core.util.AbstractViewFreezable AbstractViewFreezable} class.
 * </ul>
 */
public class SimpleSQLTableMetaData extends AbstractViewFreezable
                                    implements SQLTableMetaData, Serializable {

    //=============================================================================================
    // Class Definitions.
    //=============================================================================================

    /** Reference to the class definition. */
    private static final Class CLASS = SimpleSQLTableMetaData.class;

    /** Static logger. */
    @SuppressWarnings({ "UnusedDeclaration" })
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    //=============================================================================================
    // Instance Members.
    //=============================================================================================

    /** The table name. */
    private String name;

    /** Whether or not the table is writable. */
    private boolean writable;

    /** The columns of the table.  Mapping is name -> column object. */
    private Map columnMap;

    /** Unmodifiable columns names, created from the column map.  Used as a cache. */
    private Set columnNameSet;

    /** Columns of the table in the order they were added. */
    private List columnList;

    /** Map of indexes associated with this table.  Mapping is name -> index object. */
    private Map indexMap;

    /** Unmodifiable index names, created from the index map.  Used as a cache. */
    private Set indexNameSet;

    /** Primary key of the table. */
    private SQLPrimaryKeyMetaData primaryKey;

    /** Identity column, if any. */
    private String identityColumnName;

    /** Whether or not the identity column is generic. **/
    private boolean genericIdentity;

    //=============================================================================================
    // Constructors.
    //=============================================================================================

    /**
     * Basic no-arg constructor.  No table name or column information are specified.
     */
    public SimpleSQLTableMetaData() {
        // Leaves the name null, and assertValid throws on a null name, so setName must supply a
        // non-empty name before that check runs.
        this(null);
    }

    /**
     * Convenience constructor for creating a non-writable table with the specified name.
     * @param name name of the table
     */
    public SimpleSQLTableMetaData(String name) {
        // Passes writable false, so a table made this way reports isWritable() false until
        // setWritable(true) is called.
        this(name, false);
    }

    /**
     * Basic constructor accepting table name and writable parameters.
     * @param name name of the table, sanitized to lower case before storing
     * @param writable whether or not the table is writable
     */
    public SimpleSQLTableMetaData(String name, boolean writable) {
        // The entering/exiting pair brackets the body; exiting sits in finally so it runs whether
        // the body returns or throws, and most methods below repeat this pattern.
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SimpleSQLTableMetaData(...)");

        try {
            // Names are stored lower-cased, e.g. "Orders" becomes "orders", and a null name stays
            // null; String.toLowerCase() with no argument follows the JVM default locale.
            this.name = (name == null ? null : name.toLowerCase());
            this.writable  = writable;
            // LinkedHashMap keeps columns in insertion order, so iterating getColumns() or
            // getColumnNames() gives the same order as columnList.
            this.columnMap = new LinkedHashMap();
            // 20 is only the initial capacity; the list grows past it as more columns are added.
            this.columnList = new ArrayList(20);
            // Index order is not kept: HashMap iteration order is unspecified, so getIndexNames()
            // and getIndexes() may list indexes in any order.
            this.indexMap = new HashMap();
            this.primaryKey = null;
            this.identityColumnName = null;
            this.genericIdentity = false;
            // These are live views of the key sets, not snapshots, so names added later show up in
            // them. They are built before objectFrozen wraps the maps, and they keep viewing the
            // original backing maps afterwards.
            this.columnNameSet = Collections.unmodifiableSet(this.columnMap.keySet());
            this.indexNameSet = Collections.unmodifiableSet(this.indexMap.keySet());
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "SimpleSQLTableMetaData(...)");
            utilities = null;
        }

        return;
    }

    //=============================================================================================
    // Implementation of AbstractViewFreezable.
    //=============================================================================================

    /**
     * @see AbstractViewFreezable#objectFrozen()
     */
    protected void objectFrozen() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "objectFrozen()");

        try {
            // Once these fields hold unmodifiable wrappers, getColumns() and getIndexes() can
            // return them directly, and any caller's attempt to change them throws
            // UnsupportedOperationException.
            this.indexMap = Collections.unmodifiableMap(this.indexMap);
            this.columnMap = Collections.unmodifiableMap(this.columnMap);
            // columnList is wrapped as well, though no method returns it; equals, hashCode,
            // toString and getColumn(int) read it.
            this.columnList = Collections.unmodifiableList(this.columnList);
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "objectFrozen()");
            utilities = null;
        }
        
        return;
    }

    /**
     * @see AbstractViewFreezable#assertValid()
     */
    protected void assertValid() throws IllegalStateException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "assertValid()");

        try {
            // Both a null name and a zero-length name fail this check, which is why a table built
            // with the no-arg constructor needs setName first.
            if ( ( this.name == null ) || ( this.name.length() == 0 ) ) {
                throw new IllegalStateException(
                    new StringBuilder()
                    .append("The table name must be set to a non-null / non-empty value before ")
                    .append("freezing.  tableName=[ ").append(this.name).append(" ]")
                    .toString()
                );
            }
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "assertValid()");
            utilities = null;
        }

        return;
    }

    /**
     * @see AbstractViewFreezable#getView()
     */
    public SQLTableMetaData getView() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getView()");
        try {
            // Narrows the proxy from getViewProxy to this interface; a proxy that did not
            // implement SQLTableMetaData would fail here with ClassCastException.
            return (SQLTableMetaData) getViewProxy();
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getView()");
            utilities = null;
        }
    }


    //=============================================================================================
    // Implementation of the SQLTableMetaData interface.
    //=============================================================================================

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#setName(String)
     */
    public void setName(String name) throws IllegalStateException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "setName(String)");

        try {
            // The freeze check runs before the assignment, so a frozen table's name never changes;
            // the FINEST messages are built only when isLoggable says that level is on.
            assertNotFrozen();
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Specified name: ").append(name).toString());
            }
            // Applies the same lower-casing as the constructor, so getName() returns lower case or
            // null, e.g. setName("ORDERS") makes getName() return "orders".
            this.name = (name == null ? null : name.toLowerCase());
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Setting name: ").append(this.name).toString());
            }
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "setName(String)");
            utilities = null;
        }

        return;
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getName()
     */
    public String getName() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getName()");
        try {
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(this.name).toString());
            }
            // Returns the stored, already lower-cased value; no conversion happens on read.
            return this.name;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getName()");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#setWritable(boolean)
     */
    public void setWritable(boolean writable)  throws IllegalStateException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "setWritable(boolean)");
        try {
            // Only the freeze check guards this flag, and hashCode does not read it either, in
            // line with equals.
            assertNotFrozen();
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Setting writable: ").append(writable).toString());
            }
            this.writable  = writable;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "setWritable(boolean)");
            utilities = null;
        }

        return;
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#isWritable()
     */
    public boolean isWritable() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isWritable()");
        try {
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(this.writable).toString());
            }
            return this.writable;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "isWritable()");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#addColumn(
     * String, int, SQLColumnScheme, int, int, String, boolean)
     */
    public void addColumn(
            String name,
            int type,
            SQLColumnScheme scheme,
            int size,
            int decimalDigits,
            String defaultValue,
            boolean nullable) throws IllegalStateException, NullPointerException,
                                     IllegalArgumentException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "addColumn(...)");
        try {
            // All argument checks live in the SimpleSQLColumnMetaData constructor and in the
            // one-argument addColumn, and their exceptions reach the caller unchanged; the freeze
            // check therefore runs only after the column object has been built.
            addColumn( new SimpleSQLColumnMetaData(name, type, scheme, size, decimalDigits,
                                                    defaultValue, nullable) );
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "addColumn(...)");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#addColumn(
     * com.norvono.core.sql.metadata.SQLColumnMetaData)
     */
    public void addColumn(SQLColumnMetaData column) throws IllegalStateException,
                                                           NullPointerException,
                                                           IllegalArgumentException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "addColumn(SQLColumnMetaData)");
        try {
            // Order of checks is freeze, then null, then duplicate: a frozen table throws
            // IllegalStateException even when the column is null.
            assertNotFrozen();
            if (column == null) {
                throw new NullPointerException("The specified column cannot be null.");
            }
            else if ( this.columnMap.containsKey( column.getName() ) ) {
                throw new IllegalArgumentException( 
                    new StringBuilder()
                    .append("A column by the specified name already exists.  name=[ ")
                    .append( column.getName() )
                    .append(" ], column=[ ")
                    .append(column)
                    .append(" ], existingColumn=[ ")
                    .append( this.columnMap.get( column.getName() ) )
                    .append(" ]")
                    .toString()
                );
            }
            else {
                // simpleColumn turns whatever SQLColumnMetaData implementation was passed into the
                // form this table stores; getColumn later returns the object this call produces.
                SQLColumnMetaData simpleColumn = SimpleSQLColumnMetaData.simpleColumn(column);
                if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                    utilities.finest(LOGGER, new StringBuilder().append("Adding column: ").append(simpleColumn).toString());
                }
                // List and map are updated together, so position i in columnList and the i-th
                // entry of the insertion-ordered map describe the same column; otherwise
                // getColumn(int) and getColumn(String) would disagree.
                this.columnList.add(simpleColumn);
                this.columnMap.put( simpleColumn.getName(), simpleColumn );
            }
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "addColumn(SQLColumnMetaData)");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getColumnNames()
     */
    @SuppressWarnings({ "ConstantConditions" })
    public Set getColumnNames() {

        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getColumnNames()");

        try {
            Set result = null;
            // Both branches yield an unmodifiable view of the same key set; once frozen, the view
            // cached by the constructor is reused instead of making a new wrapper on each call.
            if ( isFrozen() ) {
                utilities.checkpoint(LOGGER);
                result = this.columnNameSet;
            }
            else {
                utilities.checkpoint(LOGGER);
                // This wrapper is read-only but live, so columns added after the call still appear
                // in a set obtained earlier.
                result = Collections.unmodifiableSet( this.columnMap.keySet() );
            }
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(result).toString());
            }
            return result;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getColumnNames()");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getColumn(String)
     */
    public SQLColumnMetaData getColumn(String columnName) {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getColumn(String)");

        try {
            utilities.fine(LOGGER, new StringBuilder().append("Column name: ").append(columnName).toString());
            // A null name returns null at once without a map lookup.
            if ( columnName == null ) {
                utilities.checkpoint(LOGGER);
                utilities.fine(LOGGER, "Returning: null");
                return null;
            }
            else {
                // The argument is lower-cased to match the stored keys, so getColumn("CustomerId")
                // finds a column keyed "customerid".
                columnName = columnName.toLowerCase();
                SQLColumnMetaData result = (SQLColumnMetaData) this.columnMap.get(columnName);

                if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                    utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(result).toString());
                }
                return result;
            }
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getColumn(String)");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getColumn(int)
     */
    public SQLColumnMetaData getColumn( final int index ) throws IndexOutOfBoundsException {

        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getColumn(int)");
        try {
            utilities.fine( LOGGER, new StringBuilder().append("Column index: ").append(index).toString() );
            // Valid positions run from 0 to size-1; with three columns, getColumn(3) throws with
            // columnCount=[ 3 ] in the message, and any negative index throws too.
            if ( ( index < 0 ) || ( index >= this.columnList.size() ) ) {
                throw new IndexOutOfBoundsException(
                    new StringBuilder()
                    .append("The specified index is not valid.  index=[ ")
                    .append(index)
                    .append(" ], columnCount=[ ")
                    .append( this.columnList.size() )
                    .append(" ]")
                    .toString()
                );
            }
            else {
                // Positions follow the order of the addColumn calls.
                SQLColumnMetaData result = (SQLColumnMetaData) this.columnList.get(index);
                if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                    utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(result).toString());
                }
                return result;
            }
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getColumn(int)");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getColumns()
     */
    @SuppressWarnings({ "ConstantConditions" })
    public Map getColumns() {

        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getColumns()");
        try {
            Map result = null;
            // Once frozen, columnMap is already the unmodifiable wrapper made by objectFrozen and
            // is returned as is; before that, each call makes a fresh read-only wrapper that still
            // reflects later additions.
            if ( isFrozen() ) {
                utilities.checkpoint(LOGGER);
                result = this.columnMap;
            }
            else {
                utilities.checkpoint(LOGGER);
                result = Collections.unmodifiableMap( this.columnMap );
            }
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(result).toString());
            }
            return result;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getColumns()");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#setPrimaryKey(String, Collection)
     */
    public void setPrimaryKey(String keyName, Collection columnNames) throws IllegalStateException,
                                                                             NullPointerException,
                                                                             ClassCastException,
                                                                             IllegalArgumentException {

        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "setPrimaryKey(String, Collection)");
        try {
            // getUniqueColumnMap runs before the field is assigned, so an invalid column list
            // throws and the previous primary key stays in place.
            assertNotFrozen();
            final LinkedHashMap columns = getUniqueColumnMap(columnNames);
            // Replaces any earlier key outright; keyName is not checked here, and the key object
            // stores it lower-cased, or null if null was given.
            this.primaryKey = new PrimaryKeyMetaData(keyName, columns);
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Set primary key: ").append(this.primaryKey).toString());
            }
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "setPrimaryKey(String, Collection)");
            utilities = null;
        }

        return;
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#clearPrimaryKey()
     */
    public void clearPrimaryKey() throws IllegalStateException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "clearPrimarykey()");

        try {
            assertNotFrozen();
            // After this, getPrimaryKey() returns null, and equals counts two tables that both
            // lack a key as matching on this point.
            this.primaryKey = null;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "clearPrimarykey()");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getPrimaryKey()
     */
    public SQLPrimaryKeyMetaData getPrimaryKey() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getPrimaryKey()");
        try {
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(this.primaryKey).toString());
            }
            return this.primaryKey;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getPrimaryKey()");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#setIdentityColumnName(String)
     */
    public void setIdentityColumnName(String columnName) throws IllegalStateException,
                                                                IllegalArgumentException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "setIdentityColumnName(String)");

        try {
            // Same as passing generic false; a null name here clears the identity column.
            setIdentityColumnName(columnName, false);
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "setIdentityColumnName(String)");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#setIdentityColumnName(String, boolean)
     */
    public void setIdentityColumnName(String columnName, boolean generic) throws IllegalStateException,
                                                                                 IllegalArgumentException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "setIdentityColumnName(String,boolean)");
        try {
            // The FINER trace is written before the freeze check, so a call on a frozen table
            // still logs its arguments before it throws.
            if ( utilities.isLoggable(LOGGER, Level.FINER) ) {
                utilities.finer( LOGGER, new StringBuilder().append("Identity Column Params: ")
                                 .append(columnName).append(" / ")
                                 .append( (generic ? "GENERIC" : "NOT GENERIC") ).toString()
                );
            }
            assertNotFrozen();
            // Three cases. A null name with generic true is rejected, because the generic flag
            // needs a column to apply to. A null name with generic false clears both fields. A
            // non-null name selects that column if it exists.
            if ( (columnName == null) && generic ) {
                throw new IllegalArgumentException(
                    new StringBuilder()
                    .append("Cannot specify that the identity column is generic when there is ")
                    .append("no identity column.  columnName=[ ").append(columnName)
                    .append(" ], generic=[ ").append(generic)
                    .append(" ], table=[ ").append( getName() )
                    .append(" ]")
                    .toString()
                );
            }
            else if ( columnName == null ) {
                utilities.finest(LOGGER, "Setting identity column as null.");
                this.identityColumnName = null;
                // Resetting the flag here, and setting both fields together below, keeps
                // isGenericIdentity() false whenever getIdentityColumnName() is null.
                this.genericIdentity = false;
            }
            else {
                // The name is lower-cased before both the lookup and the store, e.g.
                // setIdentityColumnName("ID", true) with a column keyed "id" stores "id" and sets
                // the generic flag; the column must already have been added.
                columnName = columnName.toLowerCase();
                SQLColumnMetaData column = getColumn(columnName);
                if ( column == null ) {
                    throw new IllegalArgumentException(
                        new StringBuilder()
                        .append("The specified column name is not recognized as a column for this table.")
                        .append("  columnName=[ ").append(columnName).append(" ]")
                        .toString()
                    );
                }
                else {
                    if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                        utilities.finest(LOGGER, new StringBuilder().append("Setting Identity Column: ")
                                                      .append(columnName).append(" / ")
                                                      .append( (generic ? "GENERIC" : "NOT GENERIC"))
                                                      .toString()
                        );
                    }
                    // Both fields are assigned only after the lookup succeeds, so a failed call
                    // leaves the previous name and flag untouched.
                    this.identityColumnName = columnName;
                    this.genericIdentity = generic;
                }
            }
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "setIdentityColumnName(String,boolean)");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getIdentityColumnName()
     */
    public String getIdentityColumnName() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getIdentityColumnName()");
        try {
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(this.identityColumnName).toString());
            }
            return this.identityColumnName;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getIdentityColumnName()");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#isGenericIdentity()
     */
    public boolean isGenericIdentity() {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isGenericIdentity()");
        try {
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(this.genericIdentity).toString());
            }
            return this.genericIdentity;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "isGenericIdentity()");
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getIdentityColumn()
     */
    public SQLColumnMetaData getIdentityColumn() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getIdentityColumn()");
        
        try {
            SQLColumnMetaData result = null;
            // The stored name is resolved through getColumn(String) on every call; the column
            // object itself is not cached.
            final String name = getIdentityColumnName();
            // With no identity column the result is null; a stored name always passed a getColumn
            // check when it was set.
            if (name == null) {
                utilities.finest(LOGGER, "Returning: null");
            }
            else {
                result = getColumn(name);
            }
            return result;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getIdentityColumn()");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#addIndex(String, Collection, boolean)
     */
    public void addIndex(String indexName, Collection columnNames, boolean unique)
                         throws IllegalStateException, NullPointerException,
                                ClassCastException, IllegalArgumentException {

        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "addIndex(...)");
        try {
            // Checks run as freeze, then null name, then the column list, so a null index name
            // throws before any column is validated.
            assertNotFrozen();
            if (indexName == null) {
                throw new NullPointerException("The specified index name cannot be null.");
            }
            // Same validation as setPrimaryKey: a null or empty collection, a null or repeated
            // name, a non-String element or an unknown column each throws before the index map is
            // touched.
            final LinkedHashMap columns = getUniqueColumnMap(columnNames);
            // unique passes through as given, unlike a primary key, whose flag is always true.
            final IndexMetaData index = new IndexMetaData(indexName, columns, unique);
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Adding index: ").append(index).toString());
            }
            // The map key is the lower-cased name the index reports, so getIndex and removeIndex
            // lower-case their argument before the lookup. Adding a second index under an
            // existing key replaces the first without error.
            this.indexMap.put(index.getName(), index);
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "addIndex(...)");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#removeIndex(String)
     */
    public void removeIndex(String indexName) throws IllegalStateException, NullPointerException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "removeIndex(String)");

        try {
            // The freeze check comes before the null check, so removeIndex(null) on a frozen table
            // throws IllegalStateException, not NullPointerException.
            assertNotFrozen();
            utilities.finest( LOGGER, new StringBuilder().append("Remove Index Params: ").append(indexName).toString() );
            if (indexName == null) {
                throw new NullPointerException("The specified index name cannot be null.");
            }
            else {
                // The argument is lower-cased to match the keys addIndex stores; a name with no
                // index is a silent no-op, since Map.remove just returns null.
                this.indexMap.remove(indexName.toLowerCase());
            }
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "removeIndex(String)");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getIndexNames()
     */
    @SuppressWarnings({ "ConstantConditions" })
    public Set getIndexNames() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getIndexNames()");
        try {
            Set result = null;
            // Same frozen/unfrozen split as getColumnNames: the cached key-set view is reused when
            // frozen, and a new read-only view of the live key set is made otherwise.
            if ( isFrozen() ) {
                result = this.indexNameSet;
            }
            else {
                result = Collections.unmodifiableSet( this.indexMap.keySet() );
            }
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(result).toString());
            }
            return result;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getIndexNames()");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getIndex(String)
     */
    public SQLIndexMetaData getIndex(String indexName) {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getIndex(String)");
        try {
            utilities.finest( LOGGER, new StringBuilder().append("Index Name: ").append(indexName).toString() );
            // A null name looks up the null key, which never exists because addIndex rejects null
            // index names, so getIndex(null) returns null; an unknown name returns null too.
            SQLIndexMetaData result = (SQLIndexMetaData) this.indexMap.get(
                (indexName == null ? null : indexName.toLowerCase()) );
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(result).toString());
            }
            return result;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getIndex(String)");
            utilities = null;
        }
    }

    /**
     * @see com.norvono.core.sql.metadata.SQLTableMetaData#getIndexes()
     */
    @SuppressWarnings({ "ConstantConditions" })
    public Map getIndexes() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getIndexes()");
        try {
            Map result = null;
            // Frozen: the unmodifiable wrapper set by objectFrozen goes out directly. Unfrozen: a
            // new wrapper is made on each call, so indexes change only through addIndex and
            // removeIndex.
            if ( isFrozen() ) {
                result = this.indexMap;
            }
            else {
                result = Collections.unmodifiableMap( this.indexMap );
            }
            if ( utilities.isLoggable(LOGGER, Level.FINEST) ) {
                utilities.finest(LOGGER, new StringBuilder().append("Returning: ").append(result).toString());
            }
            return result;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getIndexes()");
            utilities = null;
        }
    }

    //=============================================================================================
    // Overridden java.lang.Object methods.
    //=============================================================================================

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj) {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "equals(Object)");
        try {
            boolean result = true;

            // Null and identity are settled first; the exact-class test means an instance of a
            // subclass never equals a SimpleSQLTableMetaData, which keeps the relation symmetric.
            if (obj == null) {
                result = false;
            }
            else if (this == obj) {
                result = true;
            }
            else if ( getClass() != obj.getClass() ) {
                result = false;
            }
            else {
                // Equality covers the name, the primary key, the indexes, the column list and the
                // identity column name. The writable flag is not compared.
                final SimpleSQLTableMetaData other = ((SimpleSQLTableMetaData) obj);
                // Names are compared null-safely, so two null names match and a null never matches
                // a non-null; because names are stored lower-cased, tables named "Orders" and
                // "ORDERS" match here.
                final String myTableName = getName();
                final String theirTableName = other.getName();

                // Compare table names.
                if ( ( myTableName == null   ) ? ( theirTableName != null ) :
                    !( myTableName.equals(theirTableName) )
                ) {
                    result = false;
                }

                // Compare primary keys.
                else {
                    // Primary keys compare through the ordered-column-set equals, which checks the
                    // owning tables' names, the key names, the unique flag and the column order; a
                    // key over (a, b) does not equal one over (b, a).
                    final SQLPrimaryKeyMetaData myPrimaryKey = getPrimaryKey();
                    final SQLPrimaryKeyMetaData theirPrimaryKey = other.getPrimaryKey();

                    if ( ( myPrimaryKey   == null ) ? ( theirPrimaryKey != null ) :
                         !( myPrimaryKey.equals(theirPrimaryKey) )
                    ) {
                        result = false;
                    }
                    else {
                        // Index maps compare with Map.equals, so map order does not matter, but
                        // each index name must map to an equal IndexMetaData on both sides.
                        final Map myIndexes = getIndexes();
                        final Map theirIndexes = other.getIndexes();
                        if ( ( myIndexes == null   ) ? ( theirIndexes != null ) :
                             !( myIndexes.equals(theirIndexes) )
                        ) {
                            result = false;
                        }
                        else {
                            final String myIdentity = getIdentityColumnName();
                            final String theirIdentity = other.getIdentityColumnName();
                            // columnList equality depends on order, so the same columns added in a
                            // different order make the tables unequal; the identity names then
                            // compare null-safely, and the generic-identity flag takes no part.
                            result = this.columnList.equals(other.columnList)
                                     && ( (myIdentity == null) ? (theirIdentity == null) :
                                          myIdentity.equals(theirIdentity) );
                        }
                    }
                }
            }
            return result;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "equals(Object)");
            utilities = null;
        }
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "hashCode()");
        try {
            // The hash combines the column list, the table name and the identity column name, all
            // of which equals also compares, so equal tables always get equal hash codes.
            int result = this.columnList.hashCode();
            
            String value = getName();
            result = (result ^ ( (value == null) ? 0 : value.hashCode() ) );

            value = getIdentityColumnName();
            // A null value adds 0, and x ^ 0 = x, so a table without an identity column keeps the
            // hash built from its columns and name.
            result = (result ^ ( (value == null) ? 0 : value.hashCode() ) );
            
            return result;
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "hashCode()");
            utilities = null;
        }
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "toString()");
        try {
            // Columns print from columnList in the order they were added, and the indexes print in
            // the index map's own iteration order.
            return new StringBuilder()
                       .append("class=[ ")           .append( getClass()            )
                       .append(" ], name=[ ")        .append( getName()             )
                       .append(" ], writable=[ ")    .append( isWritable()          )
                       .append(" ], columns=[ ")     .append( this.columnList       )
                       .append(" ]")
                       .append(" ], primaryKey=[ ")  .append( getPrimaryKey()       )
                       .append(" ], identityColumn=[ ")
                                                     .append( getIdentityColumnName() )
                       .append(" ], indexes=[ ")     .append( getIndexes()          )
                       .append(" ]")
                    .toString();
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "toString()");
        }
    }

    //=============================================================================================
    // Helper methods.
    //=============================================================================================

    /**
     * Converts the specified collection of column names into a {@link java.util.LinkedHashMap}
     * where the keys are the column names and the values are the corresponding column meta data
     * objects.  The map is order-preserving, allowing for ordered iteration over the columns in
     * their sequential order as specified in the collection.  If any error is detected, a
     * corresponding exception is thrown.  For instance, if a column name in the first parameter
     * set is not recognized by the surrounding table, an
     * {@link IllegalArgumentException IllegalArgumentException} is thrown.
     * @param columnNames collection of column names
     * @return a new map containing the information described above
     * @throws NullPointerException if the collection of column names is null, or if one of the
     * column names is null
     * @throws IllegalArgumentException if the collection is empty, if a column name is repeated,
     * or if one of the columns is not recognized
     * @throws ClassCastException if one of the values in the specified collection is not a string
     * object
     */
    private LinkedHashMap getUniqueColumnMap(Collection columnNames) throws NullPointerException,
                                                                            IllegalArgumentException,
                                                                            ClassCastException {
        LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getUniqueColumnMap(Collection)");
        try {
            // Null and empty collections are rejected before iteration, so a key or index always
            // has at least one column.
            if (columnNames == null) {
                throw new NullPointerException("The specified column name collection cannot be null.");
            }
            else if ( columnNames.size() == 0 ) {
                throw new IllegalArgumentException( "The specified column name collection cannot be empty.");
            }
            else {
                final LinkedHashMap columns = new LinkedHashMap();
                final Iterator nameIterator = columnNames.iterator();
                // The counter serves only the error messages and is incremented after each
                // element, so a bad first element reports index=[ 0 ].
                int index = 0;
                while ( nameIterator.hasNext() ) {
                    // The cast throws ClassCastException for any non-String element, e.g. an
                    // Integer in the collection.
                    final String name = (String) nameIterator.next();
                    if (name == null) {
                        throw new NullPointerException(
                            new StringBuilder()
                            .append("At least one column name in the collection is null.  index=[ ")
                            .append(index)
                            .append(" ], columnNames=[ ")
                            .append( columnNames )
                            .append(" ]")
                            .toString()
                        );
                    }
                    else {
                        // Repeats are found on lower-cased names, so ["Id", "ID"] fails at index 1
                        // as a second "id".
                        final String sanitizedName = name.toLowerCase();
                        if ( columns.containsKey(sanitizedName) ) {
                            throw new IllegalArgumentException(
                                new StringBuilder()
                                .append("At least one column name is repeated in the collection.")
                                .append("  columnName=[ ").append(sanitizedName).append(" ]")
                                .append(", index=[ ").append(index).append(" ]")
                                .append(", columnNames=[ ").append( columnNames ).append(" ]")
                                .toString()
                            );
                        }
                        // getColumn lower-cases again and reads the table's column map, so every
                        // name must belong to a column already added to this table.
                        final SQLColumnMetaData column = getColumn(sanitizedName);
                        if (column == null) {
                            throw new IllegalArgumentException(
                                new StringBuilder()
                                .append("Unrecognized column name.")
                                .append("  columnName=[ ").append(sanitizedName).append(" ]")
                                .toString()
                            );
                        }
                        else {
                            // Entries go in under each column's own name in collection order, and
                            // the LinkedHashMap keeps that order as the key or index column order,
                            // e.g. ["b", "a"] yields b then a.
                            columns.put( column.getName(), column );
                        }
                    }
                    index++;
                }
                return columns;
            }
        }
        finally {
            utilities.exiting(LOGGER, CLASS, "getUniqueColumnMap(Collection)");
            utilities = null;
        }
    }

    //=============================================================================================
    // Inner classes.
    //=============================================================================================

    /**
     * Index implementation of the {@link SQLIndexMetaData SQLIndexMetaData} interface.
     */
    private class IndexMetaData extends OrderedColumnSet implements SQLIndexMetaData  {

        /**
         * Private constructor; instances are created by the enclosing class only.
         * @param name name of the index
         * @param columns columns that comprise the index
         * @param unique whether or not the index is unique
         */
        private IndexMetaData(String name, LinkedHashMap columns, boolean unique) {
            // The caller's unique flag goes straight to the shared base.
            super(name, columns, unique);
        }

        /**
         * Overridden to indicate that the concept of unique is indeed applicable to indexes, as
         * opposed to primary keys.
         * @see com.norvono.core.sql.metadata.SimpleSQLTableMetaData.OrderedColumnSet#isUsingUnique()
         */
        protected boolean isUsingUnique() {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "IndexMetaData.isUsingUnique()");
            // Returning true makes the base toString include the unique flag for indexes.
            final boolean result = true;
            utilities.exiting(LOGGER, CLASS, "IndexMetaData.isUsingUnique()");
            return result;
        }

        /**
         * @see com.norvono.core.sql.metadata.SimpleSQLTableMetaData.OrderedColumnSet#isUnique()
         */
        public boolean isUnique() {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "IndexMetaData.isUnique()");
            try {
                // Widens the inherited protected method to public and returns the flag given to
                // the constructor, unchanged.
                return super.isUnique();
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "IndexMetaData.isUnique()");
                utilities = null;
            }
        }
    }

    /**
     * Primary key metadata implementation of the {@link SQLPrimaryKeyMetaData SQLPrimaryKeyMetaData} interface.
     */
    private class PrimaryKeyMetaData extends OrderedColumnSet implements SQLPrimaryKeyMetaData {

        /**
         * Private constructor; instances are created by the enclosing class only.
         * @param name name of the primary key
         * @param columns primary key columns
         */
        private PrimaryKeyMetaData(String name, LinkedHashMap columns) {
            // Primary keys are always stored as unique; isUsingUnique is not overridden here, so
            // toString omits the flag, but equals and hashCode still use it.
            super(name, columns, true);
        }
    }

    /**
     * Ordered set of table columns, shared by the index and primary key implementations.
     */
    private class OrderedColumnSet implements Serializable {

        //=========================================================================================
        // Instance members.
        //=========================================================================================

        /** Name of the column set. */
        private String name;

        /** Ordered map of the columns.  Key is the column name, and value is the column object. */
        private Map columnMap;

        /** Cache of the set of unmodifiable column names. */
        private Set columnNameSet;

        /** Cache of the list of unmodifiable columns. */
        private List columnList;


        /** Owning table. */
        private SQLTableMetaData owningTable;

        /** Whether or not the column set is unique. */
        private boolean unique;


        //=========================================================================================
        // Constructors.
        //=========================================================================================

        /**
         * Basic constructor.
         * @param name name of the column set
         * @param columns ordered map of the columns
         * @param unique whether or not the column set is unique
         */
        private OrderedColumnSet(String name, LinkedHashMap columns, boolean unique) {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.OrderedColumnSet(...)");
            try {
                // Set names are lower-cased like table names; a null name stays null, which
                // setPrimaryKey allows.
                this.name = (name == null ? null : name.toLowerCase());

                // Order-preserving unmodifiable column map.
                this.columnMap = Collections.unmodifiableMap(columns);

                // Unmodifiable column list, to allow for access by index.
                this.columnList = new ArrayList( this.columnMap.size() );
                // Copying the values into a list gives getColumn(int) positional access in the
                // same order as the map; the list is then wrapped read-only.
                this.columnList.addAll( this.columnMap.values() );
                this.columnList = Collections.unmodifiableList( this.columnList );

                // Cache of all column names.
                this.columnNameSet = this.columnMap.keySet();

                // The owning table is exposed through its view proxy.
                this.owningTable = getView();

                // Initial setting of class members.
                this.unique = unique;
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.OrderedColumnSet(...)");
                utilities = null;
            }
        }

        //=========================================================================================
        // Overidden java.lang.Object methods.
        //=========================================================================================

        /**
         * @see Object#equals(Object)
         */
        public boolean equals(Object obj) {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.equals(Object)");
            try {
                boolean result = true;
                if (obj == null) {
                    result = false;
                }
                else if ( this == obj ) {
                    result = true;
                }
                else if ( getClass() != obj.getClass() ) {
                    // The exact-class test keeps an index from ever equaling a primary key, even
                    // with the same name and columns.
                    result = false;
                }
                else {
                    final OrderedColumnSet other = ((OrderedColumnSet) obj);

                    // Compare owning table names.
                    final String myOwnerName = getOwner().getName();
                    final String theirOwnerName = other.getOwner().getName();
                    if ( (myOwnerName == null) ? (theirOwnerName != null) :
                                                 !( myOwnerName.equals(theirOwnerName) )
                    ) {
                        result = false;
                    }
                    // Compare column set names.
                    else {
                        final String myName = getName();
                        final String theirName = other.getName();

                        if ( (myName == null)  ? (theirName != null ) :
                                                 !( myName.equals(theirName) )
                        ) {
                            result = false;
                        }
                        else {
                            // Compares the unique flag and then the column lists in order; a
                            // unique index on (a, b) and a non-unique index on (a, b) differ.
                            if ( isUnique() != other.isUnique() ) {
                                result = false;
                            }
                            else {
                                result = this.columnList.equals(other.columnList);
                            }
                        }
                    }
                }
                return result;
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.equals(Object)");
                utilities = null;
            }
        }


        /**
         * @see Object#hashCode()
         */
        public int hashCode() {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.hashCode()");
            try {
                // With column-list hash h, a unique set gives h ^ 0 = h and a non-unique one gives
                // h ^ 1, and the name's hash is XORed in next; the owner name is left out, so sets
                // that are equal still hash alike.
                int result = this.columnList.hashCode() ^ (isUnique() ? 0 : 1);

                final String value = getName();
                result = (result ^ (value == null ? 0 : value.hashCode()));

                return result;
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.hashCode()");
                utilities = null;
            }
        }

        /**
         * @see Object#toString()
         */
        public String toString() {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.toString()");
            try {
                // The unique part prints only when isUsingUnique is true, which holds for indexes;
                // columns print as the cached name set in key order.
                return new StringBuilder()
                    .append("class=[ ")            .append( getClass()      )
                    .append(" ], name=[ ")         .append( getName() )
                    .append( ( isUsingUnique() ?   " ], unique=[ " +
                                                   (isUnique() ? "true" : "false") : "")
                    ).append(
                                                   " ], columns=[ ")
                                                   .append( this.columnNameSet )
                    .append(" ]")
                    .toString();
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.toString()");
            }
        }

        //=========================================================================================
        // Column set accessors.
        //=========================================================================================

        /**
         * Access to the owning table.
         * @return the enclosing table instance
         */
        private SimpleSQLTableMetaData getOwner() {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.getOwner()");
            try {
                // Returns the enclosing table object itself, unlike getTable, which gives the view
                // captured at construction; equals uses it to read the owner's current name.
                return SimpleSQLTableMetaData.this;
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.getOwner()");
                utilities = null;
            }
        }

        /**
         * Returns the view of the owning table.
         * @return the owning table
         */
        public SQLTableMetaData getTable() {
             LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.getTable()");
             try {
                 // Set once in the constructor from the table's getView.
                 return this.owningTable;
             }
             finally {
                 utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.getTable()");
                 utilities = null;
             }
        }

        /**
         * Returns the name of the column set.
         * @return the name, in lower case
         */
        public String getName() {
             LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.getName()");
             try {
                 return this.name;
             }
             finally {
                 utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.getName()");
                 utilities = null;
             }
        }

        /**
         * Indicates whether or not the column set is unique.
         * @return <code>true</code> if column set is unique, or <code>false</code> if not
         */
        protected boolean isUnique() {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.isUnique()");
            try {
                // Always true for primary keys; for indexes it is the flag passed to addIndex.
                return this.unique;
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.isUnique()");
                utilities = null;
            }
        }

        /**
         * Indicates whether or not the concept of unique is applicable.
         * @return <code>true</code> if unique is used, or <code>false</code> if not
         */
        protected boolean isUsingUnique() {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.isUsingUnique()");
            // Base default: primary keys inherit false, so only IndexMetaData prints its unique
            // flag.
            final boolean result = false;
            utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.isUsingUnique()");
            return result;
        }

        /**
         * Returns the unmodifiable set of column names.
         * @return the column names
         */
        public Set getColumnNames() {
             LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.getColumnNames()");
             try {
                 // Fixed at construction, so a key or index keeps the columns it was created with.
                 return this.columnNameSet;
             }
             finally {
                 utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.getColumnNames()");
                 utilities = null;
             }
        }

        /**
         * Returns the column by the specified name.
         * @param columnName name of the column
         * @return the column, or <code>null</code> if not found
         */
        public SQLColumnMetaData getColumn(String columnName) {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.getColumn(String)");
            try {
                // Unlike the table's getColumn(String), the argument is not lower-cased here, so
                // the lookup needs the exact key, which is the name the column object reports.
                return (SQLColumnMetaData) this.columnMap.get(columnName);
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.getColumn(String)");
                utilities = null;
            }
        }

        /**
         * @see com.norvono.core.sql.metadata.SQLTableMetaData#getColumn(int)
         */
        public SQLColumnMetaData getColumn( final int index ) throws IndexOutOfBoundsException {

            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.getColumn(int)");
            try {
                // Positions run from 0 to the set's column count minus one, so a two-column key
                // rejects getColumn(2).
                if ( ( index < 0 ) || ( index >= this.columnList.size() ) ) {
                    throw new IndexOutOfBoundsException(
                        new StringBuilder()
                        .append("The specified index is not valid.  index=[ ")
                        .append(index)
                        .append(" ], columnCount=[ ")
                        .append( this.columnList.size() )
                        .append(" ]")
                        .toString()
                    );
                }
                else {
                    // Position follows the order of the names given when the key or index was
                    // created.
                    return (SQLColumnMetaData) this.columnList.get(index);
                }
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.getColumn(int)");
                utilities = null;
            }
        }

        /**
         * Returns the unmodifiable ordered map of columns.
         * @return the columns, keyed by name
         */
        public Map getColumns() {
            LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "OrderedColumnSet.getColumns()");
            try {
                // Returns the read-only ordered map built in the constructor; iterating it gives
                // the columns in key or index order.
                return this.columnMap;
            }
            finally {
                utilities.exiting(LOGGER, CLASS, "OrderedColumnSet.getColumns()");
                utilities = null;
            }
        }
    }
}
