/*
 * Writes a logging configuration file into the home directory, then checks that LogUtilities
 * scopes follow it. With logger override on, messages and checkpoints from a nested scope on the
 * switched-off inner logger are captured under the outer logger, and once both scopes have exited
 * the inner logger is used as itself again. Messages are captured by handlers added to named
 * loggers, which skip the parent handlers, so only this test's records are counted.
 */
package com.norvono.core.util.logging;

import static org.junit.Assert.*;

import com.norvono.core.CoreUtilities;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogUtilitiesTest
{
    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Shared by all handlers made by capture, in the order records are published.
     */
    private final List<String> messages = new ArrayList<String>();

    /**
     * Logger.getLogger returns the same named logger on every call, so each call adds one more
     * handler to it; parent handlers are off, so records reach only this handler.
     */
    private Logger capture( String name, Level level )
    {
        Logger logger = Logger.getLogger( name );
        logger.setLevel( level );
        logger.setUseParentHandlers( false );
        logger.addHandler( new Handler()
        {
            public void publish( LogRecord record )
            {
                messages.add( record.getLoggerName() + ": " + record.getMessage() );
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        } );
        return logger;
    }

    @Test
    public void settingsFromTheSrdHomeDriveCheckpointsAndLoggerOverride() throws Exception
    {
        // Set before getSRDHome is read, so the home and the configuration file written below sit
        // inside the temporary folder.
        System.setProperty( "com.norvono.home", home.getRoot().getPath() );
        File dir = new File( CoreUtilities.getSRDHome() );
        dir.mkdirs();
        FileWriter out = new FileWriter( new File( dir, LogUtilities.CONFIGURATION_FILE ) );
        // Checkpoints log at INFO, override is on, and the two loggers get ranks 1 and 5.
        out.write( "checkpointLevel=INFO\nloggerOverride=true\ntest.outer.overrideRank=1\ntest.inner.overrideRank=5\n" );
        out.close();

        Logger outer = capture( "test.outer", Level.INFO );
        // The inner logger is OFF, so anything captured under test.inner would have to come from
        // somewhere else; the checks expect none.
        Logger inner = capture( "test.inner", Level.OFF );

        LogUtilities outerScope = LogUtilities.entering( outer, LogUtilitiesTest.class, "outer" );
        // The nested scope's logger ranks lower, so it logs through the outer scope's logger.
        LogUtilities innerScope = LogUtilities.entering( inner, LogUtilitiesTest.class, "inner" );
        // The arguments are joined with no separator: inside followed by 42 gives inside 42.
        innerScope.info( inner, "inside ", 42 );
        innerScope.checkpoint( inner );
        innerScope.exiting( inner, LogUtilitiesTest.class, "inner" );
        outerScope.exiting( outer, LogUtilitiesTest.class, "outer" );

        // After the scopes end, the inner logger is its own (switched off) logger again.
        LogUtilities later = LogUtilities.entering( inner, LogUtilitiesTest.class, "later" );
        // Goes through the inner logger, which is OFF, so nothing is captured.
        later.info( inner, "not logged" );
        later.exiting( inner, LogUtilitiesTest.class, "later" );

        // Exactly two records: no entry or exit record from entering or exiting is captured at
        // these levels.
        assertEquals( 2, messages.size() );
        assertEquals( "test.outer: inside 42", messages.get( 0 ) );
        // Passing the message as the assertion text shows it on failure; only its start is
        // checked.
        assertTrue( messages.get( 1 ), messages.get( 1 ).startsWith( "test.outer: *** CHECKPOINT: " + LogUtilitiesTest.class.getName() ) );
    }
}
