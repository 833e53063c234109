/*
 * Appends the translator's left expression for two parameter names to the caller's buffer, passing
 * them in array order.
 */
package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLleftFunctor extends ParameterizedSQLFunctor implements SQLFunctor {
	public static final SQLleftFunctor DEFAULT_INSTANCE = new SQLleftFunctor();

	public SQLleftFunctor() {
		// A count of 2, matching the two names read in appendSQLText.
		super("LEFT", 2);
	} // end constructor

	public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator,
			String[] parameterNames) throws NullPointerException, IllegalArgumentException {
		verifyParameters(parameterNames);

		return (stringBuffer.append(translator.left(parameterNames[0], parameterNames[1])));
	} // end method
} // end class
