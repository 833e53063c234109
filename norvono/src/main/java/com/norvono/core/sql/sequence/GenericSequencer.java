package com.norvono.core.sql.sequence;

import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.translate.SQLTranslator;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Allows for obtaining a new sequence value on a database which does
 * not provide any special mechanism for obtaining a sequence value at a
 * particular point in time.
 *
 * The system is generically designed to support generating unique values in a
 * multi-user enviornment, in a consistent manner (or "sequence") using a
 * database table.  This is done by using the <tt>system_sequence</tt> table,
 * which contains the columns:
 * <ul>
 * <li>sequence_name</li>
 * <li>next_sequence</li>
 * <li>cache_size <i>(unused)</i></li>
 * </ul>
 *
 * In order to generate a unique value for a particular sequence, this class
 * allows multiple attempts to read that sequences next value and to update
 * that sequence with an incremented value. Only one of the concurrently
 * executing processes trying to get a sequence at any given point in time will
 * succeed.
 */

public class GenericSequencer implements SQLSequencer
{
    /**
     * Shared by all instances and used only to randomize the pause between attempts, so callers
     * that collided do not all retry at the same moment.
     */
    private static final SecureRandom PRNG = new SecureRandom();

    /** The name of the sequence to get the next value out of. */
    private String sequenceName;

    /**
     * Convenience constructor that sets the sequence name to use in obtaining
     * a sequence.
     *
     * @param seqName The sequence name to use in obtaining the next
     *                sequencing value.  Cannot be null.
     * @throws NullPointerException if <tt>seqName</tt> is <tt>null</tt>.
     */
    public GenericSequencer(String seqName) throws NullPointerException {
        // The name is bound as a query parameter on every attempt, so it is rejected here rather
        // than at the first call.
        if(seqName == null)
            throw new NullPointerException("The specified sequence name " +
                    "canot be null.");
        this.sequenceName = seqName;
    }

    //Documentation inherited from SQLSequencer
    public boolean isNextSupported() { return true; }
    public boolean isLastSupported() { return false; }

    //Used in sub-classes
    protected String getSequenceName() { return this.sequenceName; }

    //Documentation inherited from SQLSequencer
    public Integer getNextID(Connection conn, SQLTranslator translator) throws
	    SQLException, UnsupportedOperationException, NullPointerException {

        // Both forms go through the long path so they share one retry loop. The range is checked
        // before narrowing; 2147483648 would otherwise wrap to -2147483648.
        Long nxtValue = getNextLongID(conn, translator);
        // When every attempt fails, nxtValue is null and is reported as an SQLException.
        if (nxtValue == null)
            throw new SQLException("Unable to obtain the next sequence " +
                    "value.  sequenceName=[ " + getSequenceName() + " ]");
        if (nxtValue > Integer.MAX_VALUE)
            throw new SQLException("Request for the next sequence value " +
                    "as an integer, when the value must be represented by " +
                    "a long integer.  nextValue=[ " + nxtValue + " ], " +
                    "sequenceName=[ " + getSequenceName() + " ]");

        return new Integer((int)nxtValue.longValue());
    }

    //Documentation inherited from SQLSequencer
    public Long getNextLongID(Connection conn, SQLTranslator translator)
    	    throws SQLException, UnsupportedOperationException,
            NullPointerException {
        if(conn == null)
            throw new NullPointerException("The specified connection cannot " +
                    "be null.");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Long nextValue = null;
        String seqName = getSequenceName();

        try
        {

            // Counts attempts. The loop ends when a value is claimed or after 1000 attempts, and
            // in the latter case null is returned.
            int index = 0;
            //Attempt to obtain a sequence 1000 times, otherwise do not return
            //value.
            while(nextValue == null && index < 1000)
            {

                // The test uses the value before the increment, so the first attempt never waits.
                // Pauses come before attempts 2, 52, 102 and so on, which is 20 pauses over 1000
                // attempts.
                if(index++%50 == 1)
                {
                    //Sleep for a few seconds in case other processes were all
                    //trying to get the lock at the same time
                    long timeout = (long)Math.abs(2000*PRNG.nextGaussian());
                    try
                    {
                        // An interrupt restores the flag and ends the loop without a value.
                        Thread.currentThread().sleep(timeout);
                    }
                    catch(InterruptedException ex)
                    {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                //Execute the statement to provide the next sequence value
                pstmt = conn.prepareStatement(
                        "SELECT next_sequence, cache_size FROM " +
                        "system_sequence WHERE sequence_name = ?");
                pstmt.setString(1, seqName);

                // A missing row is a hard error rather than a retry, because waiting cannot create
                // the sequence.
                rs = pstmt.executeQuery();
                if(!rs.next())
                    throw new SQLException("Unrecognized sequence name in " +
                                "system_sequence table.  sequenceName=[ " +
                                seqName + " ]");


                //This is an optimistic sequence lock.  If this attempt to
                //get the sequence fails, try again.
                long nextSeqVal = rs.getLong(1);

                // Both are closed before the update, so at most one statement is open per attempt.
                rs.close();
                rs = null;

                pstmt.close();
                pstmt = null;

                // Compare-and-set. The increment only applies if next_sequence still holds the
                // value just read, so if another caller advanced it in between, zero rows change
                // and this attempt is lost.
                pstmt = conn.prepareStatement("UPDATE system_sequence SET " +
                        "next_sequence = next_sequence  + 1 WHERE " +
                        "sequence_name = ? AND next_sequence = ?");
                pstmt.setString(1, seqName);
                pstmt.setLong(2, nextSeqVal);

                int rows = pstmt.executeUpdate();

                pstmt.close();
                pstmt = null;

                //If the update failed, the next sequence was already obtained
                //by another process, so try again.
                if(rows != 0)
                {
                    // More than one matching row means the sequence name is not unique, so no
                    // value is handed out.
                    if(rows > 1)
                        throw new SQLException("Multiple rows updated when " +
                                "updating the system_sequence table.  " +
                                "rowCount=[ " + rows + " ], " +
                                "sequenceName=[ " + seqName + " ], " +
                                "nextValue=[ " + nextSeqVal + " ]");

                    // The value read before the increment is returned, which leaves the stored
                    // next_sequence one past the last value handed out.
                    nextValue = new Long(nextSeqVal);
                }

            }

            return nextValue;
         }
         finally
         {
            // These are still open here only when an exception interrupted an attempt.
            SQLUtilities.close(rs);
            SQLUtilities.close(pstmt);
         }
    }

    //Documentation inherited from SQLSequencer
    public Integer getLastID(Connection conn, SQLTranslator t)
            throws SQLException, UnsupportedOperationException,
            NullPointerException {
        throw new UnsupportedOperationException("Obtaining the last " +
                "generated ID is not supported.");
    }

    //Documentation inherited from SQLSequencer
    public Long getLastLongID(Connection conn, SQLTranslator t) throws
            SQLException, UnsupportedOperationException, NullPointerException {
        throw new UnsupportedOperationException("Obtaining the last " +
                "generated ID is not supported.");
    }
}
