package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * Defines a 'right' function, which is a string function.
 * 
 */
public class SQLright extends SQLScalarFunction implements SQLTextFragment {

	
	/** The first argument to this function, expressed as SQL text. */
	private SQLTextFragment argFragment1;
	
	
	/** The second argument to this function, expressed as SQL text. */
	private SQLTextFragment argFragment2;
	
	
	/**
	 * Creates a new instance of this function, where both arguments are
	 * expressed as literal (non-SQL) text.
	 * 
	 * @param literalArg1  The literal value of the first argument to
	 *                     this function.
	 * @param literalArg2  The literal value of the second argument to
	 *                     this function.
	 * @throws NullPointerException
	 *           Thrown if either of the specified arguments is <code>null</code>.
	 */
	public SQLright(String literalArg1, String literalArg2)
	throws NullPointerException {

		// Verify that that neither of the arguments to this function is null.
		if ((literalArg1 == null) || (literalArg2 == null)) {
			// Null is rejected up front so every later method can use both fields without
			// checking. The message shows each value, printing "null" for the missing one.
			throw new NullPointerException(
			  "Neither of the specified arguments may be null.  " +
			  "literalArg1=[ " + literalArg1 + " ], " +
			  "literalArg2=[ " + literalArg2 + " ]"
			);
		}
		
		// Initialize the arguments to this function.
		argFragment1 = new SimpleSQLTextFragment(literalArg1);
		// Both literals are wrapped as fragments, so whichever constructor runs, both fields end
		// up holding non-null fragments.
		argFragment2 = new SimpleSQLTextFragment(literalArg2);
	}
	
	
	
	
	
	/**
	 * Creates a new instance of this function, where the first argument is
	 * expressed as literal (non-SQL) text, and the second argument is
	 * expressed as SQL text.
	 * 
	 * @param literalArg1  The literal value of the first argument to
	 *                     this function.
	 * @param argFragment2  The second argument to this function, expressed
	 *                      as SQL text.
	 * @throws NullPointerException
	 *           Thrown if either of the specified arguments is <code>null</code>.
	 */
	public SQLright(String literalArg1, SQLTextFragment argFragment2)
	throws NullPointerException {

		// Verify that that neither of the arguments to this function is null.
		if ((literalArg1 == null) || (argFragment2 == null)) {
			throw new NullPointerException(
			  "Neither of the specified arguments may be null.  " +
			  "literalArg1=[ " + literalArg1 + " ], " +
			  "arg2=[ " + argFragment2 + " ]"
			);
		}
		
		// Initialize the arguments to this function.
		this.argFragment1 = new SimpleSQLTextFragment(literalArg1);
		// The caller's fragment is stored as the same instance, and only the first argument is
		// wrapped. Argument order stays the same across all four constructors.
		this.argFragment2 = argFragment2;
	}
	
	
	
	
	
	
	/**
	 * Creates a new instance of this function, where the first argument is
	 * expressed as SQL text, and the second argument is expressed as
	 * literal (non-SQL) text.
	 * 
	 * @param argFragment1  The first argument to this function, expressed as SQL text.
	 * @param literalArg2  The literal value of the second argument to
	 *                     this function.
	 * @throws NullPointerException
	 *           Thrown if either of the specified arguments is <code>null</code>.
	 */
	public SQLright(SQLTextFragment argFragment1, String literalArg2)
	throws NullPointerException {

		// Verify that that neither of the arguments to this function is null.
		if ((argFragment1 == null) || (literalArg2 == null)) {
			throw new NullPointerException(
			  "Neither of the specified arguments may be null.  " +
			  "arg1=[ " + argFragment1 + " ], " +
			  "literalArg2=[ " + literalArg2 + " ]"
			);
		}
		
		// Initialize the arguments to this function.
		this.argFragment1 = argFragment1;
		this.argFragment2 = new SimpleSQLTextFragment(literalArg2);
	}
	
	
	
