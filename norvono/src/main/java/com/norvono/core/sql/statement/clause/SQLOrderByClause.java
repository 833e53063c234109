package com.norvono.core.sql.statement.clause;

import com.norvono.core.sql.statement.SQLStatement;
import com.norvono.core.sql.translate.SQLTranslator;

import java.util.Map;

/**
 * Describes and defines the expectations for a type to which an ORDER BY SQL clause can be generated.
 */
public interface SQLOrderByClause extends SQLClause, SQLOrderByClauseable {

    /**
     * Retrieve the mapping of the ordering properties to their sort direction.
     * @return  Ordered map of SQLPropertyKey to Boolean; true means ascending.
     */
    public Map getPropertyMap();

    /**
     * Append the ORDER BY column text for all of the ordering properties to the given buffer.
     * @param sb  Appendable buffer to which SQL text is added.  Cannot be null.
     * @param stmt  Instance of the current SQL in process.  Cannot be null.
     * @param xl  Instance of the SQL translator.  Cannot be null.
     * @param includeTableAliases  True to prefix the columns with their table aliases.  False to omit
     * the aliases.
     * @return  The passed-in buffer modified with the desired SQL text.
     * @throws NullPointerException  If any required parameter is null.
     * @throws IndexOutOfBoundsException  If a table index is out of range.
     * @throws IllegalArgumentException  If the property map contains an invalid property key.
     */
    public StringBuffer append( final StringBuffer sb, final SQLStatement stmt,
        final SQLTranslator xl, final boolean includeTableAliases )
        throws NullPointerException, IndexOutOfBoundsException, IllegalArgumentException;

    /** {@inheritDoc} */
    public SQLOrderByClause clause();

}
