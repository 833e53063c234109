/*
 * Appends the translator's ifNull expression for two parameter names, passed in array order, to
 * the caller's buffer and returns it.
 */
package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLifNullFunctor extends ParameterizedSQLFunctor implements SQLFunctor {
	public static final SQLifNullFunctor DEFAULT_INSTANCE = new SQLifNullFunctor();

	public SQLifNullFunctor() {
		// Named "IF_NULL" with a count of 2, matching the two names, [0] and [1], that
		// appendSQLText reads.
		super("IF_NULL", 2);
	} // end constructor

	public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator,
			String[] parameterNames) throws NullPointerException, IllegalArgumentException {
		verifyParameters(parameterNames);

		return (stringBuffer.append(translator.ifNull(parameterNames[0], parameterNames[1])));
	} // end method
} // end class
