package com.norvono.core.xml;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is a simplistic - but - useful ErrorHandler implementation that simply
 * stores any validation warnings, errors, or fatal errors and then writes them out as a
 * string when toString() is called.
 * <p>
 * In addition to managing warnings, errors, and fatal error exceptions, this class has the
 * ability to fail fast.  If isFailingFast() is false, which it is by default, then instances of
 * this class don't throw SAXParseExceptions when they receive them through their
 * ErrorHandler method signatures.  Otherwise, this instance will throw errors and fatal
 * errors immediately after holding onto them for reporting on later.
 *
 */
public class SimpleErrorHandler implements ErrorHandler, Serializable
{
    /**
     * True if this handler should fail fast (and throw validation exceptions) or not.
     */
    private boolean failFast;

    /**
     * Collection of non-fatal errors.
     */
    private List<SAXParseException> errors;

    /**
     * Collection of warnings.
     */
    private List<SAXParseException> warnings;

    /**
     * Collection of fatal errors.
     */
    private List<SAXParseException> fatalErrors;

    /**
     * Creates a new instance of this class that doesn't fail fast.
     */
    public SimpleErrorHandler()
    {
        this(false);
    }
    
    /**
     * Creates a new instance of this class, and sets whether the handler fails fast.
     * 
     * @param doFailFast True if the handler should immediately throw the received
     * SAXParseExceptions for errors and fatal errors, false if the handler should just
     * store them and let the XML processor continue.
     */
    public SimpleErrorHandler(boolean doFailFast)
    {
        // All three lists start empty, so anythingDetected() and anyErrorsDetected() are false
        // until the parser reports something.
        this.failFast = doFailFast;
        this.warnings = new LinkedList<SAXParseException>();
        this.errors = new LinkedList<SAXParseException>();
        this.fatalErrors = new LinkedList<SAXParseException>();
    }

    /**
     * Reply truth if this handler fails fast, false if not.
     * 
     * @return True if it does, false if it doesn't.
     */
    public boolean isFailingFast()
    {
        return this.failFast;
    }

    //methods implementing the ErrorHandler interface.

    /**
     * Receive notification of a warning.
     * @param e The warning.
     */
    @Override
	public void warning(SAXParseException e) throws SAXException 
    {
        // Warnings are only recorded and never thrown, even when failing fast.
        this.warnings.add(e);
    }

    /**
     * Receive notification of a recoverable error.
     * @param e The error.
     */
    @Override
	public void error(SAXParseException e) throws SAXParseException, SAXException 
    {
        this.errors.add(e);

        // Store before throwing, so an error that stops parsing in fail-fast mode still shows up
        // in getErrors() and toString(). Without fail fast, nothing is thrown and the parser may
        // keep going and report more.
        if(this.isFailingFast())
            throw e;
    }

    /**
     * Receive notification of a non-recoverable error.
     * @param e The error.
     */
    @Override
	public void fatalError(SAXParseException e) throws SAXParseException, SAXException 
    {
        this.fatalErrors.add(e);

        // The fatal error is stored before the throw, so it is still reported after a fail-fast
        // abort.
        if(this.isFailingFast())
            throw e;
    }

    /**
     * Reply truth if any warnings, errors or fatal errors have been reported to 
     * this handler.
     * 
     * @return True if anything been told to this handler.
     */
    public boolean anythingDetected()
    {
        // This is true if any single list is non-empty.
        return ((this.warnings.size() + this.errors.size() + this.fatalErrors.size()) > 0);
    }

    /**
     * Reply truth if any errors or fatal errors have been reported to this handler.
     * 
     * @return True if any errors or fatal errors have been reported to this handler.
     */
    public boolean anyErrorsDetected()
    {
        // Warnings are left out here, so a document with only warnings counts as error-free.
        return ((this.errors.size() + this.fatalErrors.size()) > 0);
    }

    /**
     * @return Unmodifiable public interface to the list of validation warnings.
     */
    public List<SAXParseException> getWarnings()
    {
        // The view reflects exceptions added after this call, and callers cannot add or remove
        // entries through it.
        return Collections.unmodifiableList(this.warnings);
       
    }

    /**
     * @return Unmodifiable public interface to the list of validation errors.
     */
    public List<SAXParseException> getErrors()
    {
        return Collections.unmodifiableList(this.errors);
    }

    /**
     * @return Unmodifiable public interface to the list of validation fatal errors.
     */
    public List<SAXParseException> getFatalErrors()
    {
        return Collections.unmodifiableList(this.fatalErrors);
    }

    /**
     * Reply a string representation of this class that writes out all the warnings,
     * errors, and fatal errors that have been received.
     * 
     * @return See above.
     */
    @Override
    public String toString()
    {
        // These are unmodifiable views, so toString() reads the live lists without being able to
        // change them.
        List warnings = this.getWarnings();
        List errors = this.getErrors();
        List fatalErrors = this.getFatalErrors();

        int warningCount = warnings.size();
        int errorCount = errors.size();
        int fatalErrorCount = fatalErrors.size();

        int exceptionCount = warningCount + errorCount + fatalErrorCount;

        // With nothing recorded, return a fixed placeholder instead of an empty section layout.
        if(exceptionCount == 0)
            return "[No Warnings, Errors, or Fatal Errors]";

        // The capacity is only a starting-size hint of 100 characters per exception. For example,
        // 3 exceptions start at 300, and the writer grows if the text is longer.
        StringWriter stringWriter = new StringWriter(100 * exceptionCount);
        PrintWriter printer = new PrintWriter(stringWriter);

        printer.println();
        final String chunkDivider = "- - - - - - -";

        String subdivider = null;
        if(warningCount > 0)
        {
            printer.println("-------------------");
            printer.println("WARNINGS: " + warnings.size());
            printer.println("-------------------");

            subdivider = null;
            for( SAXParseException e : (List<SAXParseException>)warnings )
            {
                // A divider goes only between entries and never before the first. For example, 3
                // warnings print 2 dividers.
                if(subdivider != null)
                    printer.println(subdivider);

                printer.println(e);
                printer.println();

                subdivider = chunkDivider;
            }
        }

        subdivider = null;
        if(errorCount > 0)
        {
            printer.println("-------------------");
            printer.println("ERRORS: " + errors.size());
            printer.println("-------------------");

            subdivider = null;
            for( SAXParseException e : (List<SAXParseException>)errors )
            {
                if(subdivider != null)
                    printer.println(subdivider);

                printer.println(e);
                printer.println();

                subdivider = chunkDivider;
            }
        }

        subdivider = null;
        if(fatalErrorCount > 0)
        {
            printer.println("-------------------");
            printer.println("FATAL ERRORS:" + fatalErrors.size());
            printer.println("-------------------");

            subdivider = null;
            for( SAXParseException e : (List<SAXParseException>)fatalErrors )
            {
                if(subdivider != null)
                    printer.println(subdivider);

                printer.println(e);
                printer.println();

                subdivider = chunkDivider;
            }
        }

        printer.println();

        // Flush so that everything printed has reached stringWriter before its contents are read.
        printer.flush();
        return stringWriter.toString();
    }

}
