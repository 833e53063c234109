/*
 * Appends the translator's concat expression for two parameter names, passed in array order, to
 * the caller's buffer and returns that buffer.
 */
package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLconcatFunctor extends ParameterizedSQLFunctor implements SQLFunctor {
	public static final SQLconcatFunctor DEFAULT_INSTANCE = new SQLconcatFunctor();

	public SQLconcatFunctor() {
		// The count of 2 matches the two names, [0] and [1], read in appendSQLText.
		super("CONCAT", 2);
	} // end constructor

	public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator,
			String[] parameterNames) throws NullPointerException, IllegalArgumentException {
		verifyParameters(parameterNames);

		return (stringBuffer.append(translator.concat(parameterNames[0], parameterNames[1])));
	} // end method
} // end class
