package com.norvono.core.sql.functor;

import com.norvono.core.sql.AbstractSQLFunctor;
import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * Takes no arguments, so it extends AbstractSQLFunctor directly rather than
 * ParameterizedSQLFunctor.
 */
public class SQLpiFunctor extends AbstractSQLFunctor implements SQLFunctor {

	public static final SQLpiFunctor DEFAULT_INSTANCE = new SQLpiFunctor();
	
	public SQLpiFunctor() {
		super("PI", 0);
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
   		// Nothing in params is read, but the shared check against the declared count of 0 still
   		// runs.
   		verifyParameters(params);

    		// The translator supplies the native expression for the constant.
    		return sb.append(translator.pi());
    }

}
