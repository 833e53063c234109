/*
 * Appends the translator's avg expression for one parameter name, handing it this functor's
 * distinct flag; ALL_INSTANCE and DISTINCT_INSTANCE are shared instances for the two flag values.
 */
package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLavgFunctor extends AggregateSQLFunctor implements SQLFunctor {
	public static final SQLavgFunctor ALL_INSTANCE = new SQLavgFunctor(false);

	public static final SQLavgFunctor DISTINCT_INSTANCE = new SQLavgFunctor(true);

	public SQLavgFunctor() {
		this(false);
	} // end constructor

	public SQLavgFunctor(boolean distinct) {
		// Example: true yields the name "AVG_DISTINCT" and false yields "AVG"; AggregateSQLFunctor
		// fixes the parameter count at 1.
		super(("AVG" + (distinct? "_DISTINCT" : "")), distinct);
	} // end constructor

	public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator,
			String[] parameterNames) throws NullPointerException, IllegalArgumentException {
		verifyParameters(parameterNames);

		return (stringBuffer.append(translator.avg(isDistinct(), parameterNames[0])));
	} // end method
} // end class
