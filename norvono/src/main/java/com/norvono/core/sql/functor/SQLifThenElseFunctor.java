/*
 * Appends the translator's ifThenElse expression for three parameter names to the caller's buffer;
 * the names go to the translator in array order [0], [1], [2].
 */
package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLifThenElseFunctor extends ParameterizedSQLFunctor implements SQLFunctor {
	public static final SQLifThenElseFunctor DEFAULT_INSTANCE = new SQLifThenElseFunctor();

	public SQLifThenElseFunctor() {
		// The count of 3 matches the three elements read in appendSQLText.
		super("IF_THEN_ELSE", 3);
	} // end constructor

	public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator,
			String[] parameterNames) throws NullPointerException, IllegalArgumentException {
		verifyParameters(parameterNames);

		return (stringBuffer.append(translator.ifThenElse(parameterNames[0], parameterNames[1],
				parameterNames[2])));
	} // end method
} // end class
