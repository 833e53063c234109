/*
 * Holds the three SQL text fragments needed to write one column: the column name, the value text
 * used in an INSERT, and the value text used in an UPDATE. Each constructor takes these as raw
 * Strings, which it wraps in SimpleSQLTextFragment, or as ready fragments, which it stores as
 * given. Every constructor rejects null arguments with a NullPointerException before assigning
 * anything. When only one value is supplied, the insert and update slots share that single
 * fragment. The append methods render the chosen fragment through an SQLTranslator into a caller's
 * StringBuffer, and equals and hashCode compare all three fragments.
 */
package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;

public class SimpleSQLWriteColumn
    extends AbstractSQLWriteColumn
    implements SQLWriteColumn, SQLColumn, Serializable, SQLTextFragments
    {
    /**
     * Column-name fragment; never null after construction, because every constructor checks its
     * name argument before storing it.
     */
    private SQLTextFragment columnFragment;
    /**
     * Value rendered for inserts; it is the inherited SQL_PLACE_HOLDER when no value was given.
     */
    private SQLTextFragment insertValFragment;
    /**
     * Value rendered for updates; it is often the very same object as insertValFragment, because
     * the one-value constructors assign one fragment to both fields.
     */
    private SQLTextFragment updateValFragment;

    /**
     * Name-only form: for example, new SimpleSQLWriteColumn("AGE") yields column AGE with the
     * placeholder fragment as both its insert and update value.
     */
    public SimpleSQLWriteColumn( String columnName )
        throws NullPointerException
        {
        // Checked before wrapping, so a null name fails here with a clear message rather than
        // inside SimpleSQLTextFragment.
        if ( columnName==null)
            throw new NullPointerException("The specified column name cannot be null." );

        this.columnFragment = new SimpleSQLTextFragment( columnName );

        // Default in both cases to PLACE_HOLDER
        this.insertValFragment = SQL_PLACE_HOLDER;
        this.updateValFragment = SQL_PLACE_HOLDER;
        }

    /**
     * Single value text: it is wrapped once, and that one fragment serves for both insert and
     * update.
     */
    public SimpleSQLWriteColumn( String columnName, String valueText )
        throws NullPointerException
        {
        if ( columnName==null || valueText==null )
            throw new NullPointerException("Neither of the specified parameters may be null."
                    + "  columnName=[ " + columnName + " ]"
                    + ", valueText=[ " + valueText + " ]"
                    );

        this.columnFragment = new SimpleSQLTextFragment( columnName );
        this.insertValFragment = new SimpleSQLTextFragment(valueText);
        // The same instance is assigned rather than a second wrapper, so getInsertValue() and
        // getUpdateValue() return identical objects.
        this.updateValFragment = this.insertValFragment;
        }

    /**
     * The caller's fragment is stored as is, without copying, and shared by the insert and update
     * slots.
     */
    public SimpleSQLWriteColumn( String columnName, SQLTextFragment insertValFragment )
        throws NullPointerException
        {
        if ( columnName==null || insertValFragment==null )
            throw new NullPointerException("Neither of the specified parameters may be null."
                    + "  columnName=[ " + columnName + " ]"
                    + ", valueFragment=[ " + insertValFragment + " ]"
                    );

        this.columnFragment = new SimpleSQLTextFragment( columnName );
        this.insertValFragment = insertValFragment;
        this.updateValFragment = insertValFragment;
        }

    /**
     * The column fragment is kept as given, so any custom rendering it does applies to the column
     * name.
     */
    public SimpleSQLWriteColumn( SQLTextFragment columnFragment )
        throws NullPointerException
        {
        if ( columnFragment==null )
            throw new NullPointerException("The specified SQLTextFragment cannot be null." );

        this.columnFragment = columnFragment;

        // default in both cases to PLACE_HOLDER
        this.insertValFragment = SQL_PLACE_HOLDER;
        this.updateValFragment = SQL_PLACE_HOLDER;
        }

    /**
     * Fragment column with one raw value text; the wrapped value is shared by the insert and
     * update slots.
     */
    public SimpleSQLWriteColumn( SQLTextFragment columnFragment, String valueText )
        throws NullPointerException
        {
        if ( columnFragment==null || valueText==null )
            throw new NullPointerException("Neither of the specified parameters may be null."
                    + "  columnFragment=[ " + columnFragment + " ]"
                    + ", valueText=[ " + valueText + " ]"
                    );

        this.columnFragment = columnFragment;
        this.insertValFragment = new SimpleSQLTextFragment( valueText );
        this.updateValFragment = this.insertValFragment;
        }

    /**
     * Both parts are supplied as fragments; the value fragment is reused for updates.
     */
    public SimpleSQLWriteColumn(
        SQLTextFragment columnFragment, SQLTextFragment insertValFragment )
        throws NullPointerException
        {
        if ( columnFragment==null || insertValFragment==null )
            throw new NullPointerException("Neither of the specified parameters may be null."
                    + "  columnFragment=[ " + columnFragment + " ]"
                    + ", valueFragment=[ " + insertValFragment + " ]"
                    );

        this.columnFragment = columnFragment;
        this.insertValFragment = insertValFragment;
        this.updateValFragment = insertValFragment;
        }

    /**
     * Three strings, each wrapped separately, so the insert and update fragments are distinct
     * objects even when their texts are equal.
     */
    public SimpleSQLWriteColumn(
        String columnName, String insertValueText, String updateValueText )
        throws NullPointerException
        {
        if ( columnName==null || insertValueText==null || updateValueText==null )
            throw new NullPointerException("Neither of the specified parameters may be null."
                    + "  columnName=[ " + columnName + " ]"
                    + ", insertValueText=[ " + insertValueText + " ]"
                    + ", updateValueText=[ " + updateValueText + " ]"
                    );

        this.columnFragment = new SimpleSQLTextFragment( columnName );
        this.insertValFragment = new SimpleSQLTextFragment(insertValueText);
        this.updateValFragment = new SimpleSQLTextFragment(updateValueText);
        }

    /**
     * The remaining constructors cover each mix of String and fragment for the name, insert value
     * and update value. Strings are wrapped, and fragments are stored unchanged.
     */
    public SimpleSQLWriteColumn(
        SQLTextFragment columnFragment, String insertValueText, String updateValueText )
        throws NullPointerException
        {
        // All three arguments are validated together, and the message lists each one so the null
        // one can be spotted.
        if ( columnFragment==null || insertValueText==null || updateValueText==null )
            throw new NullPointerException("None of the specified parameters may be null."
                    + "  columnFragment=[ " + columnFragment + " ]"
                    + ", insertValueText=[ " + insertValueText + " ]"
                    + ", updateValueText=[ " + updateValueText + " ]"
                    );

        this.columnFragment = columnFragment;
        this.insertValFragment = new SimpleSQLTextFragment(insertValueText);
        this.updateValFragment = new SimpleSQLTextFragment(updateValueText);
        }

    /**
     * Insert value given as a fragment, update value as text.
     */
    public SimpleSQLWriteColumn(
        String columnName,
        SQLTextFragment insertValFragment, String updateValueText )
        throws NullPointerException
        {
        if ( columnName==null || insertValFragment==null || updateValueText==null )
            throw new NullPointerException("None of the specified parameters may be null."
                    + "  columnName=[ " + columnName + " ]"
                    + ", insertValueFragment=[ " + insertValFragment + " ]"
                    + ", updateValueText=[ " + updateValueText + " ]"
                    );

        this.columnFragment = new SimpleSQLTextFragment( columnName );
        this.insertValFragment = insertValFragment;
        this.updateValFragment = new SimpleSQLTextFragment(updateValueText);
        }

    /**
     * Insert value given as text, update value as a fragment.
     */
    public SimpleSQLWriteColumn(
        String columnName,
        String insertValueText, SQLTextFragment updateValFragment )
        throws NullPointerException
        {
        if ( columnName==null || insertValueText==null || updateValFragment==null )
            throw new NullPointerException("None of the specified parameters may be null."
                    + "  columnName=[ " + columnName + " ]"
                    + ", insertValueText=[ " + insertValueText + " ]"
                    + ", updateValueFragment=[ " + updateValFragment + " ]"
                    );

        this.columnFragment = new SimpleSQLTextFragment( columnName );
        this.insertValFragment = new SimpleSQLTextFragment(insertValueText);
        this.updateValFragment = updateValFragment;
        }

    public SimpleSQLWriteColumn(
        String columnName,
        SQLTextFragment insertValFragment, SQLTextFragment updateValFragment )
        throws NullPointerException
        {
        if ( columnName==null || insertValFragment==null || updateValFragment==null )
            throw new NullPointerException("None of the specified parameters may be null."
                    + "  columnName=[ " + columnName + " ]"
                    + ", insertValueFragment=[ " + insertValFragment + " ]"
                    + ", updateValueFragment=[ " + updateValFragment + " ]"
                    );

        this.columnFragment = new SimpleSQLTextFragment( columnName );
        this.insertValFragment = insertValFragment;
        this.updateValFragment = updateValFragment;
        }

    /**
     * Fragment column and insert value; only the update text gets wrapped.
     */
    public SimpleSQLWriteColumn(
        SQLTextFragment columnFragment,
        SQLTextFragment insertValFragment, String updateValueText )
        throws NullPointerException
        {
        if ( columnFragment==null || insertValFragment==null || updateValueText==null )
            throw new NullPointerException("None of the specified parameters may be null."
                    + "  columnFragment=[ " + columnFragment + " ]"
                    + ", insertValueFragment=[ " + insertValFragment + " ]"
                    + ", updateValueText=[ " + updateValueText + " ]"
                    );

        this.columnFragment = columnFragment;
        this.insertValFragment = insertValFragment;
        this.updateValFragment = new SimpleSQLTextFragment(updateValueText);
        }

    public SimpleSQLWriteColumn(
        SQLTextFragment columnFragment,
        String insertValueText, SQLTextFragment updateValFragment )
        throws NullPointerException
        {
        if ( columnFragment==null || insertValueText==null || updateValFragment==null )
            throw new NullPointerException("None of the specified parameters may be null."
                    + "  columnFragment=[ " + columnFragment + " ]"
                    + ", insertValueText=[ " + insertValueText + " ]"
                    + ", updateValueFragment=[ " + updateValFragment + " ]"
                    );

        this.columnFragment = columnFragment;
        this.insertValFragment = new SimpleSQLTextFragment(insertValueText);
        this.updateValFragment = updateValFragment;
        }

    /**
     * All three parts are used as supplied, with no wrapping at all.
     */
    public SimpleSQLWriteColumn(
        SQLTextFragment columnFragment,
        SQLTextFragment insertValFragment, SQLTextFragment updateValFragment )
        throws NullPointerException
        {
        if ( columnFragment==null || insertValFragment==null || updateValFragment==null )
            throw new NullPointerException("None of the specified parameters may be null."
                    + "  columnFragment=[ " + columnFragment + " ]"
                    + ", insertValueFragment=[ " + insertValFragment + " ]"
                    + ", updateValueFragment=[ " + updateValFragment + " ]"
                    );

        this.columnFragment = columnFragment;
        this.insertValFragment = insertValFragment;
        this.updateValFragment = updateValFragment;
        }

    /**
     * Returns the stored reference, not a copy; the same is true of the other two getters.
     */
    public SQLTextFragment getColumnName()
        { return this.columnFragment; }

    public SQLTextFragment getInsertValue()
        { return this.insertValFragment; }

    public SQLTextFragment getUpdateValue()
        { return this.updateValFragment; }


    /**
     * objectName is accepted to satisfy the overridden signature but is not used here. The
     * fragment writes itself through the translator, and the same buffer is returned so calls can
     * be chained.
     */
    @Override
    public StringBuffer appendColumnNameText(
            StringBuffer buffer, SQLTranslator translator, String objectName )
        throws NullPointerException
        {
        this.getColumnName().appendSQLText( buffer, translator );
        return( buffer );
        }

    /**
     * Renders the insert value, which is SQL_PLACE_HOLDER for the one-argument constructors.
     */
    @Override
    public StringBuffer appendInsertValueText(
            StringBuffer buffer, SQLTranslator translator, String objectName )
        throws NullPointerException
        {
        this.getInsertValue().appendSQLText( buffer, translator );
        return( buffer );
        }

    /**
     * Renders the update value, which may be the same fragment the insert call rendered.
     */
    @Override
    public StringBuffer appendUpdateValueText(
            StringBuffer buffer, SQLTranslator translator, String objectName )
        throws NullPointerException
        {
        this.getUpdateValue().appendSQLText( buffer, translator );
        return( buffer );
        }

    /**
     * Two columns are equal when they have the same runtime class and pairwise-equal name, insert
     * and update fragments.
     */
    @Override
    public boolean equals( Object object )
        {
        if ( object == null )
            return( false );

        if ( this == object )
            return( true );

        // An exact class match is required, so an instance of a subclass never equals a
        // SimpleSQLWriteColumn, even with equal fragments.
        if ( this.getClass() != object.getClass() )
            return( false );

        SimpleSQLWriteColumn that = (SimpleSQLWriteColumn) object;

        SQLTextFragment lFragment;
        SQLTextFragment rFragment;

        lFragment = this.getColumnName();
        rFragment = that.getColumnName();
        // The null-tolerant test treats two null fragments as equal. Constructors never store
        // null, but this test does not depend on that.
        if ( (lFragment == null) ? (rFragment != null) : !lFragment.equals(rFragment) )
            return( false );

        lFragment = this.getInsertValue();
        rFragment = that.getInsertValue();
        if ( (lFragment == null) ? (rFragment != null) : !lFragment.equals(rFragment) )
            return( false );

        lFragment = this.getUpdateValue();
        rFragment = that.getUpdateValue();
        if ( (lFragment == null) ? (rFragment != null) : !lFragment.equals(rFragment) )
            return( false );

        return( true );
        }

    /**
     * XORs the three fragment hashes, consistent with equals, which compares the same three
     * fragments.
     */
    @Override
    public int hashCode()
        {
        int hash;

        SQLTextFragment lFragment;

        lFragment = this.getColumnName();
        hash = ( lFragment == null ? 0 : lFragment.hashCode() );

        lFragment = this.getInsertValue();
        // When insert and update are the same fragment with hash h, the two XORs cancel: c ^ h ^ h
        // = c. So such a column hashes the same as its name fragment alone, c.
        hash = hash ^ ( lFragment == null ? 0 : lFragment.hashCode() );

        lFragment = this.getUpdateValue();
        hash = hash ^ ( lFragment == null ? 0 : lFragment.hashCode() );

        return( hash );
        }

    @Override
    public String toString()
        {
        // Each fragment is appended through its own toString, for example "class=[
        // ...SimpleSQLWriteColumn ], columnName=[ ... ], insertValue=[ ... ], updateValue=[ ...
        // ]".
        StringBuffer buffer = new StringBuffer();
        buffer.append( "class=[ " ).append( this.getClass().getName() ).append( " ]" );
        buffer.append( ", columnName=[ " ).append( this.getColumnName() ).append( " ]" );
        buffer.append( ", insertValue=[ " ).append( this.getInsertValue() ).append( " ]" );
        buffer.append( ", updateValue=[ " ).append( this.getUpdateValue() ).append( " ]" );
        return( buffer.toString() );
        }
    }
