package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;

/**
 * This class is a simple implementation of the <CODE>SQLCriteriaColumn</CODE> interface.
 *
 * <P><B>INTENDED USE:</B>  The intended use of this class is as a wrapper for the
 * value that describes a column.  Obviously this is the proper usage of the
 * class itself,  i.e. for directly identifying a column within a SQL statement.
 * However,  an additional use of the class is as a lookup key to a map of
 * column objects to tables using the column and other such purposes.</P>
 *
 */
public class SimpleSQLCriteriaColumn extends AbstractSQLCriteriaColumn implements SQLCriteriaColumn, SQLColumn, Serializable
{
    /**
     * Set only in the constructors, which both reject null, so it is never null afterwards.
     */
    private SQLTextFragment columnFragment;

    /**
     * Creates a new <CODE>SimpleSQLCriteriaColumn</CODE> for the given column
     * name.
     *
     * @param columnName
     *        the fully-qualified column name for this column, or a complex
     *        names describing a SQL column name transformation formula
     *        involving one or more literal strings and column names.
     *
     */
    public SimpleSQLCriteriaColumn(String columnName)
        throws NullPointerException
    {
        if (columnName == null)
        {
            throw new NullPointerException("The specified column name cannot be null.");
        }

        // The name is kept as literal text, and SimpleSQLTextFragment returns it unchanged
        // whatever translator is used.
        this.columnFragment   = new SimpleSQLTextFragment(columnName);
    }

    /**
     * Creates a new <CODE>SimpleSQLCriteriaColumn</CODE> instance.
     *
     * @param columnFragment
     *        the SQLTextFragment instance that contains the SQL text from
     *        which the column name is read, which may be a formula or other
     *        "dynamic" SQL text.
     *
     */
    public SimpleSQLCriteriaColumn(SQLTextFragment columnFragment)
        throws NullPointerException
    {
        if (columnFragment == null)
        {
            throw new NullPointerException("The specified SQLTextFragment cannot be null.");
        }

        this.columnFragment = columnFragment;
    }

    /**
     * Returns the SQLTextFragment instance that supplies the SQL text for
     * the column name.
     *
     * @return the SQLTextFragment instance that supplies the column name.
     */
    public SQLTextFragment getColumnName()
    {
        return this.columnFragment;
    }

    /**
     * Appends the SQL text <CODE>{tableAlias}.{columnName}</CODE> to the
     * specified string buffer,  where the <CODE>{columnName}</CODE>
     * component is the translated column name from the
     * {@link #getColumnName()} column name source (e.g. literal column name
     * or SQL fragment, e.g. upper case formula).
     *
     * @param buf
     *        the StringBuffer instance to which the SQL text is to be added.
     * @param translator
     *        the SQLTranslator instance to be used to translate the column name
     *        text.
     * @param tableAlias
     *        the table alias associated with this column for the statement being
     *        processed.
     * @return the same StringBuffer instance passed into the method.
     *
     */
    public StringBuffer appendColumnNameText(StringBuffer buf, SQLTranslator translator, String tableAlias)
        throws NullPointerException
    {
        // With a null alias only the column text is written, e.g. "ID"; with alias "t" it becomes
        // "t.ID".
        if (tableAlias != null)
        {
            buf.append(tableAlias);
            buf.append(".");
        }

        getColumnName().appendSQLText(buf, translator);
        return buf;
    }

    /**
     * Answers whether or not this object is considered to be equivalent
     * to the specified object as defined by the base definition for the
     * {@link Object#equals(Object)} method.
     *
     * @param obj
     *        the object to be compared for equality.
     * @return <CODE>true</CODE> for equality and <CODE>false</CODE> for inequality.
     *
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (this == obj)
        {
            return true;
        }

        // Requires an exact class match. A subclass instance, or a SimpleSQLReadColumn with the
        // same name, is never equal to this one, which keeps equals symmetric.
        if (this.getClass() != obj.getClass())
        {
            return false;
        }

        SimpleSQLCriteriaColumn criteriaColumn = (SimpleSQLCriteriaColumn)obj;

        SQLTextFragment columnName1 = this.getColumnName();
        SQLTextFragment columnName2 = criteriaColumn.getColumnName();

        // Equality follows the fragment, so two columns built from the string "ID" are equal. The
        // map-key use described above relies on this.
        return columnName1 == null ? columnName2 == null : columnName1.equals(columnName2);
    }

    /**
     * Returns the integer hash code for this object as defined by the base
     * definition for the {@link Object#hashCode()} method.
     *
     * @return the integer hash code for this object.
     *
     */
    public int hashCode()
    {
        SQLTextFragment columnName = this.getColumnName();
        // Hashes the same fragment that equals compares, so equal columns give equal hash codes.
        return columnName == null ? 0 : columnName.hashCode();
    }

    /**
     * Returns the string description for this object as defined by the base
     * definition for the {@link Object#toString()} method.
     *
     * @return the string description for this object.
     *
     */
    public String toString()
    {
        return "class=[ "  + this.getClass().getName() +
               " ], "      + "columnFragment=[ "     + this.getColumnName() +
               " ]";
    }
}
