package com.norvono.core.time.parser;

import com.norvono.core.text.parser.AbstractObjectParser;
import com.norvono.core.text.parser.ObjectParser;
import com.norvono.core.time.TimeUtilities;

import java.sql.Timestamp;

/**
 * Parses a {@code java.sql.Timestamp} instance.  The range of recognized forms
 * is documented at the
 * {@link com.norvono.core.time.TimeUtilities#parseSQLTimestamp(String)} method.
 *
 */
public class SQLTimestampParser
	extends AbstractObjectParser
	implements ObjectParser
{

	//
	// Constructors & Finalizer...
	//

	public SQLTimestampParser()
	{
		// The target type is java.sql.Timestamp, which is what doParse hands back.
		super( Timestamp.class );
	}

	//
	// AbstractObjectParser abstract methods...
	//

	@Override
	protected Object doParse( String text )
		throws IllegalArgumentException
	{
		// The accepted forms and the failures are those of TimeUtilities.parseSQLTimestamp.
		return(  TimeUtilities.parseSQLTimestamp( text )  );
	}

	//
	// Testing...
	//

	public static void main( String[] args )
	{
		SQLTimestampParser parser = new SQLTimestampParser();

		Timestamp d;
		for ( int a = 0;  a < args.length;  ++a )
		{
			d = (Timestamp)parser.parse( args[ a ] );
			System.out.println( d );
		}
	}

}
