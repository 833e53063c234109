/*
 * Appends the translator's dayOfYear expression for a single parameter name; DEFAULT_INSTANCE is a
 * shared instance built at class load.
 */
package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLdayOfYearFunctor extends ParameterizedSQLFunctor implements SQLFunctor {
	public static final SQLdayOfYearFunctor DEFAULT_INSTANCE = new SQLdayOfYearFunctor();

	public SQLdayOfYearFunctor() {
		// Named "DAY_OF_YEAR" with a count of 1, matching the one name read in appendSQLText.
		super("DAY_OF_YEAR", 1);
	} // end constructor

	public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator,
			String[] parameterNames) throws NullPointerException, IllegalArgumentException {
		verifyParameters(parameterNames);

		return (stringBuffer.append(translator.dayOfYear(parameterNames[0])));
	} // end method
} // end class