	/**
	 * Creates a new instance of this function, where both of the
	 * arguments are expressed as SQL text.
	 * 
	 * @param argFragment1  The first argument to this function, expressed as SQL text.
	 * @param argFragment2  The second argument to this function, expressed as SQL text.
	 * @throws NullPointerException
	 *           Thrown if either of the specified arguments is <code>null</code>.
	 */
	public SQLright(SQLTextFragment argFragment1, SQLTextFragment argFragment2)
	throws NullPointerException {

		// Verify that that neither of the arguments to this function is null.
		if ((argFragment1 == null) || (argFragment2 == null)) {
			// The same rule applies as in the other constructors: neither field may be left null.
			throw new NullPointerException(
			  "Neither of the specified arguments" +
			  "may be null.  " +
			  "arg1=[ " + argFragment1 + " ], " +
			  "arg2=[ " + argFragment2 + " ]"
			);
		}
		
		// Initialize the arguments to this function.
		this.argFragment1 = argFragment1;
		this.argFragment2 = argFragment2;
	}
	
	
	
	
	
	// **************************************************************
	// *  Methods defined by the SQLright class.                    *
	// **************************************************************
	
	
	
	/**
	 * Gets the first argument to this function, expressed as SQL text.
	 * 
	 * @return
	 *   The first argument to this function, expressed as SQL text.
	 */
	public SQLTextFragment getArgument1() {
		return argFragment1;
	}
	
	
	
	/**
	 * Gets the second argument to this function, expressed as SQL text.
	 * 
	 * @return
	 *   The second argument to this function, expressed as SQL text.
	 */
	public SQLTextFragment getArgument2() {
		return argFragment2;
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
			throw new NullPointerException(
			  "Neither of the specified parameters may be null.  " +
			  "stringBuffer=[ " + stringBuffer + " ], " +
			  "translator=[ " + translator + " ]"
			);
		}
		
		SQLTextFragment argument1 = getArgument1();
		SQLTextFragment argument2 = getArgument2();
		
		// Both arguments are rendered with the same translator before anything is appended. If
		// either call throws, the buffer is left unchanged.
		String sqlText1 = argument1.getSQLText(translator);
		String sqlText2 = argument2.getSQLText(translator);
		
		
		// The first argument's text fills the first position and the second fills the second.
		// Swapping the arguments changes the generated SQL.
		String sqlText = translator.right(sqlText1, sqlText2);
		
		
		// Only the translated call text is appended, with nothing added before or after it.
		stringBuffer.append(sqlText);
		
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
			// This tests for the exact class rather than using instanceof. An instance of a
			// subclass never equals an instance of this class, which keeps equals symmetric.
			return false;
		}
		
		SQLright lright = (SQLright) obj;
		
		SQLTextFragment argument1 = getArgument1();
		SQLTextFragment argument11 = lright.getArgument1();
		// The constructors never leave a field null, so in practice this compares the first
		// arguments with their own equals.
		if (argument1 == null ? argument11 != null : !argument1.equals(argument11)) {
			return false;
		}
		
		SQLTextFragment argument2 = getArgument2();
		SQLTextFragment argument21 = lright.getArgument2();
		// Arguments are compared by position, so a function built from (a, b) does not equal one
		// built from (b, a).
		if (argument2 == null ? argument21 != null : !argument2.equals(argument21)) {
			return false;
		}
		
		return true;
	}
	
	
	
	
	
	
	/**
	 * Returns a hash code value for this <code>Object</code>.
	 * 
	 * @return  A hash code value for this <code>Object</code>.
	 */
	@Override
	public int hashCode() {
		
		SQLTextFragment argument1 = getArgument1();
		SQLTextFragment argument2 = getArgument2();
		
		int hashCode1 = (argument1 == null) ? 0 : argument1.hashCode();
		int hashCode2 = (argument2 == null) ? 0 : argument2.hashCode();
		
		// XOR ignores order, so swapped arguments hash alike: 5 ^ 3 and 3 ^ 5 both give 6. Two
		// equal argument hashes give 0, as 7 ^ 7 = 0. This causes only collisions; equal objects
		// still hash equal.
		return hashCode1 ^ hashCode2;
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
		
		// Each argument is shown through its own toString, so the text depends on the fragment
		// classes used.
		return (
		  "class=[ " + getClass().getName() + " ], " +
		  "argument1=[ " + getArgument1() + " ], " +
		  "argument2=[ " + getArgument2() + " ]"
		);
	}
}
