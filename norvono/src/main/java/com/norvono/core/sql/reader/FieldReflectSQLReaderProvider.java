package com.norvono.core.sql.reader;

import com.norvono.core.spi.AbstractFieldReflectObjectProvider;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.sql.reader.spi.SQLReaderProvider;

/**
 * {@link FieldReflectSQLReaderProvider} interprets the supplied names and looks
 * for some sensible field values interpreted as instances of
 * {@link SQLReader}.
 * 
 */
public class FieldReflectSQLReaderProvider
	extends AbstractFieldReflectObjectProvider 
	implements SQLReaderProvider
{

	public FieldReflectSQLReaderProvider() {
		super( SQLReader.class );
	}

	public SQLReader getSQLReader(
		final String name)
		throws IllegalStateException, ProviderImplementationException
	{
		// The cast matches the SQLReader.class type passed to the superclass, which resolves the
		// name.
		return (SQLReader)getObject( name );
	}
}
