package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * One class covers both MAX and MAX over distinct values, chosen when it is constructed.
 */
public class SQLmaxFunctor extends AggregateSQLFunctor implements SQLFunctor {

	public static final SQLmaxFunctor ALL_INSTANCE = new SQLmaxFunctor(false);
	
	public static final SQLmaxFunctor DISTINCT_INSTANCE = new SQLmaxFunctor(true);
	
	public SQLmaxFunctor() {
		// The no-argument form is the non-distinct variant, matching ALL_INSTANCE.
		this(false);
	}

	public SQLmaxFunctor(boolean distinct) {
		// The name gets a suffix only when distinct, so true gives "MAX_DISTINCT" and false gives
		// "MAX".
		super("MAX"+(distinct?"_DISTINCT":""), distinct);
	}

	/**
     * @param sb The source <code>StringBuffer</code> object
     * @param translator <code>SQLTranslator</code> that will be used to
    *        transform the SQLFunctor and its arguments into native SQL for a
    *        specific DBMS 
     * @param params <code>String</code> array of parameter values
     * @return A <code>StringBuffer</code> object containing the 
    *         <code>SQLFunctor</code> expression
     * @exception NullPointerException thrown if sb is null, or possibly
    *            if any of the parameters are not supplied to the operator
    *            or function during generation of executable SQL
     * @exception IllegalArgumentException thrown if the number of parameters
    *            passed is not the number expected by the operator or function
     */
    @Override
    public StringBuffer appendSQLText(
    		StringBuffer sb,
    		SQLTranslator translator,
    		String[] params) 
    		throws NullPointerException, 
 		       IllegalArgumentException {
   		// Must stay ahead of the read of params[0] below.
   		verifyParameters(params);

    		// The distinct flag is passed on so the translator can emit the matching form.
    		return sb.append(translator.max(isDistinct(), params[0]));
    }

}
