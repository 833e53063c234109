package com.norvono.core.exception;

import com.norvono.core.CoreUtilities;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * <p>
 * Provides helper facilities for handling, printing, and transforming
 * {@link Exception Exception}s and other {@link Throwable Throwable}s.
 * </p>
 *
 * <p>
 * <b>Thread Safety</b> : This class is thread-safe.
 * </p>
 */
public final class ExceptionUtilities {
    /**
     * Recursion levels 0, 1 and 2 are attempted, so there are at most three printing attempts
     * before giving up.
     */
    private static final int MAX_RECURSIONS = 2;

    private static final String LINE_SEPARATOR =
        System.getProperty("line.separator");

    private static final Logger LOGGER =
        CoreUtilities.getLogger(ExceptionUtilities.class);

    private static final List SAFE_THROWABLE_PATTERNS;

    private ExceptionUtilities() {
        //  Disable instance construction
    }

    static {
        //  Setup classes that are acceptable for propagation.
        final List safePatterns = new LinkedList();
        // The finally block assigns the final field on every path out of this block.
        try {
            //  Core classes...
            safePatterns.add(Pattern.compile("com\\.srdnet\\..*"));

            //  Java classes...
            safePatterns.add(Pattern.compile("java\\..*"));
            safePatterns.add(Pattern.compile("javax\\..*"));
            safePatterns.add(Pattern.compile("org\\.ietf\\.jgss"));
            safePatterns.add(Pattern.compile("org\\.omg\\..*"));
            safePatterns.add(Pattern.compile("org\\.w3c\\..*"));
            safePatterns.add(Pattern.compile("org\\.xml\\..*"));
        }
        finally {
            //  Make sure the list is indeed unmodifiable.
            SAFE_THROWABLE_PATTERNS = Collections.unmodifiableList(safePatterns);
        }
    }

    /**
     * <p>
     * Evaluates the specified {@link Exception Exception} to ensure that it is
     * safe for propragation.  If the Exception is deemed unsafe, it will be
     * replaced with a new Exception, which has the detail content of the
     * specified Exception.  The nested cause will be dropped to prevent unsafe
     * Exception or Error classes from propagating throughout the system.
     * </p>
     *
     * @param exception The Exception to verify.
     * @return          The unmodified specified Exception, if it's deemed
     *                  acceptable for propagation; otherwise, a new Exception
     *                  that has the detail content/stack trace of the specified
     *                  Exception.
     */
    public static Exception reduceException(Exception exception) {
        // The cast holds because a replacement always keeps the category of the input. For
        // example, an unsafe RuntimeException subclass becomes a plain RuntimeException, and an
        // Error becomes an Error.
        return (Exception) reduceThrowable(exception);
    }

    /**
     * <p>
     * Evaluates the specified {@link RuntimeException RuntimeException} to
     * ensure that it is safe for propragation.  If the Exception is deemed
     * unsafe, it will be replaced with a new RuntimeException, which has the
     * detail content of the specified Exception.  The nested cause will be
     * dropped to prevent unsafe Exception or Error classes from propagating
     * throughout the system.
     * </p>
     *
     * @param exception The RuntimeException to verify.
     * @return          The unmodified specified RuntimeException, if it's
     *                  deemed acceptable for propagation; otherwise, a
     *                  new RuntimeException that has the detail content/stack
     *                  trace of the specified Exception.
     */
    public static RuntimeException reduceRuntimeException(
        final RuntimeException exception) {

        // The cast holds for the same reason: a RuntimeException is only ever replaced by a
        // RuntimeException.
        return (RuntimeException) reduceThrowable(exception);
    }

    /**
     * <p>
     * Evaluates the specified {@link Error Error} to ensure that it is
     * safe for propragation.  If the Error is deemed unsafe, it will be
     * replaced with a new Error, which has the detail content of the
     * specified Error.  The nested cause will be dropped to prevent unsafe
     * Exception or Error classes from propagating throughout the system.
     * </p>
     *
     * @param exception The Error to verify.
     * @return          The unmodified specified Error, if it's deemed
     *                  acceptable for propagation; otherwise, a
     *                  new Error that has the detail content/stack trace of
     *                  the specified Exception.
     */
    public static Error reduceError(
        final Error exception) {

        // The cast holds because an Error is only ever replaced by an Error.
        return (Error) reduceThrowable(exception);
    }

    /**
     * <p>
     * Evaluates the specified {@link Throwable Throwable} to ensure that it is
     * safe for propragation.  If the Throwable is deemed unsafe, it will be
     * replaced with a new Throwable, which has the detail content of the
     * specified Throwable.  The nested cause will be dropped to prevent unsafe
     * Exception or Throwable classes from propagating throughout the system.
     * </p>
     *
     * @param throwable The Throwable to verify.
     * @return          The unmodified specified Throwable, if it's deemed
     *                  acceptable for propagation; otherwise, a
     *                  new Throwable that has the detail content/stack trace of
     *                  the specified Throwable.
     */
    public static Throwable reduceThrowable(
        final Throwable throwable) {

        // A null input is passed through as null.
        if (throwable == null) {
            return null;
        }

        //  Check all nested exceptions as well (based on the assumption that
        //  unsafe exceptions might be nested in safe exceptions).
        boolean isSafe = true;
        // Walks the whole cause chain and stops at the first class judged unsafe.
        for (
            Throwable next = throwable;
            (next != null) && isSafe;
            next = next.getCause()) {

            final String className = next.getClass().getName();
            Pattern pattern;
            isSafe = false;
            for (Iterator i = SAFE_THROWABLE_PATTERNS.iterator(); i.hasNext();) {
                pattern = (Pattern) i.next();
                final boolean matches = pattern.matcher(className).matches();
                // The guard avoids building the trace string unless FINEST logging is on.
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(
                        "Reduce Exception: class/pattern/matches=[ "
                            + className + " / "
                            + pattern.pattern() + " / "
                            + matches + " ]");
                }

                if (matches) {
                    //  Safe
                    isSafe = true;
                    break;
                }
            }
        }
        // Only when every class in the chain passed is the original returned, cause and all.
        if (isSafe) {
            //  All exception in the path seem safe... Reuse the specified
            //  exception/error.
            return throwable;
        }

