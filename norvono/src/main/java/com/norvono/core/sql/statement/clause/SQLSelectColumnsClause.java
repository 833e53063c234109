/*
 * Declares a finished SELECT column list exposing its sorted property map.
 */
package com.norvono.core.sql.statement.clause;

import java.util.SortedMap;

public interface SQLSelectColumnsClause extends SQLClause, SQLSelectColumnsClauseable {
    public SortedMap getPropertyMap( );
    public SQLSelectColumnsClause clause( );
}
