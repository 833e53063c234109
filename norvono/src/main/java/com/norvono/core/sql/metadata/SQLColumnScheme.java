/*
 * Defines a closed set of nine column categories as instances of an enumerated-constant base
 * class, each built from a string key and a numeric id. It also maps each category, together with
 * a column precision, to the Java class best suited to hold that column's values. The static
 * lookup and find methods delegate to the provider obtained by sealing this class. getBestType
 * switches on the numeric id to pick a class, which can be a primitive one when asked.
 */
package com.norvono.core.sql.metadata;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;
import com.norvono.core.time.TimeOfDay;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;

public final class SQLColumnScheme extends EnumeratedConstant 
{
	//******************************************************************************
	// Constants
	//******************************************************************************

	public interface Constants 
	{
		/**
		 * The ids in this interface are compile-time constants, so getBestType can use them as
		 * case labels. The constructor calls below take their keys and ids from here, so the
		 * class-level KEY and ID fields must keep the same values.
		 */
		SQLColumnScheme	INTEGER	      = SQLColumnScheme.INTEGER;
		String          INTEGER_KEY	  = "INTEGER";
		int             INTEGER_ID	  = 0;

		SQLColumnScheme	DECIMAL       = SQLColumnScheme.DECIMAL;
		String          DECIMAL_KEY	  = "DECIMAL";
		int             DECIMAL_ID	  = 1;

		SQLColumnScheme	FLOATING_POINT    = SQLColumnScheme.FLOATING_POINT;
		String          FLOATING_POINT_KEY	  = "FLOATING_POINT";
		int             FLOATING_POINT_ID	  = 2;

		SQLColumnScheme	BOOLEAN       = SQLColumnScheme.BOOLEAN;
		String          BOOLEAN_KEY = "BOOLEAN";
		int             BOOLEAN_ID  = 3;

		SQLColumnScheme	TEXT          = SQLColumnScheme.TEXT;
		String          TEXT_KEY	  = "TEXT";
		int             TEXT_ID 	  = 4;

		SQLColumnScheme BINARY        = SQLColumnScheme.BINARY;
		String          BINARY_KEY	  = "BINARY";
		int             BINARY_ID	  = 5;

		SQLColumnScheme	DATE          = SQLColumnScheme.DATE;
		String          DATE_KEY	  = "DATE";
		int             DATE_ID	  	  = 6;

		SQLColumnScheme	TIME          = SQLColumnScheme.TIME;
		String          TIME_KEY	  = "TIME";
		int             TIME_ID	  = 7;

		SQLColumnScheme TIMESTAMP     = SQLColumnScheme.TIMESTAMP;
		String          TIMESTAMP_KEY	  = "TIMESTAMP";
		int             TIMESTAMP_ID	  = 8;
	}

	//******************************************************************************
	// Public Fields
	//******************************************************************************

	public static final SQLColumnScheme INTEGER =
		new SQLColumnScheme(Constants.INTEGER_KEY, Constants.INTEGER_ID);
	public static final String INTEGER_KEY = "INTEGER";
	public static final int INTEGER_ID = 0;

	public static final SQLColumnScheme DECIMAL =
		new SQLColumnScheme(Constants.DECIMAL_KEY, Constants.DECIMAL_ID);
	public static final String DECIMAL_KEY = "DECIMAL";
	public static final int DECIMAL_ID = 1;

	public static final SQLColumnScheme FLOATING_POINT =
		new SQLColumnScheme(Constants.FLOATING_POINT_KEY, Constants.FLOATING_POINT_ID);
	public static final String FLOATING_POINT_KEY = "FLOATING_POINT";
	public static final int FLOATING_POINT_ID = 2;

	public static final SQLColumnScheme BOOLEAN =
		new SQLColumnScheme(Constants.BOOLEAN_KEY, Constants.BOOLEAN_ID);
	public static final String BOOLEAN_KEY = "BOOLEAN";
	public static final int BOOLEAN_ID = 3;

	public static final SQLColumnScheme TEXT =
		new SQLColumnScheme(Constants.TEXT_KEY, Constants.TEXT_ID);
	public static final String TEXT_KEY = "TEXT";
	public static final int TEXT_ID = 4;

	public static final SQLColumnScheme BINARY =
		new SQLColumnScheme(Constants.BINARY_KEY, Constants.BINARY_ID);
	public static final String BINARY_KEY = "BINARY";
	public static final int BINARY_ID = 5;

	public static final SQLColumnScheme DATE =
		new SQLColumnScheme(Constants.DATE_KEY, Constants.DATE_ID);
	public static final String DATE_KEY = "DATE";
	public static final int DATE_ID = 6;

	public static final SQLColumnScheme TIME =
		new SQLColumnScheme(Constants.TIME_KEY, Constants.TIME_ID);
	public static final String TIME_KEY = "TIME";
	public static final int TIME_ID = 7;

