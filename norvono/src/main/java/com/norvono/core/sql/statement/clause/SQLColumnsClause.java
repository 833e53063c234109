package com.norvono.core.sql.statement.clause;

import java.util.SortedSet;

/**
 *  The SQLColumnsClause represents a set of properties to be used in producing a "SELECT" clause selection
 *  statement.  This interface descibes a common interface for properties clauses of this type.
 */
public interface SQLColumnsClause extends SQLClause, SQLColumnsClauseable {

    /**
     *  Gets the property names included in this columns clause.
     *
     *  @return The property set.
     */
    public SortedSet getPropertySet();

    /**
     *  Returns this clause.
     *
     *  @return This clause.
     */
    public SQLColumnsClause clause();

}