        //  Use the detail content of the unsafe exception when generating the
        //  safe exception.
        final String stackTrace = getStackTrace(throwable);
        // The replacement carries the original toString and full stack trace as text. The original
        // class and nested cause do not travel with it.
        final String message = throwable.toString() + LINE_SEPARATOR + stackTrace;

        //  Create a safe exception/error to represent the unsafe one.
        if (throwable instanceof RuntimeException) {
            return new RuntimeException(message);
        }
        else if (throwable instanceof Error) {
            return new Error(message);
        }
        else if (throwable instanceof Exception) {
            return new Exception(message);
        }
        else {
            return new Throwable(message);
        }
    }

    /**
     * <p>
     * Gets the stack trace of the specified {@link Throwable Throwable}.
     * </p>
     *
     * @param throwable The Throwable to get the stack trace for.
     * @return          The stack trace; otherwise, an error message if the
     *                  stack trace cannot be printed.
     */
    public static String getStackTrace(
        final Throwable throwable) {

        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            // The initial capacity is 2048 characters, and the buffer grows as needed.
            sw = new StringWriter(2048);
            pw = new PrintWriter(sw);

            printStackTrace(throwable, pw);

            return sw.toString();
        }
        catch (Throwable t) {
            return "*** FAILED TO GET STACK TRACE ***";
        }
    }

    /**
     * <p>
     * Prints the stack trace of the specified {@link Throwable Throwable}
     * to {@link System#err std err}.  This method is a safer substitute to
     * simple using the
     * {@link Throwable#printStackTrace() Throwable.printStackTrace} method.
     * </p>
     *
     * @param throwable The Throwable to print.
     * @see Throwable#printStackTrace()
     */
    public static void printStackTrace(
        final Throwable throwable) {

        printStackTrace(throwable, 0);
    }

    /**
     * <p>
     * Prints the stack trace of the specified {@link Throwable Throwable} to
     * the specified {@link PrintStream PrintStream}.  This method is a safer
     * substitute to simple using the
     * {@link Throwable#printStackTrace(PrintStream) Throwable.printStackTrace}
     * method.
     * </p>
     *
     * @param throwable The Throwable to print.
     * @param stream    The PrintStream to use for I/O.
     * @see Throwable#printStackTrace(PrintStream)
     */
    public static void printStackTrace(
        final Throwable throwable,
        final PrintStream stream) {

        printStackTrace(throwable, stream, 0);
    }

    /**
     * <p>
     * Prints the stack trace of the specified {@link Throwable Throwable} to
     * the specified {@link PrintWriter PrintWriter}.  This method is a safer
     * substitute to simple using the
     * {@link Throwable#printStackTrace(PrintWriter) Throwable.printStackTrace}
     * method.
     * </p>
     *
     * @param throwable The Throwable to print.
     * @param writer    The PrintWriter to use for I/O.
     * @see Throwable#printStackTrace(PrintWriter)
     */
    public static void printStackTrace(
        final Throwable throwable,
        final PrintWriter writer) {

        printStackTrace(throwable, writer, 0);
    }

    private static void printStackTrace(
        final Throwable throwable,
        final int recursionCount) {

        // Each failed attempt recurses on the failure itself. Once the count passes MAX_RECURSIONS
        // the method stops printing, which bounds the loop when printing keeps throwing.
        if (recursionCount > MAX_RECURSIONS) {
            System.err.println("*** RECURSIVE COUNT EXCEEDED ***");
            return;
        }

        try {
            throwable.printStackTrace();
        }
        catch (Throwable t) {
            // Failure notices always go to System.err, even in the variants that print to a given
            // stream or writer.
            System.err.println(
                "*** FAILED TO PRINT STACK TRACE ("
                    + recursionCount + ") ***");
            printStackTrace(t, recursionCount + 1);
        }
    }

    private static void printStackTrace(
        final Throwable throwable,
        final PrintStream stream,
        final int recursionCount) {

        if (recursionCount > MAX_RECURSIONS) {
            System.err.println("*** RECURSIVE COUNT EXCEEDED ***");
            return;
        }

        try {
            throwable.printStackTrace(stream);
        }
        catch (Throwable t) {
            System.err.println(
                "*** FAILED TO PRINT STACK TRACE ("
                    + recursionCount + ") ***");
            // The follow-up failure is printed to the same stream, one level deeper.
            printStackTrace(t, stream, recursionCount + 1);
        }
    }

    private static void printStackTrace(
        final Throwable throwable,
        final PrintWriter writer,
        final int recursionCount) {

        if (recursionCount > MAX_RECURSIONS) {
            System.err.println("*** RECURSIVE COUNT EXCEEDED ***");
            return;
        }

        try {
            throwable.printStackTrace(writer);
        }
        catch (Throwable t) {
            System.err.println(
                "*** FAILED TO PRINT STACK TRACE ("
                    + recursionCount + ") ***");
            // The follow-up failure is printed to the same writer, one level deeper.
            printStackTrace(t, writer, recursionCount + 1);
        }
    }
}
