package com.norvono.core.sql.sequence;

import com.norvono.core.sql.translate.SQLTranslator;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Generates key values. A sequencer gives the next value before an insert, or the last value the
 * database generated for an insert on the connection, or both; the <tt>is*Supported</tt> methods
 * tell which, and the other calls throw <tt>UnsupportedOperationException</tt>.
 */
public interface SQLSequencer
{
    /** Whether {@link #getNextID} and {@link #getNextLongID} are supported. */
    public boolean isNextSupported();

    /** Whether {@link #getLastID} and {@link #getLastLongID} are supported. */
    public boolean isLastSupported();

    /** Obtains the next value of the sequence. */
    public Integer getNextID(Connection conn, SQLTranslator translator)
        throws SQLException, UnsupportedOperationException;

    /** Obtains the next value of the sequence. */
    public Long getNextLongID(Connection conn, SQLTranslator translator)
        throws SQLException, UnsupportedOperationException;

    /** Obtains the value last generated on the connection. */
    public Integer getLastID(Connection conn, SQLTranslator translator)
        throws SQLException, UnsupportedOperationException;

    /** Obtains the value last generated on the connection. */
    public Long getLastLongID(Connection conn, SQLTranslator translator)
        throws SQLException, UnsupportedOperationException;
}
