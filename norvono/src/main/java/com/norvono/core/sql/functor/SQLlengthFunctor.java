/*
 * Appends the translator's length expression for a single parameter name; DEFAULT_INSTANCE gives
 * one shared instance built when the class loads.
 */
package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLlengthFunctor extends ParameterizedSQLFunctor implements SQLFunctor {
	public static final SQLlengthFunctor DEFAULT_INSTANCE = new SQLlengthFunctor();

	public SQLlengthFunctor() {
		super("LENGTH", 1);
	} // end constructor

	public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator,
			String[] parameterNames) throws NullPointerException, IllegalArgumentException {
		// Called first, so any check on parameterNames runs before element 0 is read.
		verifyParameters(parameterNames);

		return (stringBuffer.append(translator.length(parameterNames[0])));
	} // end method
} // end class
