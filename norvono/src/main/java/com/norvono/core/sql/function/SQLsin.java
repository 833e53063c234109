package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * Defines a 'sin' function, which is a trig function.
 * 
 */
public class SQLsin extends SQLScalarFunction implements SQLTextFragment {

	
	/** The argument to this function, expressed as SQL text. */
	private SQLTextFragment argFragment;
	
	
	
	/**
	 * Creates a new instance of this function, where the argument is
	 * expressed as literal (non-SQL) text.
	 * 
	 * @param literalArg  The literal value of the argument to
	 *                    this function.
	 * @throws NullPointerException
	 *           Thrown if the specified argument is <code>null</code>.
	 */
	public SQLsin(String literalArg)
	throws NullPointerException {

		// Verify that that the argument to this function is not null.
		if (literalArg == null) {
			// Null is rejected so the single field is never null, and the rendering and equality
			// code rely on that.
			throw new NullPointerException("The specified argument may not be null.");
		}
		
		// Initialize the argument to this function.
		argFragment = new SimpleSQLTextFragment(literalArg);
	}
	
	
	
	
	
	
	/**
	 * Creates a new instance of this function, where the argument is
	 * expressed as SQL text.
	 * 
	 * @param argFragment  The argument to this function, expressed as SQL text.
	 * @throws NullPointerException
	 *           Thrown if the specified argument is <code>null</code>.
	 */
	public SQLsin(SQLTextFragment argFragment)
	throws NullPointerException {

		// Verify that that the argument to this function is not null.
		if (argFragment == null) {
			throw new NullPointerException("The specified argument may not be null.");
		}
		
		// Initialize the argument to this function.
		this.argFragment = argFragment;
	}
	
	
	
	
	
	// **************************************************************
	// *  Methods defined by the SQLsin class.                    *
	// **************************************************************
	
	
	
	/**
	 * Gets the argument to this function, expressed as SQL text.
	 * 
	 * @return
	 *   The argument to this function, expressed as SQL text.
	 */
	public SQLTextFragment getArgument() {
		return argFragment;
	}
	
	
	
	
	
	// **************************************************************
	// *  Methods defined by the SQLTextFragment interface.          *
	// **************************************************************
	
	
	/**
	 * Appends the SQL text for this SQL text fragment to the specified
	 * <code>StringBuffer<code>, using the specified <code>SQLTranslator</code>.
	 * 
	 * @param  stringBuffer  The <code>StringBuffer</code> to append the
	 *                       SQL text for this fragment.
	 * @param  translator  The <code>SQLTranslator</code> to use when
	 *                     preparing the SQL text for this fragment.
	 * @return
	 *    The specified <code>StringBuffer</code>, to which the SQL text
	 *    has been added.
	 */
	@Override
	public StringBuffer appendSQLText(StringBuffer stringBuffer,
	  SQLTranslator translator)
	throws NullPointerException {


		// Verify that neither of the parameters is null.
		if ((stringBuffer == null) || (translator == null)) {
			// Both parameters are checked before the argument is rendered, so a null input fails
			// here and not partway through.
			throw new NullPointerException(
			  "Neither of the specified parameters may be null.  " +
			  "stringBuffer=[ " + stringBuffer + " ], " +
			  "translator=[ " + translator + " ]"
			);
		}
		
		SQLTextFragment argument = getArgument();
		
		// The argument is rendered before anything is appended. If this call or the translation
		// throws, the buffer is left unchanged.
		String sqlText = argument.getSQLText(translator);
		
		// The rendered argument text goes to the translator as is, and only its result reaches the
		// buffer.
		String replaceString = translator.sin(sqlText);
		
		stringBuffer.append(replaceString);
		
		// The same buffer is returned so callers can chain further appends.
		return stringBuffer;
	}
	
	
	
	
	// **************************************************************
	// *  Methods available for all objects.                        *
	// **************************************************************
	
	/**
	 * Defines whether or not the specified <code>Object</code> is
	 * equal to this <code>Object</code>.
	 * 
	 * @param   obj    The <code>Object</code> to be compared.
	 * @return  <code>true</code> if the specified <code>Object</code> is
	 *          equal to this <code>Object</code>, <code>false</code> if
	 *          it is not.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (obj == null) {
			return false;
		}
		else if (this == obj) {
			return true;
		}
		else if (getClass() != obj.getClass()) {
			// This tests for the exact class rather than using instanceof, so a subclass instance
			// never equals this class and equals stays symmetric.
			return false;
		}
		
		SQLsin lsin = (SQLsin) obj;
		
		SQLTextFragment argument = getArgument();
		SQLTextFragment argument1 = lsin.getArgument();
		// The field is never null after construction, so in practice this delegates to the
		// argument's own equals.
		return (argument == null ? argument1 == null : argument.equals(argument1));
	}
	
	
	
	
	
	
	/**
	 * Returns a hash code value for this <code>Object</code>.
	 * 
	 * @return  A hash code value for this <code>Object</code>.
	 */
	@Override
	public int hashCode() {
		
		SQLTextFragment argument = getArgument();
		
		int hashCode1 = (argument == null) ? 0 : argument.hashCode();
		
		// The hash is the argument's hash alone. This matches equals, which compares nothing else.
		return hashCode1;
	}
	
	
	
	
	
	
	/**
	 * Returns a <code>String</code> representation of this
	 * <code>Object</code>.
	 * 
	 * @return  A <code>String</code> representation of this
	 *          <code>Object</code>.
	 */
	@Override
	public String toString() {
		
		// The argument is shown through its own toString, so the output depends on the fragment
		// class used.
		return (
		  "class=[ " + getClass().getName() + " ], " +
		  "argument=[ " + getArgument() + " ]"
		);
	}
}