	public static final SQLColumnScheme TIMESTAMP =
		new SQLColumnScheme(Constants.TIMESTAMP_KEY, Constants.TIMESTAMP_ID);
	public static final String TIMESTAMP_KEY = "TIMESTAMP";
	public static final int TIMESTAMP_ID = 8;

	//******************************************************************************
	// Enumeration Provider Implementation
	//******************************************************************************

	private static final EnumerationProvider PROVIDER = EnumeratedConstant.sealEnumeration(SQLColumnScheme.class);

	/**
	 * Static fields initialize in textual order, so all nine constants above are constructed
	 * before the sealing call that sets PROVIDER. A constant declared below PROVIDER would be
	 * constructed only after that call had run.
	 */
	public static EnumerationProvider getProvider() 
	{
		return( PROVIDER );
	}

	public static SQLColumnScheme lookup(String key) 
	{
		return( (SQLColumnScheme) getProvider().lookup(key) );
	}

	public static SQLColumnScheme lookup(int id) 
	{
		return( (SQLColumnScheme) getProvider().lookup(id) );
	}

	public static SQLColumnScheme find(String key)
	                                throws NullPointerException, IllegalArgumentException
	{
		return( (SQLColumnScheme) getProvider().find(key) );
	}

	public static SQLColumnScheme find(int id)
	                                throws IllegalArgumentException
	{
		return( (SQLColumnScheme) getProvider().find(id) );
	}

	//******************************************************************************
	// Constructor
	//******************************************************************************

	private SQLColumnScheme(String key, int numericId)
	{
		// The constructor is private, so the constants declared above are the only instances, and
		// each one's id reaches the switch in getBestType.
		super( key, numericId );
	}

	//******************************************************************************
	// Public Instance Methods
	//******************************************************************************

	public Class getBestType(int precision) 
	{
		// Always returns wrapper or reference classes. A negative precision still throws from the
		// two-argument form.
		return( getBestType( precision, false ) );
	}

	public Class getBestType(int precision, boolean preferPrimitive)
	                   throws IllegalArgumentException 
	{
		// Zero is accepted: INTEGER gives Byte and TEXT gives String, because only a precision of
		// exactly 1 selects Character.
		if (precision < 0) 		
			throw new IllegalArgumentException( "The specified precision cannot be negative."
			                                  + "  precision=[ " + precision + " ]" );

		Class type = null;

		switch( this.getNumericID() ) 
		{
		case Constants.INTEGER_ID       : 
			// Each bound is the widest decimal digit count the type can always hold: byte holds
			// any 2-digit value (max 127), short any 4-digit one (max 32767), int any 9-digit one
			// and long any 18-digit one. So precision 9 yields Integer, 10 yields Long, and 19 or
			// more yields BigInteger, which has no primitive form.
			if (precision < 3) 
			{
				type =  (preferPrimitive ? Byte.TYPE : Byte.class);
			} 
			else if (precision < 5) 
			{
				type =  (preferPrimitive ? Short.TYPE : Short.class);
			} 
			else if (precision < 10) 
			{
				type =  (preferPrimitive ? Integer.TYPE : Integer.class);
			} 
			else if (precision < 19) 
			{
				type =  (preferPrimitive ? Long.TYPE : Long.class);
			} 
			else 
			{
				type =  BigInteger.class;
			} /* endif */
			break;

		case Constants.DECIMAL_ID       :
			// BigDecimal is chosen whatever the precision, and preferPrimitive is ignored.
			type =  BigDecimal.class;
			break;

		case Constants.FLOATING_POINT_ID           :
			// The cut sits at 33: precision 32 yields Float, while 33 or more yields Double.
			if (precision < 33) 
			{
				type =  (preferPrimitive ? Float.TYPE : Float.class);
			} 
			else 
			{
				type =  (preferPrimitive ? Double.TYPE : Double.class);
			} /* endif */
			break;

		case Constants.BOOLEAN_ID :
			type =  (preferPrimitive ? Boolean.TYPE: Boolean.class);
			break;

		// Only a precision of exactly 1 maps to a single character; 0 and every larger value map
		// to String.
		case Constants.TEXT_ID
			:
			if (precision == 1) 
			{
				type =  (preferPrimitive ? Character.TYPE : Character.class);
			} 
			else
			{
				type =  String.class;
			} /* endif */
			break;

		case Constants.BINARY_ID            :
			// Binary columns get Object, which leaves the concrete value class open.
			type =  Object.class;
			break;

		case Constants.DATE_ID       :
			type =  Date.class;
			break;

		case Constants.TIME_ID       :
			// TIME maps to the library's TimeOfDay, while DATE and TIMESTAMP map to java.sql
			// classes.
			type =  TimeOfDay.class;
			break;

		case Constants.TIMESTAMP_ID  :
			type =  Timestamp.class;
			break;

		// Reached only if a constant is added without a matching case here, since the private
		// constructor limits instances to those declared above.
		default :
			throw new IllegalStateException( "Unknown type ID."
			                               + "  this=[ " + this + " ]" );
		}

		return( type );
	}
}
