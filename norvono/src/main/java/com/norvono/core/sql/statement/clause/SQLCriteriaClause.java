package com.norvono.core.sql.statement.clause;

import com.norvono.core.sql.statement.SQLStatement;
import com.norvono.core.sql.statement.SQLSubQueryKey;
import com.norvono.core.sql.translate.SQLTranslator;

import java.util.List;

/**
 *  The SQLCriteria clause is manifest interface that represents an actual criteria clause, excluding
 *  the "WHERE" keyword.
 */
public interface SQLCriteriaClause extends SQLClause, SQLCriteriaClauseable {

    /**
     *  Gets the subqueries associated with this criteria set.
     *
     *  @return a list of the subqueries included in the related criteria, ordered as they appear.
     */
    public List getSubQueries();

    /**
     *  Gets the criteria bind list associated with this criteria clause.  The list contains a linkage of parameters to be bound
     *  to any place holders that may exist in an appended criteria set.
     *
     *  @return a list describing the parameterized values.
     */
    public List getCriteriaBindList();

    /**
     *  Appends the criteria clause's text (excluding the "WHERE") to the specified string buffer.
     *
     *  @param output The string buffer receiving the criteria text.
     *  @param criteriaBindList a list to be loaded with the parameterized values
     *         associated with the criteria, or null.
     *  @param state Additional, scoped parameters based on the translation process.
     *  @param subQueryKeys the key to be used for subquery naming.
     *  @param translator the translator used in producing the criteria text.
     *  @exception NullPointerException if translator is null.
     *  @return The output string buffer.
     */
    public StringBuffer append(StringBuffer output,  List criteriaBindList, SQLStatement state, SQLSubQueryKey subQueryKeys, SQLTranslator translator)
            throws NullPointerException, IndexOutOfBoundsException, IllegalArgumentException;

    /**
     *  Returns this clause.
     *
     *  @return This clause.
     */
    public SQLCriteriaClause clause();
}
