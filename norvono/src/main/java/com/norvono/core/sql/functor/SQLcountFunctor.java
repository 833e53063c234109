/*
 * Appends the translator's count expression for one parameter name along with this functor's
 * distinct flag; two shared instances cover the plain and distinct forms.
 */
package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLcountFunctor extends AggregateSQLFunctor implements SQLFunctor {
	public static final SQLcountFunctor ALL_INSTANCE = new SQLcountFunctor(false);

	public static final SQLcountFunctor DISTINCT_INSTANCE = new SQLcountFunctor(true);

	public SQLcountFunctor() {
		this(false);
	} // end constructor

	public SQLcountFunctor(boolean distinct) {
		// Example: distinct=true gives the name "COUNT_DISTINCT" and false gives "COUNT"; the
		// no-argument constructor takes the false path.
		super(("COUNT" + (distinct? "_DISTINCT" : "")), distinct);
	} // end constructor

	public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator,
			String[] parameterNames) throws NullPointerException, IllegalArgumentException {
		verifyParameters(parameterNames);

		return (stringBuffer.append(translator.count(isDistinct(), parameterNames[0])));
	} // end method
} // end class
