package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * Functor named REPLACE with three arguments, handed to the translator in the caller's order.
 */
public class SQLreplaceFunctor extends ParameterizedSQLFunctor implements SQLFunctor {

	public static final SQLreplaceFunctor DEFAULT_INSTANCE = new SQLreplaceFunctor();
	
	public SQLreplaceFunctor() {
		super("REPLACE", 3);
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
   		// Must stay ahead of the reads of params[0] through params[2] below.
   		verifyParameters(params);

    		// Each position keeps its own role, so reordering these arguments changes the
    		// generated SQL.
    		return sb.append(translator.replace(params[0], params[1], params[2]));
    }

}
