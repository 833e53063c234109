package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * Functor named MOD with two arguments, handed to the translator in the caller's order.
 */
public class SQLmodFunctor extends ParameterizedSQLFunctor implements SQLFunctor {

	public static final SQLmodFunctor DEFAULT_INSTANCE = new SQLmodFunctor();
	
	public SQLmodFunctor() {
		super("MOD", 2);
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
   		// Must stay ahead of the reads of params[0] and params[1] below.
   		verifyParameters(params);

    		// Order matters: MOD(7, 3) is 1 but MOD(3, 7) is 3.
    		return sb.append(translator.mod(params[0], params[1]));
    }

}
