/*
 * Configures two SubstituteDataAccessProvider instances, the first appending .mssql to the
 * interface's package and the second with no settings. It checks which implementation class
 * DataAccessFactory returns for each data-access interface.
 */
package com.norvono.core.sql.dataaccess;

import static org.junit.Assert.*;

import org.junit.Test;

import com.norvono.core.sql.metadata.DefaultSQLQueryDataAccess;
import com.norvono.core.sql.metadata.SQLQueryDataAccess;
import com.norvono.core.sql.metadata.SQLSchemaDataAccess;

public class DataAccessFactoryTest
{
    @Test
    public void providersPickTheDialectClassByRuleThenTheDefault()
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        String provider = SubstituteDataAccessProvider.class.getName();
        System.setProperty( "com.norvono.sql.dataaccess.provider.1", provider + ":pkg-append=.mssql" );
        System.setProperty( "com.norvono.sql.dataaccess.provider.2", provider );

        // com.norvono.core.sql.metadata plus .mssql is the package in which the first provider
        // finds its SQLSchemaDataAccess class.
        assertEquals( com.norvono.core.sql.metadata.mssql.SQLSchemaDataAccess.class,
            DataAccessFactory.getDataAccess( SQLSchemaDataAccess.class ).getClass() );
        // There is no SQL Server query data access, so the second provider's "Default" rule answers.
        assertEquals( DefaultSQLQueryDataAccess.class,
            DataAccessFactory.getDataAccess( SQLQueryDataAccess.class ).getClass() );

        try
        {
            // A type that is not a data-access interface is refused with IllegalArgumentException
            // before any provider answers.
            DataAccessFactory.getDataAccess( Runnable.class );
            fail( "not a data-access interface" );
        }
        catch ( IllegalArgumentException expected )
        {
        }
    }
}
