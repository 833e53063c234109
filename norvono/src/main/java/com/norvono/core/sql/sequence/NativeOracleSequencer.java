package com.norvono.core.sql.sequence;

import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.translate.SQLTranslator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Provides the next sequence value based upon an actual Oracle sequence
 * object.
 * <br><br>
 * To use this sequencer, a sequence must be created for the table into
 * which a record is being inserted.  In order to find the next sequence
 * number with a particular sequence, the
 * {@link NativeOracleSequencer#NativeOracleSequencer(String)} constructor
 * must be specified with the table sequence name.
 */
public class NativeOracleSequencer implements SQLSequencer
{
    /** The sequence name for which the next number is being obtained. */
    private String sequenceName;

    /**
     * Convenience constructor that sets the sequence name to get the next
     * number from.
     * @param seqName The name of the sequence to get the next number from.
     * @throws NullPointerException if <tt>seqName</tt> is <tt>null</tt>.
     */
    public NativeOracleSequencer(String seqName) throws NullPointerException {
        // The name is concatenated into every query, so it is required at construction.
        if(seqName == null)
            throw new NullPointerException("The specified sequence name " +
                    "canot be null.");
        this.sequenceName = seqName;
    }

    //Documentation inherited from SQLSequencer
    public boolean isNextSupported() { return true; }
    /**
     * Only NEXTVAL is used, so no last-ID query is offered.
     */
    public boolean isLastSupported() { return false; }

    //Used in sub-classes
    protected String getSequenceName() { return this.sequenceName; }

    //Documentation inherited from SQLSequencer
    public Integer getNextID(Connection conn, SQLTranslator transl)
            throws SQLException, UnsupportedOperationException,
            NullPointerException {
        if(conn == null)
            throw new NullPointerException("The specified connection cannot " +
                    "be null.");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            // Each call consumes a sequence value, whether or not the caller ends up using it.
            // DUAL yields a single row, so exactly one value is read.
            pstmt = conn.prepareStatement(
                    "SELECT " + getSequenceName() +
                    ".NEXTVAL FROM DUAL");
            rs = pstmt.executeQuery();
            // The result of next() is not consulted. Reading relies on DUAL returning its one row.
            rs.next();
            int next = rs.getInt(1);

            return new Integer(next);
        }
        finally
        {
            SQLUtilities.close(rs);
            SQLUtilities.close(pstmt);
        }

    }

    //Documentation inherited from SQLSequencer
    public Long getNextLongID(Connection conn, SQLTranslator transl)
            throws SQLException, UnsupportedOperationException,
            NullPointerException {
        if(conn == null)
            throw new NullPointerException("The specified connection cannot " +
                    "be null.");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            // Same query as getNextID, read as a long so values above the int range are kept
            // intact.
            pstmt = conn.prepareStatement(
                    "SELECT " + getSequenceName() +
                    ".NEXTVAL FROM DUAL");
            rs = pstmt.executeQuery();
            rs.next();
            long next = rs.getLong(1);

            return new Long(next);
        }
        finally
        {
            SQLUtilities.close(rs);
            SQLUtilities.close(pstmt);
        }
    }

    //Documentation inherited from SQLSequencer
    public Integer getLastID(Connection conn, SQLTranslator t) throws
            SQLException, UnsupportedOperationException, NullPointerException {
        // Matches isLastSupported returning false.
        throw new UnsupportedOperationException("Obtaining the last " +
                "generated ID is not supported.");
    }

    public Long getLastLongID(Connection conn, SQLTranslator t) throws
            SQLException, UnsupportedOperationException, NullPointerException {
        throw new UnsupportedOperationException("Obtaining the last " +
                "generated ID is not supported.");
    }
}
