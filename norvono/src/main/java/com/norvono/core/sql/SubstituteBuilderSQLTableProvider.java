package com.norvono.core.sql;

import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.sql.spi.AbstractSQLTableProvider;
import com.norvono.core.sql.spi.SQLTableBuilder;
import com.norvono.core.sql.spi.SQLTableProvider;

import java.util.Properties;
import java.util.logging.Logger;

/**
 *
 * This class is an implementation of {@link AbstractSQLTableProvider} which
 * acts as a delegator of sorts.  Unlike simple substitution, in which the
 * resulting string determines an expected object, this class employs a
 * builder to create the expected object.
 *
 * <p>
 * The initialization method {@link #initialize(Properties)} takes properties.
 * A string initialization parameter is parsed into properties before being
 * handed to {@link #doInitialize(Properties)}.
 *
 * <p>
 * The conform-class-name key takes an optional boolean value.  If it is
 * absent, then it is assumed to be false.  If it is present and lexically
 * evaluates to true according to {@link Boolean#valueOf(String)} then
 * {@link #isConformingClassName()} will evaluate to <code>true</code>, or else
 * <code>false</code>.
 *
 */
public class SubstituteBuilderSQLTableProvider
    extends AbstractSQLTableProvider
    implements SQLTableProvider
    {
    public static final String CONFORM_CLASS_NAME_KEY = "conform-class-name";

    private static final Logger LOGGER
            = CoreUtilities.getLogger( SubstituteBuilderSQLTableProvider.class );

    private boolean conformClassName;

    public SubstituteBuilderSQLTableProvider()
        {
        super( true, false );
        this.conformClassName = false;
        }

    protected boolean isConformingClassName()
        { return( this.conformClassName ); }

    /**
     * Allowed only before markInitialized. doInitialize runs before that mark, which is why it may
     * call this.
     */
    protected void setConformingClassName( boolean flag )
        throws IllegalStateException
        {
        this.assertNotInitialized();
        this.conformClassName = flag;
        }

    @Override
    protected void doInitialize( String initParam )
        throws ProviderInitializationException
        {
        // A null parameter skips parsing and takes the defaults path. Any failure, including a
        // ProviderInitializationException from the properties path, is wrapped with the raw
        // parameter in the message.
        if ( initParam==null )
            this.doInitialize( (Properties) null );
        else
            try
                {
                Properties properties = AbstractServiceProvider.parseConfiguration( initParam, true );
                this.doInitialize( properties );
                }
            catch ( Exception exception )
                {
                throw new ProviderInitializationException(
                    "Failed to initialize."
                    + "  initParameter=[ " + initParam + " ]"
                    , exception
                    );
                }
        }

    /**
     *
     * This method is the primary initialization entry point to the provider.
     * It loads the provider with the contents of the specified
     * <code>properties</code> argument.  It may be called only one time in
     * the lifetime of a provider instance; the work is done while holding the
     * provider's monitor, first by {@link #doInitialize(Properties)} and then
     * by {@link #markInitialized()}.
     *
     */
    public void initialize( Properties properties )
        throws IllegalStateException, ProviderInitializationException
        {
        // Holding the monitor keeps two concurrent calls from both passing the not-initialized
        // check. Marking must come last: if it came earlier, setConformingClassName inside
        // doInitialize would throw IllegalStateException. A failed doInitialize leaves the
        // provider unmarked.
        synchronized( this.monitor )
            {
            this.assertNotInitialized();
            this.doInitialize( properties );
            this.markInitialized();
            }
        }
    /**
     *
     * This method performs the subclass portion of initialization -- see
     * {@link #initialize(Properties)}.
     *
     *
     */
    protected void doInitialize( Properties properties )
        throws ProviderInitializationException
        {
        if ( properties==null )
            {
            // Null properties are still handed to name support, and the flag is set to false.
            this.initializeNameSupport( properties );
            this.setConformingClassName( false );
            LOGGER.fine( "Initialized with default setting." );
            }
        else try
            {
            this.initializeNameSupport( properties );
            String property =
                properties.getProperty( CONFORM_CLASS_NAME_KEY );

            boolean flag = false;

            if ( property!=null )
                {
                // Boolean.valueOf accepts only "true", ignoring case, so "yes" or "1" yield false.
                flag = Boolean.valueOf( property ).booleanValue();
                }
            this.setConformingClassName( flag );
            }
        catch ( ProviderInitializationException exception )
            { throw exception; }
        catch ( Exception exception )
            {
            throw new ProviderInitializationException(
                "Failed to initialize."
                , exception );
            }
        }

    /**
     *
     * Implements the super's hook by instantiating a {@link SQLTableBuilder}
     * for each table request.
     *
     */
    @Override
    protected SQLTable doGetTable( ProcessedName name )
        throws ProviderImplementationException
        {
        // The substitute for the name is used as the builder's class name, optionally conformed
        // from a table name first.
        String builderClassName = this.getDefaultSubstitute( name );
        if ( this.isConformingClassName() )
            {
            builderClassName = SQLUtilities.conformTableToClass( builderClassName );
            }
        Class builderClass = null;

        // The thread's context loader is tried first so builder classes visible only to it are
        // found. Without one, Class.forName uses this class's loader. Both forms initialize the
        // class.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try
            {
            if ( loader != null )
                builderClass = Class.forName( builderClassName, true, loader );
            else
                builderClass = Class.forName( builderClassName );
            }
        catch ( ClassNotFoundException exception )
            { return( null ); }

        SQLTableBuilder builder = null;
        // This needs an accessible no-argument constructor. A class that is not an SQLTableBuilder
        // fails the cast inside this try and is wrapped as well.
        try
            { builder = (SQLTableBuilder) builderClass.newInstance(); }
        catch ( Exception exception )
            { throw new ProviderImplementationException( exception ); }

        // A fresh builder is created for every request.
        return( builder.createTable() );
        }
    }
