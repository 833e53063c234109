package com.norvono.core.time.parser;

import com.norvono.core.text.parser.AbstractObjectParser;
import com.norvono.core.text.parser.ObjectParser;
import com.norvono.core.time.TimeUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses a {@code java.util.Date} instance.  The range of recognized forms
 * is documented at the
 * {@link com.norvono.core.time.TimeUtilities#parseDate(String)} method.
 *
 */
public class DateParser
	extends AbstractObjectParser
	implements ObjectParser
{

	//
	// Constructors & Finalizer...
	//

	public DateParser()
	{
		// java.util.Date is the type this parser is registered to produce.
		super( Date.class );
	}

	//
	// AbstractObjectParser abstract methods...
	//

	@Override
	protected Object doParse( String text )
		throws IllegalArgumentException
	{
		// The accepted forms and the failures are those of TimeUtilities.parseDate.
		return(  TimeUtilities.parseDate( text )  );
	}

	//
	// Testing...
	//

	public static void main( String[] args )
	{
		DateParser parser = new DateParser();

		// The output includes milliseconds and zone so that every parsed field can be checked.
		DateFormat formatter =
			new SimpleDateFormat(
				"EEE, MMMMM dd, yyyy HH:mm:ss.S Z"
			);

		Date d;
		for ( int a = 0;  a < args.length;  ++a )
		{
			d = (Date)parser.parse( args[ a ] );
			System.out.println( formatter.format(d) );
		}
	}

}
