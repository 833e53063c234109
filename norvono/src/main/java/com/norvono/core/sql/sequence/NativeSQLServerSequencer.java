package com.norvono.core.sql.sequence;

import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.translate.SQLTranslator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Provides a reference to the generated keys on an insert that obtains its
 * value using the system method <tt>@@identity</tt>.  This is a system method
 * to obtain the value of the last element inserted where an identity column
 * (similar to a sequence) was used.  For example:<br><br>
 * <i>SELECT @@identity;</i><br><br>
 *
 */
public class NativeSQLServerSequencer implements SQLSequencer
{
    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    public static final NativeSQLServerSequencer DEFAULT_INSTANCE = new NativeSQLServerSequencer();

    /** Convenience constructor. */
    public NativeSQLServerSequencer() { /*no action*/}

    //Documentation inherited from SQLSequencer
    public boolean isNextSupported() { return false; }
    public boolean isLastSupported() { return true; }

    //Documentation inherited from SQLSequencer
    public Integer getNextID(Connection conn, SQLTranslator transl) throws SQLException, UnsupportedOperationException, NullPointerException {
        // Matches isNextSupported returning false.
        throw new UnsupportedOperationException("Obtaining the next ID " +
                "is not supported.");

    }

    //Documentation inherited from SQLSequencer
    public Long getNextLongID(Connection conn, SQLTranslator transl) throws SQLException, UnsupportedOperationException, NullPointerException {
        throw new UnsupportedOperationException("Obtaining the next ID " +
                "is not supported.");
    }

    //Documentation inherited from SQLSequencer
    public Integer getLastID(Connection conn, SQLTranslator transl)
            throws SQLException, UnsupportedOperationException, NullPointerException {

        if(conn == null)
            throw new NullPointerException("The specified connection cannot " +
                    "be null.");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            // @@identity is tied to the connection, so this must run on the connection that
            // performed the insert. It is NULL when that connection has produced no identity
            // value.
            pstmt = conn.prepareStatement("SELECT @@identity");

            rs = pstmt.executeQuery();
	    if(!rs.next()) return null;
            // getInt returns 0 for SQL NULL, so wasNull is what separates "no identity yet" from a
            // value.
            int colVal = rs.getInt(1);
            return rs.wasNull() ? null : new Integer(colVal);
        }
        finally
        {
            SQLUtilities.close(rs);
            SQLUtilities.close(pstmt);
        }
    }

    //Documentation inherited from SQLSequencer
    public Long getLastLongID(Connection conn, SQLTranslator transl) throws SQLException, UnsupportedOperationException, NullPointerException {

        if(conn == null)
            throw new NullPointerException("The specified connection cannot " +
                    "be null.");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            pstmt = conn.prepareStatement("SELECT @@identity");
            rs = pstmt.executeQuery();
	    if(!rs.next()) return null;

            // Read as a long so identity values above the int range are not narrowed.
            long colVal = rs.getLong(1);
            return rs.wasNull() ? null : new Long(colVal);
        }
        finally
        {
            SQLUtilities.close(rs);
            SQLUtilities.close(pstmt);
        }
    }
}
