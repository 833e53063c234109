package com.norvono.core.time.parser;

import com.norvono.core.text.parser.AbstractObjectParser;
import com.norvono.core.text.parser.ObjectParser;
import com.norvono.core.time.TimeUtilities;

import java.sql.Date;

/**
 * Parses a {@code java.sql.Date} instance.  The range of recognized forms
 * is documented at the
 * {@link com.norvono.core.time.TimeUtilities#parseSQLDate(String)} method.
 *
 */
public class SQLDateParser
	extends AbstractObjectParser
	implements ObjectParser
{

	//
	// Constructors & Finalizer...
	//

	public SQLDateParser()
	{
		// Date here is java.sql.Date, from the import, not java.util.Date.
		super( Date.class );
	}

	//
	// AbstractObjectParser abstract methods...
	//

	@Override
	protected Object doParse( String text )
		throws IllegalArgumentException
	{
		// The accepted forms and the failures are those of TimeUtilities.parseSQLDate.
		return(  TimeUtilities.parseSQLDate( text )  );
	}

	//
	// Testing...
	//

	public static void main( String[] args )
	{
		SQLDateParser parser = new SQLDateParser();

		Date d;
		for ( int a = 0;  a < args.length;  ++a )
		{
			d = (Date)parser.parse( args[ a ] );
			System.out.println( d );
		}
	}

}
