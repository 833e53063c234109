package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * Functor named MONTH with one argument; the native SQL text comes from the translator.
 */
public class SQLmonthFunctor extends ParameterizedSQLFunctor implements SQLFunctor {

	public static final SQLmonthFunctor DEFAULT_INSTANCE = new SQLmonthFunctor();
	
	public SQLmonthFunctor() {
		super("MONTH", 1);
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

    		// StringBuffer.append returns sb itself, so the caller can keep appending to the
    		// result.
    		return sb.append(translator.month(params[0]));
    }

}
