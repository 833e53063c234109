/*
 * Appends the translator's atan2 expression for two parameter names to the caller's buffer; the
 * count of 2 given to the superclass matches the two names read.
 */
package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLatan2Functor extends ParameterizedSQLFunctor implements SQLFunctor {
	public static final SQLatan2Functor DEFAULT_INSTANCE = new SQLatan2Functor();

	public SQLatan2Functor() {
		super("ATAN2", 2);
	} // end constructor

	public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator,
			String[] parameterNames) throws NullPointerException, IllegalArgumentException {
		verifyParameters(parameterNames);

		// The names are passed in array order, so swapping them in the array swaps the operands.
		return (stringBuffer.append(translator.atan2(parameterNames[0], parameterNames[1])));
	} // end method
} // end class
